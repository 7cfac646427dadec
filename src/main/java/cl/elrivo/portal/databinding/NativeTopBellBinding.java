/*
 * Binds the native_top_bell layout, a FrameLayout root holding a badge text view and a button,
 * which bind finds by id and keeps as final fields. The top bar binding calls bind on each of its
 * bell containers, so every such container must hold both children.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

public final class NativeTopBellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView topBellBadge;

  @NonNull
  public final ImageButton topBellBtn;

  private NativeTopBellBinding(@NonNull FrameLayout rootView, @NonNull TextView topBellBadge,
      @NonNull ImageButton topBellBtn) {
    this.rootView = rootView;
    this.topBellBadge = topBellBadge;
    this.topBellBtn = topBellBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeTopBellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeTopBellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the view returned is the bell root rather than parent; when
    // asked, attaching is done by the addView below.
    View root = inflater.inflate(R.layout.native_top_bell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeTopBellBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id for the error below.
    int id;
    // The badge is checked before the button, so when both are absent only topBellBadge is named
    // in the error.
    missingId: {
      id = R.id.topBellBadge;
      TextView topBellBadge = ViewBindings.findChildViewById(rootView, id);
      if (topBellBadge == null) {
        break missingId;
      }

      id = R.id.topBellBtn;
      ImageButton topBellBtn = ViewBindings.findChildViewById(rootView, id);
      if (topBellBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout, even though both children were
      // found.
      return new NativeTopBellBinding((FrameLayout) rootView, topBellBadge, topBellBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
