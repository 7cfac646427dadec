/*
 * Binds one native_user_menu_row layout, a LinearLayout root holding an icon, a label and a toggle
 * image, which bind finds by id. The user menu binding calls bind on each of its five row
 * containers, so these three ids occur once per row, and each search stays within the row passed
 * in.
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

public final class NativeUserMenuRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView nativeMenuRowIcon;

  @NonNull
  public final TextView nativeMenuRowLabel;

  @NonNull
  public final ImageView nativeMenuRowToggle;

  private NativeUserMenuRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView nativeMenuRowIcon, @NonNull TextView nativeMenuRowLabel,
      @NonNull ImageView nativeMenuRowToggle) {
    this.rootView = rootView;
    this.nativeMenuRowIcon = nativeMenuRowIcon;
    this.nativeMenuRowLabel = nativeMenuRowLabel;
    this.nativeMenuRowToggle = nativeMenuRowToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeUserMenuRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeUserMenuRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives bind the row root; the row is added to parent
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.native_user_menu_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeUserMenuRowBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error below.
    int id;
    // Icon, label and toggle are checked in that order; a row lacking both label and toggle
    // reports only nativeMenuRowLabel.
    missingId: {
      id = R.id.nativeMenuRowIcon;
      ImageView nativeMenuRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (nativeMenuRowIcon == null) {
        break missingId;
      }

      id = R.id.nativeMenuRowLabel;
      TextView nativeMenuRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (nativeMenuRowLabel == null) {
        break missingId;
      }

      id = R.id.nativeMenuRowToggle;
      ImageView nativeMenuRowToggle = ViewBindings.findChildViewById(rootView, id);
      if (nativeMenuRowToggle == null) {
        break missingId;
      }

      // The root cast happens only after all three children are found; a root that is not a
      // LinearLayout throws ClassCastException.
      return new NativeUserMenuRowBinding((LinearLayout) rootView, nativeMenuRowIcon,
          nativeMenuRowLabel, nativeMenuRowToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
