/*
 * Wraps the native splash overlay layout and exposes its frame root and version label as typed
 * fields. inflate creates the layout and passes the root to bind, which needs only one lookup and
 * throws if the label is absent.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

/**
 * Binding de {@code overlay_native_splash.xml}.
 */
public final class OverlayNativeSplashBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout nativeSplashRoot;

    @NonNull
    public final TextView splashVersion;

    /**
     * rootView and nativeSplashRoot receive the same FrameLayout object.
     */
    private OverlayNativeSplashBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout nativeSplashRoot, @NonNull TextView splashVersion) {
        this.rootView = rootView;
        this.nativeSplashRoot = nativeSplashRoot;
        this.splashVersion = splashVersion;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayNativeSplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayNativeSplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params, and the view is added by hand, so attachToParent
        // true needs a non-null parent.
        View root = inflater.inflate(R.layout.overlay_native_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayNativeSplashBinding bind(@NonNull View rootView) {
        // The root itself is the splash frame, so it is cast instead of searched for among the
        // children.
        FrameLayout nativeSplashRoot = (FrameLayout) rootView;

        int id;
        // If the label is missing, id still names it when the block exits, so the exception
        // reports that resource.
        missingId: {
            id = R.id.splashVersion;
            TextView splashVersion = ViewBindings.findChildViewById(rootView, id);
            if (splashVersion == null) {
                break missingId;
            }

            return new OverlayNativeSplashBinding((FrameLayout) rootView, nativeSplashRoot, splashVersion);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
