/*
 * Binds the nav_footer_admin layout, a LinearLayout root with one required text view,
 * adminNavPlanFooter. inflate builds the view and passes it to bind, which finds that child by id
 * and either returns the holder or throws naming the absent id.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

public final class NavFooterAdminBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adminNavPlanFooter;

  private NavFooterAdminBinding(@NonNull LinearLayout rootView,
      @NonNull TextView adminNavPlanFooter) {
    this.rootView = rootView;
    this.adminNavPlanFooter = adminNavPlanFooter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavFooterAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavFooterAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns this footer's root, which bind expects, rather than
    // parent.
    View root = inflater.inflate(R.layout.nav_footer_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavFooterAdminBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error below.
    int id;
    // With a single lookup, any missing-view failure names adminNavPlanFooter.
    missingId: {
      id = R.id.adminNavPlanFooter;
      TextView adminNavPlanFooter = ViewBindings.findChildViewById(rootView, id);
      if (adminNavPlanFooter == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a root of the wrong type that still holds the text
      // view throws ClassCastException rather than the missing-view error.
      return new NavFooterAdminBinding((LinearLayout) rootView, adminNavPlanFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
