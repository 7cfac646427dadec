/*
 * Binds the activity_main layout, whose root is a DrawerLayout, to typed fields. Plain children
 * such as the web view, progress bars and panels are found by id. Four regions are found as plain
 * views and then bound again through their own binding classes, so their inner views are reached
 * through nested binding objects. bind runs every lookup in order and throws, naming the id, at
 * the first view that is missing. The public drawerLayout field and getRoot refer to the same root
 * object.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AdminDrawerBinding adminNavDrawer;

  /**
   * Same object as the root returned by getRoot, because bind casts rootView for both.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout errorPanel;

  @NonNull
  public final MaterialCardView loadingCard;

  @NonNull
  public final LinearLayout loadingPanel;

  @NonNull
  public final CircularProgressIndicator loadingSpinner;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final OverlayNativeSplashBinding nativeSplashOverlay;

  @NonNull
  public final NativeTopBarBinding nativeTopBar;

  @NonNull
  public final PortalBottomNavBinding portalBottomNav;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearProgressIndicator topProgress;

  @NonNull
  public final WebView webView;

  /**
   * Private. bind supplies every argument after its null checks, and the four nested bindings are
   * already bound when passed in.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull AdminDrawerBinding adminNavDrawer, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout errorPanel, @NonNull MaterialCardView loadingCard,
      @NonNull LinearLayout loadingPanel, @NonNull CircularProgressIndicator loadingSpinner,
      @NonNull ConstraintLayout mainContent,
      @NonNull OverlayNativeSplashBinding nativeSplashOverlay,
      @NonNull NativeTopBarBinding nativeTopBar, @NonNull PortalBottomNavBinding portalBottomNav,
      @NonNull MaterialButton retryButton, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull LinearProgressIndicator topProgress, @NonNull WebView webView) {
    this.rootView = rootView;
    this.adminNavDrawer = adminNavDrawer;
    this.drawerLayout = drawerLayout;
    this.errorPanel = errorPanel;
    this.loadingCard = loadingCard;
    this.loadingPanel = loadingPanel;
    this.loadingSpinner = loadingSpinner;
    this.mainContent = mainContent;
    this.nativeSplashOverlay = nativeSplashOverlay;
    this.nativeTopBar = nativeTopBar;
    this.portalBottomNav = portalBottomNav;
    this.retryButton = retryButton;
    this.swipeRefresh = swipeRefresh;
    this.topProgress = topProgress;
    this.webView = webView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and returns the detached DrawerLayout root, suited to
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here even when attachToParent is true. The inflater then returns the root
    // rather than the parent, and the parent, if given, still provides layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, because addView is called
    // on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.adminNavDrawer;
      // Found as a plain View because only the nested binding built from it is stored.
      View adminNavDrawer = ViewBindings.findChildViewById(rootView, id);
      if (adminNavDrawer == null) {
        break missingId;
      }
      // Hands the found view to the nested class's own bind, which resolves the views inside that
      // region. The null check above only shows that the outer view exists.
      AdminDrawerBinding binding_adminNavDrawer = AdminDrawerBinding.bind(adminNavDrawer);

      // The root cannot be found by findChildViewById, which skips rootView, so it is cast. This
      // cast requires the layout's top element to be a DrawerLayout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.errorPanel;
      LinearLayout errorPanel = ViewBindings.findChildViewById(rootView, id);
      if (errorPanel == null) {
        break missingId;
      }

      id = R.id.loadingCard;
      MaterialCardView loadingCard = ViewBindings.findChildViewById(rootView, id);
      if (loadingCard == null) {
        break missingId;
      }

      id = R.id.loadingPanel;
      LinearLayout loadingPanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingPanel == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      CircularProgressIndicator loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.mainContent;
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nativeSplashOverlay;
      View nativeSplashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (nativeSplashOverlay == null) {
        break missingId;
      }
      // Same pattern as adminNavDrawer: an id check on the outer view, then a nested bind of its
      // contents.
      OverlayNativeSplashBinding binding_nativeSplashOverlay = OverlayNativeSplashBinding.bind(nativeSplashOverlay);

      id = R.id.nativeTopBar;
      View nativeTopBar = ViewBindings.findChildViewById(rootView, id);
      if (nativeTopBar == null) {
        break missingId;
      }
      NativeTopBarBinding binding_nativeTopBar = NativeTopBarBinding.bind(nativeTopBar);

      id = R.id.portalBottomNav;
      View portalBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (portalBottomNav == null) {
        break missingId;
      }
      PortalBottomNavBinding binding_portalBottomNav = PortalBottomNavBinding.bind(portalBottomNav);

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.topProgress;
      LinearProgressIndicator topProgress = ViewBindings.findChildViewById(rootView, id);
      if (topProgress == null) {
        break missingId;
      }

      id = R.id.webView;
      // The last lookup. If it succeeds, all thirteen required children are present.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView goes in twice, as the root and as drawerLayout, and the nested binding objects
      // take the place of their views.
      return new ActivityMainBinding((DrawerLayout) rootView, binding_adminNavDrawer, drawerLayout,
          errorPanel, loadingCard, loadingPanel, loadingSpinner, mainContent,
          binding_nativeSplashOverlay, binding_nativeTopBar, binding_portalBottomNav, retryButton,
          swipeRefresh, topProgress, webView);
    }
    // Builds the message from the resource name of the first missing id, in package:type/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    // Stops construction, so no binding with a null field is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
