/*
 * Binds a notifications popup layout with the same four children as the bottom-sheet variant, an
 * empty text, a spinner, a mark-all button and a recycler list, plus one more field for the root
 * itself. The inflate methods build the tree and pass its root to bind, which casts the root,
 * finds the four children by id and builds the holder. Both getRoot and nativeNotifPopupRoot give
 * callers the same LinearLayout.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

public final class NativeNotificationsPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind takes it from the root by casting rather than
   * by a child lookup.
   */
  @NonNull
  public final LinearLayout nativeNotifPopupRoot;

  @NonNull
  public final TextView notifEmptyView;

  @NonNull
  public final ProgressBar notifLoading;

  @NonNull
  public final TextView notifMarkAllBtn;

  @NonNull
  public final RecyclerView notifRecycler;

  private NativeNotificationsPopupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout nativeNotifPopupRoot, @NonNull TextView notifEmptyView,
      @NonNull ProgressBar notifLoading, @NonNull TextView notifMarkAllBtn,
      @NonNull RecyclerView notifRecycler) {
    this.rootView = rootView;
    this.nativeNotifPopupRoot = nativeNotifPopupRoot;
    this.notifEmptyView = notifEmptyView;
    this.notifLoading = notifLoading;
    this.notifMarkAllBtn = notifMarkAllBtn;
    this.notifRecycler = notifRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeNotificationsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeNotificationsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; a true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.native_notifications_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeNotificationsPopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first, so a root that is not a LinearLayout throws ClassCastException
      // before any child is searched.
      LinearLayout nativeNotifPopupRoot = (LinearLayout) rootView;

      // From here on each step sets id before searching, so a break leaves id naming the first
      // missing child.
      id = R.id.notifEmptyView;
      TextView notifEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (notifEmptyView == null) {
        break missingId;
      }

      id = R.id.notifLoading;
      ProgressBar notifLoading = ViewBindings.findChildViewById(rootView, id);
      if (notifLoading == null) {
        break missingId;
      }

      id = R.id.notifMarkAllBtn;
      TextView notifMarkAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (notifMarkAllBtn == null) {
        break missingId;
      }

      id = R.id.notifRecycler;
      RecyclerView notifRecycler = ViewBindings.findChildViewById(rootView, id);
      if (notifRecycler == null) {
        break missingId;
      }

      // The root is cast a second time here; it succeeds because the cast above already passed.
      return new NativeNotificationsPopupBinding((LinearLayout) rootView, nativeNotifPopupRoot,
          notifEmptyView, notifLoading, notifMarkAllBtn, notifRecycler);
    }
    // Reached only by a break; the resource name of the missing id goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
