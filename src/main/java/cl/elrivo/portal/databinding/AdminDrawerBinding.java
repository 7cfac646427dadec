/*
 * Gives typed access to the admin_drawer layout, whose root LinearLayout is itself exposed as
 * adminNavDrawer. bind takes that root directly, finds the adminNavFooterItems LinearLayout and
 * the adminNavMenu NavigationView among its descendants, and throws naming the first one absent.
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

import com.google.android.material.navigation.NavigationView;

public final class AdminDrawerBinding implements ViewBinding {
  /**
   * Same object as adminNavDrawer; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout adminNavDrawer;

  @NonNull
  public final LinearLayout adminNavFooterItems;

  @NonNull
  public final NavigationView adminNavMenu;

  private AdminDrawerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout adminNavDrawer,
      @NonNull LinearLayout adminNavFooterItems, @NonNull NavigationView adminNavMenu) {
    this.rootView = rootView;
    this.adminNavDrawer = adminNavDrawer;
    this.adminNavFooterItems = adminNavFooterItems;
    this.adminNavMenu = adminNavMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdminDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdminDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout parameters; with attachToParent
    // true, parent must be non-null and bind runs after addView.
    View root = inflater.inflate(R.layout.admin_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdminDrawerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is not looked up because the descendant search never matches it; a root that is
      // not a LinearLayout fails here with ClassCastException. id is still unassigned at this
      // point, which compiles because no break can happen before it is set.
      LinearLayout adminNavDrawer = (LinearLayout) rootView;

      id = R.id.adminNavFooterItems;
      LinearLayout adminNavFooterItems = ViewBindings.findChildViewById(rootView, id);
      if (adminNavFooterItems == null) {
        break missingId;
      }

      id = R.id.adminNavMenu;
      NavigationView adminNavMenu = ViewBindings.findChildViewById(rootView, id);
      if (adminNavMenu == null) {
        break missingId;
      }

      return new AdminDrawerBinding((LinearLayout) rootView, adminNavDrawer, adminNavFooterItems,
          adminNavMenu);
    }
    // id holds the ID of whichever of the two lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
