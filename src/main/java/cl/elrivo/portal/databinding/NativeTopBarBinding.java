/*
 * Wraps the views of the native_top_bar layout so callers reach them as typed fields instead of
 * repeated lookups. Callers either inflate the layout, which hands the new view to bind, or pass
 * an existing view to bind directly. bind finds each required child by id, wraps the bell and
 * profile containers in their own bindings, and returns one holder, throwing when a child is
 * absent. The bar holds an admin group and a portal group of views, and each group has its own
 * bell and profile binding.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

/**
 * Every field is final and set once by the private constructor, so a binding always reflects the
 * view tree it was built from, and the only way to get one is through bind or inflate.
 */
public final class NativeTopBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView adminContactIcon;

  @NonNull
  public final LinearLayout adminContactStrip;

  @NonNull
  public final TextView adminContactText;

  @NonNull
  public final LinearLayout adminTopBar;

  /**
   * Bell sub-binding for the admin group; its badge and button are searched only inside this
   * container, so the portal bell's views with the same ids do not clash.
   */
  @NonNull
  public final NativeTopBellBinding adminTopBell;

  @NonNull
  public final ImageButton adminTopMenuBtn;

  @NonNull
  public final ImageButton adminTopPageHelp;

  @NonNull
  public final ImageView adminTopPageIcon;

  @NonNull
  public final TextView adminTopPageTitle;

  @NonNull
  public final NativeTopProfileBinding adminTopProfile;

  @NonNull
  public final LinearLayout adminTopTitleGroup;

  @NonNull
  public final View nativeTopBarDivider;

  /**
   * Same object as rootView, taken by casting the root in bind, so getRoot and this field return
   * one view.
   */
  @NonNull
  public final LinearLayout nativeTopBarRoot;

  @NonNull
  public final LinearLayout portalTopBar;

  @NonNull
  public final NativeTopBellBinding portalTopBell;

  @NonNull
  public final TextView portalTopGymName;

  @NonNull
  public final ImageView portalTopLogo;

  @NonNull
  public final NativeTopProfileBinding portalTopProfile;

  private NativeTopBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView adminContactIcon,
      @NonNull LinearLayout adminContactStrip, @NonNull TextView adminContactText,
      @NonNull LinearLayout adminTopBar, @NonNull NativeTopBellBinding adminTopBell,
      @NonNull ImageButton adminTopMenuBtn, @NonNull ImageButton adminTopPageHelp,
      @NonNull ImageView adminTopPageIcon, @NonNull TextView adminTopPageTitle,
      @NonNull NativeTopProfileBinding adminTopProfile,
      @NonNull LinearLayout adminTopTitleGroup, @NonNull View nativeTopBarDivider,
      @NonNull LinearLayout nativeTopBarRoot, @NonNull LinearLayout portalTopBar,
      @NonNull NativeTopBellBinding portalTopBell, @NonNull TextView portalTopGymName,
      @NonNull ImageView portalTopLogo, @NonNull NativeTopProfileBinding portalTopProfile) {
    this.rootView = rootView;
    this.adminContactIcon = adminContactIcon;
    this.adminContactStrip = adminContactStrip;
    this.adminContactText = adminContactText;
    this.adminTopBar = adminTopBar;
    this.adminTopBell = adminTopBell;
    this.adminTopMenuBtn = adminTopMenuBtn;
    this.adminTopPageHelp = adminTopPageHelp;
    this.adminTopPageIcon = adminTopPageIcon;
    this.adminTopPageTitle = adminTopPageTitle;
    this.adminTopProfile = adminTopProfile;
    this.adminTopTitleGroup = adminTopTitleGroup;
    this.nativeTopBarDivider = nativeTopBarDivider;
    this.nativeTopBarRoot = nativeTopBarRoot;
    this.portalTopBar = portalTopBar;
    this.portalTopBell = portalTopBell;
    this.portalTopGymName = portalTopGymName;
    this.portalTopLogo = portalTopLogo;
    this.portalTopProfile = portalTopProfile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // After inflate without attaching, this view has no parent until the caller adds it.
    return rootView;
  }

  @NonNull
  public static NativeTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from parent while returning the bar's own root, which bind needs; with true it would return
    // parent instead.
    View root = inflater.inflate(R.layout.native_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeTopBarBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error below.
    int id;
    // Lookups run in a fixed order and stop at the first absent view: if adminContactIcon is found
    // but adminContactStrip is not, id still holds R.id.adminContactStrip when the break runs,
    // only that id is reported, and later views are never checked.
    missingId: {
      id = R.id.adminContactIcon;
      ImageView adminContactIcon = ViewBindings.findChildViewById(rootView, id);
      if (adminContactIcon == null) {
        break missingId;
      }

      id = R.id.adminContactStrip;
      LinearLayout adminContactStrip = ViewBindings.findChildViewById(rootView, id);
      if (adminContactStrip == null) {
        break missingId;
      }

      id = R.id.adminContactText;
      TextView adminContactText = ViewBindings.findChildViewById(rootView, id);
      if (adminContactText == null) {
        break missingId;
      }

      id = R.id.adminTopBar;
      LinearLayout adminTopBar = ViewBindings.findChildViewById(rootView, id);
      if (adminTopBar == null) {
        break missingId;
      }

      id = R.id.adminTopBell;
      View adminTopBell = ViewBindings.findChildViewById(rootView, id);
      if (adminTopBell == null) {
        break missingId;
      }
      // The bell is bound as soon as it is found, and NativeTopBellBinding.bind throws its own
      // error when topBellBadge or topBellBtn is absent, so such a failure names the inner id
      // rather than adminTopBell.
      NativeTopBellBinding binding_adminTopBell = NativeTopBellBinding.bind(adminTopBell);

      id = R.id.adminTopMenuBtn;
      ImageButton adminTopMenuBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminTopMenuBtn == null) {
        break missingId;
      }

      id = R.id.adminTopPageHelp;
      ImageButton adminTopPageHelp = ViewBindings.findChildViewById(rootView, id);
      if (adminTopPageHelp == null) {
        break missingId;
      }

      id = R.id.adminTopPageIcon;
      ImageView adminTopPageIcon = ViewBindings.findChildViewById(rootView, id);
      if (adminTopPageIcon == null) {
        break missingId;
      }

      id = R.id.adminTopPageTitle;
      TextView adminTopPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (adminTopPageTitle == null) {
        break missingId;
      }

      id = R.id.adminTopProfile;
      View adminTopProfile = ViewBindings.findChildViewById(rootView, id);
      if (adminTopProfile == null) {
        break missingId;
      }
      // As with the bell, a view missing inside this profile container is reported under the
      // profile binding's inner id.
      NativeTopProfileBinding binding_adminTopProfile = NativeTopProfileBinding.bind(adminTopProfile);

      id = R.id.adminTopTitleGroup;
      LinearLayout adminTopTitleGroup = ViewBindings.findChildViewById(rootView, id);
      if (adminTopTitleGroup == null) {
        break missingId;
      }

      id = R.id.nativeTopBarDivider;
      View nativeTopBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (nativeTopBarDivider == null) {
        break missingId;
      }

      // The root itself stands in for nativeTopBarRoot rather than a searched child; a root that
      // is not a LinearLayout throws ClassCastException here, before any portal view is checked.
      LinearLayout nativeTopBarRoot = (LinearLayout) rootView;

      id = R.id.portalTopBar;
      LinearLayout portalTopBar = ViewBindings.findChildViewById(rootView, id);
      if (portalTopBar == null) {
        break missingId;
      }

      id = R.id.portalTopBell;
      View portalTopBell = ViewBindings.findChildViewById(rootView, id);
      if (portalTopBell == null) {
        break missingId;
      }
      // Bound within its own subtree, so it resolves the same inner ids as the admin bell without
      // reaching the admin bell's views.
      NativeTopBellBinding binding_portalTopBell = NativeTopBellBinding.bind(portalTopBell);

      id = R.id.portalTopGymName;
      TextView portalTopGymName = ViewBindings.findChildViewById(rootView, id);
      if (portalTopGymName == null) {
        break missingId;
      }

      id = R.id.portalTopLogo;
      ImageView portalTopLogo = ViewBindings.findChildViewById(rootView, id);
      if (portalTopLogo == null) {
        break missingId;
      }

      id = R.id.portalTopProfile;
      View portalTopProfile = ViewBindings.findChildViewById(rootView, id);
      if (portalTopProfile == null) {
        break missingId;
      }
      NativeTopProfileBinding binding_portalTopProfile = NativeTopProfileBinding.bind(portalTopProfile);

      // Reached only when every lookup succeeded; each bell and profile container has been
      // replaced by its binding object.
      return new NativeTopBarBinding((LinearLayout) rootView, adminContactIcon, adminContactStrip,
          adminContactText, adminTopBar, binding_adminTopBell, adminTopMenuBtn, adminTopPageHelp,
          adminTopPageIcon, adminTopPageTitle, binding_adminTopProfile, adminTopTitleGroup,
          nativeTopBarDivider, nativeTopBarRoot, portalTopBar, binding_portalTopBell,
          portalTopGymName, portalTopLogo, binding_portalTopProfile);
    }
    // getResourceName gives the full name in package:id/entry form, so the message shows which
    // layout id is absent; the failure is thrown instead of returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
