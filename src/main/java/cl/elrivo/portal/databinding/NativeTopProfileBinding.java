/*
 * Binds the native_top_profile layout: bind looks up the avatar, chevron, meta, name and sub views
 * under the root and treats the root itself as the button. The top bar's admin and portal groups
 * each build one of these from their own profile container, and each search stays inside that
 * container.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

public final class NativeTopProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView topProfileAvatar;

  /**
   * Refers to the same object as rootView, not to a separate child view.
   */
  @NonNull
  public final LinearLayout topProfileBtn;

  @NonNull
  public final ImageView topProfileChevron;

  @NonNull
  public final LinearLayout topProfileMeta;

  @NonNull
  public final TextView topProfileName;

  @NonNull
  public final TextView topProfileSub;

  private NativeTopProfileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView topProfileAvatar, @NonNull LinearLayout topProfileBtn,
      @NonNull ImageView topProfileChevron, @NonNull LinearLayout topProfileMeta,
      @NonNull TextView topProfileName, @NonNull TextView topProfileSub) {
    this.rootView = rootView;
    this.topProfileAvatar = topProfileAvatar;
    this.topProfileBtn = topProfileBtn;
    this.topProfileChevron = topProfileChevron;
    this.topProfileMeta = topProfileMeta;
    this.topProfileName = topProfileName;
    this.topProfileSub = topProfileSub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeTopProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeTopProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; the view returned is the profile root,
    // which bind needs.
    View root = inflater.inflate(R.layout.native_top_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeTopProfileBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error below.
    int id;
    // The avatar is checked first, and the root cast for topProfileBtn runs next, so a root that
    // is not a LinearLayout throws ClassCastException before chevron, meta, name or sub is looked
    // up.
    missingId: {
      id = R.id.topProfileAvatar;
      ImageView topProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (topProfileAvatar == null) {
        break missingId;
      }

      // The button is the root rather than a searched child, so no id check guards this step.
      LinearLayout topProfileBtn = (LinearLayout) rootView;

      id = R.id.topProfileChevron;
      ImageView topProfileChevron = ViewBindings.findChildViewById(rootView, id);
      if (topProfileChevron == null) {
        break missingId;
      }

      id = R.id.topProfileMeta;
      LinearLayout topProfileMeta = ViewBindings.findChildViewById(rootView, id);
      if (topProfileMeta == null) {
        break missingId;
      }

      id = R.id.topProfileName;
      TextView topProfileName = ViewBindings.findChildViewById(rootView, id);
      if (topProfileName == null) {
        break missingId;
      }

      id = R.id.topProfileSub;
      TextView topProfileSub = ViewBindings.findChildViewById(rootView, id);
      if (topProfileSub == null) {
        break missingId;
      }

      return new NativeTopProfileBinding((LinearLayout) rootView, topProfileAvatar, topProfileBtn,
          topProfileChevron, topProfileMeta, topProfileName, topProfileSub);
    }
    // For a profile bound from the top bar, this message names the inner id, for example
    // topProfileSub, not the container id the top bar looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
