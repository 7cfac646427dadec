/*
 * Wraps the more-card item layout, an icon and a label inside a LinearLayout, as typed fields.
 * inflate builds the layout and hands it to bind, which checks both children before constructing
 * the binding, the same way the tab item binding does.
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
 * Binding de {@code portal_more_card_item.xml}.
 */
public final class PortalMoreCardItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView moreIcon;

    @NonNull
    public final TextView moreLabel;

    /**
     * Private, so instances come only from bind once both views are known to exist.
     */
    private PortalMoreCardItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView moreIcon,
            @NonNull TextView moreLabel) {
        this.rootView = rootView;
        this.moreIcon = moreIcon;
        this.moreLabel = moreLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PortalMoreCardItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached card, so the caller must add getRoot to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PortalMoreCardItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params, and the view is added by hand, so attachToParent
        // true needs a non-null parent.
        View root = inflater.inflate(R.layout.portal_more_card_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PortalMoreCardItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The icon is checked before the label, so it is the one reported when both are
            // missing.
            id = R.id.moreIcon;
            ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
            if (moreIcon == null) {
                break missingId;
            }

            id = R.id.moreLabel;
            TextView moreLabel = ViewBindings.findChildViewById(rootView, id);
            if (moreLabel == null) {
                break missingId;
            }

            // Throws ClassCastException if the card root is not a LinearLayout.
            return new PortalMoreCardItemBinding((LinearLayout) rootView, moreIcon, moreLabel);
        }
        // id still holds the id whose lookup failed, and the message shows its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
