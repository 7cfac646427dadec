/*
 * Binds a help dialog layout with a title, a message and a single OK Material button under a
 * LinearLayout root. The inflate methods build the views and delegate to bind, which finds the
 * three children by id before calling the private constructor. getRoot returns the LinearLayout,
 * and the public final fields give callers the children.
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

public final class DialogNativeHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView helpDialogMessage;

  @NonNull
  public final MaterialButton helpDialogOk;

  @NonNull
  public final TextView helpDialogTitle;

  private DialogNativeHelpBinding(@NonNull LinearLayout rootView,
      @NonNull TextView helpDialogMessage, @NonNull MaterialButton helpDialogOk,
      @NonNull TextView helpDialogTitle) {
    this.rootView = rootView;
    this.helpDialogMessage = helpDialogMessage;
    this.helpDialogOk = helpDialogOk;
    this.helpDialogTitle = helpDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNativeHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNativeHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; a true attachToParent with a null parent throws
    // NullPointerException when addView runs.
    View root = inflater.inflate(R.layout.dialog_native_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNativeHelpBinding bind(@NonNull View rootView) {
    int id;
    // Since id is assigned before every search, breaking out leaves it naming the first missing
    // view, checked as message, OK button, then title.
    missingId: {
      id = R.id.helpDialogMessage;
      TextView helpDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (helpDialogMessage == null) {
        break missingId;
      }

      id = R.id.helpDialogOk;
      MaterialButton helpDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (helpDialogOk == null) {
        break missingId;
      }

      id = R.id.helpDialogTitle;
      TextView helpDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpDialogTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException.
      return new DialogNativeHelpBinding((LinearLayout) rootView, helpDialogMessage, helpDialogOk,
          helpDialogTitle);
    }
    // This runs only after a break and reports the missing view by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
