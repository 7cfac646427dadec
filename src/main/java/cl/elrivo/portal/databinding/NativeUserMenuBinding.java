/*
 * Binds the native_user_menu layout, whose root holds five row containers: biometric, logout,
 * profile, terms and theme. bind finds each container by id in that order and wraps it at once in
 * a NativeUserMenuRowBinding, so every row must hold its own icon, label and toggle. The root
 * itself doubles as nativeUserMenuRoot. A failure in either a menu lookup or a row lookup throws
 * with the absent id's resource name.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

public final class NativeUserMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each row field holds a full row binding; all five rows share the same inner ids, and each row
   * binding reaches only the views inside its own container.
   */
  @NonNull
  public final NativeUserMenuRowBinding nativeMenuBiometric;

  @NonNull
  public final NativeUserMenuRowBinding nativeMenuLogout;

  @NonNull
  public final NativeUserMenuRowBinding nativeMenuProfile;

  @NonNull
  public final NativeUserMenuRowBinding nativeMenuTerms;

  @NonNull
  public final NativeUserMenuRowBinding nativeMenuTheme;

  /**
   * Same object as rootView, taken by casting the root in bind.
   */
  @NonNull
  public final LinearLayout nativeUserMenuRoot;

  private NativeUserMenuBinding(@NonNull LinearLayout rootView,
      @NonNull NativeUserMenuRowBinding nativeMenuBiometric,
      @NonNull NativeUserMenuRowBinding nativeMenuLogout,
      @NonNull NativeUserMenuRowBinding nativeMenuProfile,
      @NonNull NativeUserMenuRowBinding nativeMenuTerms,
      @NonNull NativeUserMenuRowBinding nativeMenuTheme,
      @NonNull LinearLayout nativeUserMenuRoot) {
    this.rootView = rootView;
    this.nativeMenuBiometric = nativeMenuBiometric;
    this.nativeMenuLogout = nativeMenuLogout;
    this.nativeMenuProfile = nativeMenuProfile;
    this.nativeMenuTerms = nativeMenuTerms;
    this.nativeMenuTheme = nativeMenuTheme;
    this.nativeUserMenuRoot = nativeUserMenuRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeUserMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeUserMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the menu root rather than parent because attach is false here.
    View root = inflater.inflate(R.layout.native_user_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeUserMenuBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error below.
    int id;
    // If the logout container is present but lacks its toggle, NativeUserMenuRowBinding.bind
    // throws naming nativeMenuRowToggle, and the profile, terms and theme rows are never looked
    // up.
    missingId: {
      id = R.id.nativeMenuBiometric;
      View nativeMenuBiometric = ViewBindings.findChildViewById(rootView, id);
      if (nativeMenuBiometric == null) {
        break missingId;
      }
      NativeUserMenuRowBinding binding_nativeMenuBiometric = NativeUserMenuRowBinding.bind(nativeMenuBiometric);

      id = R.id.nativeMenuLogout;
      View nativeMenuLogout = ViewBindings.findChildViewById(rootView, id);
      if (nativeMenuLogout == null) {
        break missingId;
      }
      NativeUserMenuRowBinding binding_nativeMenuLogout = NativeUserMenuRowBinding.bind(nativeMenuLogout);

      id = R.id.nativeMenuProfile;
      View nativeMenuProfile = ViewBindings.findChildViewById(rootView, id);
      if (nativeMenuProfile == null) {
        break missingId;
      }
      NativeUserMenuRowBinding binding_nativeMenuProfile = NativeUserMenuRowBinding.bind(nativeMenuProfile);

      id = R.id.nativeMenuTerms;
      View nativeMenuTerms = ViewBindings.findChildViewById(rootView, id);
      if (nativeMenuTerms == null) {
        break missingId;
      }
      NativeUserMenuRowBinding binding_nativeMenuTerms = NativeUserMenuRowBinding.bind(nativeMenuTerms);

      id = R.id.nativeMenuTheme;
      View nativeMenuTheme = ViewBindings.findChildViewById(rootView, id);
      if (nativeMenuTheme == null) {
        break missingId;
      }
      NativeUserMenuRowBinding binding_nativeMenuTheme = NativeUserMenuRowBinding.bind(nativeMenuTheme);

      // The root cast runs only after all five rows are bound; a root that is not a LinearLayout
      // throws ClassCastException here.
      LinearLayout nativeUserMenuRoot = (LinearLayout) rootView;

      return new NativeUserMenuBinding((LinearLayout) rootView, binding_nativeMenuBiometric,
          binding_nativeMenuLogout, binding_nativeMenuProfile, binding_nativeMenuTerms,
          binding_nativeMenuTheme, nativeUserMenuRoot);
    }
    // Reached only for a missing row container; views missing inside a row throw from the row
    // binding instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
