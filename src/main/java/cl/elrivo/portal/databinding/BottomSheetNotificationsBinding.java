/*
 * Holds typed references to the views of the notifications bottom-sheet layout: an empty-state
 * text, a loading spinner, a mark-all button and a recycler list. Either inflate method builds the
 * view tree and passes its root to bind, which finds each child by id and calls the private
 * constructor. Because every field is final and set only there, a holder exists only when all four
 * lookups succeed.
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

public final class BottomSheetNotificationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notifEmptyView;

  @NonNull
  public final ProgressBar notifLoading;

  @NonNull
  public final TextView notifMarkAllBtn;

  @NonNull
  public final RecyclerView notifRecycler;

  private BottomSheetNotificationsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notifEmptyView, @NonNull ProgressBar notifLoading,
      @NonNull TextView notifMarkAllBtn, @NonNull RecyclerView notifRecycler) {
    this.rootView = rootView;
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
  public static BottomSheetNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaches by hand below, so the parent only supplies layout
    // params; with attachToParent true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetNotificationsBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before searching, so a break leaves id holding the first view not
    // found; the checks run in this fixed order.
    missingId: {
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

      // The cast expects a LinearLayout at the top of the layout; any other root type throws
      // ClassCastException here.
      return new BottomSheetNotificationsBinding((LinearLayout) rootView, notifEmptyView,
          notifLoading, notifMarkAllBtn, notifRecycler);
    }
    // Reached only by a break; the numeric id becomes its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
