/*
 * Gives typed access to the views of the activity_native_splash layout: either inflate method
 * passes the new root to bind, which finds the splashLogo image and the splashVersion text among
 * the root's descendants and throws if either is absent. Callers then use the fields and the
 * FrameLayout from getRoot instead of repeated lookups.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

public final class ActivityNativeSplashBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to FrameLayout there; a layout with another root type fails with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView splashLogo;

  @NonNull
  public final TextView splashVersion;

  private ActivityNativeSplashBinding(@NonNull FrameLayout rootView, @NonNull ImageView splashLogo,
      @NonNull TextView splashVersion) {
    this.rootView = rootView;
    this.splashLogo = splashLogo;
    this.splashVersion = splashVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout parameters; attaching is
    // done by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_native_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeSplashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it holds the ID of the view that was not
      // found.
      id = R.id.splashLogo;
      ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.splashVersion;
      TextView splashVersion = ViewBindings.findChildViewById(rootView, id);
      if (splashVersion == null) {
        break missingId;
      }

      return new ActivityNativeSplashBinding((FrameLayout) rootView, splashLogo, splashVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
