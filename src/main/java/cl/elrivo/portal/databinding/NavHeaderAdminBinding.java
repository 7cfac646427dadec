/*
 * Wraps the admin drawer header layout so callers get its four views as typed, non-null fields
 * instead of repeated lookups. Both inflate overloads create the layout and pass the root to bind,
 * which finds each child by id in a fixed order and builds the instance. bind can also be called
 * directly on a header view that was inflated elsewhere. The instance only holds view references
 * and keeps no other state.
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
 * Binding de {@code nav_header_admin.xml}, cabecera del drawer admin. Encierra logo del gym,
 * logo ElriVo, nombre del gym y nombre del admin logueado.
 */
public final class NavHeaderAdminBinding implements ViewBinding {
    /**
     * Root of the header, kept private and reached only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView adminNavGymLogo;

    @NonNull
    public final TextView adminNavGymName;

    @NonNull
    public final ImageView adminNavElriVoLogo;

    @NonNull
    public final TextView adminNavUserName;

    /**
     * Private, so every instance comes from bind after all four views were found.
     */
    private NavHeaderAdminBinding(@NonNull LinearLayout rootView, @NonNull ImageView adminNavGymLogo,
            @NonNull TextView adminNavGymName, @NonNull ImageView adminNavElriVoLogo,
            @NonNull TextView adminNavUserName) {
        this.rootView = rootView;
        this.adminNavGymLogo = adminNavGymLogo;
        this.adminNavGymName = adminNavGymName;
        this.adminNavElriVoLogo = adminNavElriVoLogo;
        this.adminNavUserName = adminNavUserName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NavHeaderAdminBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller must add getRoot to a
        // container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavHeaderAdminBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params here, and the view is added by hand below, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.nav_header_admin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavHeaderAdminBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the last id tried, so a break reports the first view that was not found.
        missingId: {
            id = R.id.adminNavGymLogo;
            ImageView adminNavGymLogo = ViewBindings.findChildViewById(rootView, id);
            if (adminNavGymLogo == null) {
                break missingId;
            }

            id = R.id.adminNavGymName;
            TextView adminNavGymName = ViewBindings.findChildViewById(rootView, id);
            if (adminNavGymName == null) {
                break missingId;
            }

            id = R.id.adminNavElriVoLogo;
            ImageView adminNavElriVoLogo = ViewBindings.findChildViewById(rootView, id);
            if (adminNavElriVoLogo == null) {
                break missingId;
            }

            id = R.id.adminNavUserName;
            TextView adminNavUserName = ViewBindings.findChildViewById(rootView, id);
            if (adminNavUserName == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a LinearLayout.
            return new NavHeaderAdminBinding((LinearLayout) rootView, adminNavGymLogo, adminNavGymName,
                    adminNavElriVoLogo, adminNavUserName);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
