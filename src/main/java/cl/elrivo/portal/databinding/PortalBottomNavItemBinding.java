/*
 * Wraps one bottom navigation tab, an icon and a label in a LinearLayout. PortalBottomNavBinding
 * calls bind on each included tab view, and inflate can build a standalone tab. Both paths check
 * that both children exist before returning.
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

/**
 * Binding del item del bottom nav ({@code portal_bottom_nav_item.xml}).
 */
public final class PortalBottomNavItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView navIcon;

    @NonNull
    public final TextView navLabel;

    /**
     * Private, so every instance has passed the checks in bind.
     */
    private PortalBottomNavItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView navIcon,
            @NonNull TextView navLabel) {
        this.rootView = rootView;
        this.navIcon = navIcon;
        this.navLabel = navLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PortalBottomNavItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PortalBottomNavItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params, so passing attachToParent true with a null
        // parent fails at addView.
        View root = inflater.inflate(R.layout.portal_bottom_nav_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PortalBottomNavItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The icon is looked up first, so when both views are missing the error names the
            // icon.
            id = R.id.navIcon;
            ImageView navIcon = ViewBindings.findChildViewById(rootView, id);
            if (navIcon == null) {
                break missingId;
            }

            id = R.id.navLabel;
            TextView navLabel = ViewBindings.findChildViewById(rootView, id);
            if (navLabel == null) {
                break missingId;
            }

            // Throws ClassCastException if the item root is not a LinearLayout.
            return new PortalBottomNavItemBinding((LinearLayout) rootView, navIcon, navLabel);
        }
        // Reaching this line means a lookup broke out of the block, and id names the missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
