/*
 * Binds a confirmation dialog layout: a title, a message and two Material buttons, cancel and
 * confirm, all under a LinearLayout root. An inflate call turns the layout into views and passes
 * the root to bind. bind resolves the four children by id and builds the holder; getRoot hands
 * back the root for use as the dialog's content. A holder exists only when every child was found.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

import com.google.android.material.button.MaterialButton;

public final class DialogNativeConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton dialogBtnCancel;

  @NonNull
  public final MaterialButton dialogBtnConfirm;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  private DialogNativeConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton dialogBtnCancel, @NonNull MaterialButton dialogBtnConfirm,
      @NonNull TextView dialogMessage, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogBtnCancel = dialogBtnCancel;
    this.dialogBtnConfirm = dialogBtnConfirm;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNativeConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNativeConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflating, so the parent, when present, is used only for
    // layout params; requesting attachment with no parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_native_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNativeConfirmBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order cancel, confirm, message, title; the first null breaks out with id
    // still set to that view's id.
    missingId: {
      id = R.id.dialogBtnCancel;
      // The found view is assigned as MaterialButton; a view of another class under this id would
      // throw ClassCastException here.
      MaterialButton dialogBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnCancel == null) {
        break missingId;
      }

      id = R.id.dialogBtnConfirm;
      MaterialButton dialogBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnConfirm == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      return new DialogNativeConfirmBinding((LinearLayout) rootView, dialogBtnCancel,
          dialogBtnConfirm, dialogMessage, dialogTitle);
    }
    // The numeric id is turned into its resource name so the error says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
