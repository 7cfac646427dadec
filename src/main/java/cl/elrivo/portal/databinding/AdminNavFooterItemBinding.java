/*
 * Gives typed access to the admin_nav_footer_item layout: a LinearLayout root holding an ImageView
 * in footerItemIcon and a TextView in footerItemLabel. Either inflate method passes the new root
 * to bind, which looks both views up by ID among its descendants and throws naming the first
 * missing one.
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

public final class AdminNavFooterItemBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to LinearLayout and returned by getRoot; unlike
   * AdminDrawerBinding it has no public field of its own.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView footerItemIcon;

  @NonNull
  public final TextView footerItemLabel;

  private AdminNavFooterItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView footerItemIcon, @NonNull TextView footerItemLabel) {
    this.rootView = rootView;
    this.footerItemIcon = footerItemIcon;
    this.footerItemLabel = footerItemLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdminNavFooterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdminNavFooterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attaching, so parent only supplies layout parameters; addView needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.admin_nav_footer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdminNavFooterItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The icon is checked before the label, so if both are absent the message names
      // footerItemIcon.
      id = R.id.footerItemIcon;
      ImageView footerItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (footerItemIcon == null) {
        break missingId;
      }

      id = R.id.footerItemLabel;
      TextView footerItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (footerItemLabel == null) {
        break missingId;
      }

      return new AdminNavFooterItemBinding((LinearLayout) rootView, footerItemIcon,
          footerItemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
