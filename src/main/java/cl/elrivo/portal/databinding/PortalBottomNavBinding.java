/*
 * Wraps the portal's bottom navigation bar, which holds four tab items, a QR button inside its own
 * wrapper frame, and a label. The four tabs are included item layouts. bind finds each one by id
 * as a plain View and wraps it with PortalBottomNavItemBinding.bind, so callers get nested
 * bindings for each tab's icon and label. inflate creates the layout and delegates to bind.
 * Lookups run in a fixed order, and the first missing view stops the whole binding.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

/**
 * Binding de {@code portal_bottom_nav.xml}.
 */
public final class PortalBottomNavBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding for the classes tab; its icon and label are reached through it.
     */
    @NonNull
    public final PortalBottomNavItemBinding navClasses;

    @NonNull
    public final PortalBottomNavItemBinding navHome;

    @NonNull
    public final TextView navLabel;

    @NonNull
    public final PortalBottomNavItemBinding navMore;

    /**
     * navQr is a LinearLayout, while navQrWrap is the FrameLayout around it; each is looked up
     * separately.
     */
    @NonNull
    public final LinearLayout navQr;

    @NonNull
    public final FrameLayout navQrWrap;

    @NonNull
    public final PortalBottomNavItemBinding navRoutine;

    private PortalBottomNavBinding(@NonNull LinearLayout rootView,
            @NonNull PortalBottomNavItemBinding navClasses,
            @NonNull PortalBottomNavItemBinding navHome, @NonNull TextView navLabel,
            @NonNull PortalBottomNavItemBinding navMore, @NonNull LinearLayout navQr,
            @NonNull FrameLayout navQrWrap, @NonNull PortalBottomNavItemBinding navRoutine) {
        this.rootView = rootView;
        this.navClasses = navClasses;
        this.navHome = navHome;
        this.navLabel = navLabel;
        this.navMore = navMore;
        this.navQr = navQr;
        this.navQrWrap = navQrWrap;
        this.navRoutine = navRoutine;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PortalBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PortalBottomNavBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params, and the view is added by hand below, so
        // attaching needs a non-null parent.
        View root = inflater.inflate(R.layout.portal_bottom_nav, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PortalBottomNavBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.navClasses;
            // Found as a plain View because this id sits on an included item layout, not on a
            // single widget.
            View navClasses = ViewBindings.findChildViewById(rootView, id);
            if (navClasses == null) {
                break missingId;
            }
            // This nested bind can throw on its own if the item lacks its icon or label, before
            // the later tabs are checked.
            PortalBottomNavItemBinding binding_navClasses = PortalBottomNavItemBinding.bind(navClasses);

            id = R.id.navHome;
            View navHome = ViewBindings.findChildViewById(rootView, id);
            if (navHome == null) {
                break missingId;
            }
            PortalBottomNavItemBinding binding_navHome = PortalBottomNavItemBinding.bind(navHome);

            id = R.id.navLabel;
            // Unlike the tabs, this label is a direct TextView and gets no nested binding.
            TextView navLabel = ViewBindings.findChildViewById(rootView, id);
            if (navLabel == null) {
                break missingId;
            }

            id = R.id.navMore;
            View navMore = ViewBindings.findChildViewById(rootView, id);
            if (navMore == null) {
                break missingId;
            }
            PortalBottomNavItemBinding binding_navMore = PortalBottomNavItemBinding.bind(navMore);

            id = R.id.navQr;
            LinearLayout navQr = ViewBindings.findChildViewById(rootView, id);
            if (navQr == null) {
                break missingId;
            }

            id = R.id.navQrWrap;
            // Checked separately from navQr, so a layout missing only the wrapper still fails
            // here.
            FrameLayout navQrWrap = ViewBindings.findChildViewById(rootView, id);
            if (navQrWrap == null) {
                break missingId;
            }

            id = R.id.navRoutine;
            View navRoutine = ViewBindings.findChildViewById(rootView, id);
            if (navRoutine == null) {
                break missingId;
            }
            PortalBottomNavItemBinding binding_navRoutine = PortalBottomNavItemBinding.bind(navRoutine);

            // Throws ClassCastException if the bar's root is not a LinearLayout.
            return new PortalBottomNavBinding((LinearLayout) rootView, binding_navClasses, binding_navHome,
                    navLabel, binding_navMore, navQr, navQrWrap, binding_navRoutine);
        }
        // id names the view that failed. For example, if navMore is absent, the message names
        // navMore's resource and navQr is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
