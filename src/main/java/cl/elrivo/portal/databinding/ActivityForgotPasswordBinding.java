/*
 * Holds typed references to the views of the activity_forgot_password layout, so that callers need
 * no lookups of their own. Either inflate method builds the view tree and hands its root to bind.
 * bind finds each required child by id, stops at the first one that is absent, and otherwise
 * passes them all to the private constructor. The fields are public and final, so callers read
 * them directly after one successful bind. getRoot supplies the FrameLayout to give to
 * setContentView or to a parent.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityForgotPasswordBinding implements ViewBinding {
  /**
   * Same object as forgotRoot, because bind casts the one root view for both. A layout whose root
   * is not a FrameLayout therefore fails in bind with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView backLink;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView forgotBadge;

  @NonNull
  public final MaterialCardView forgotCard;

  @NonNull
  public final LinearLayout forgotForm;

  @NonNull
  public final LinearLayout forgotHeader;

  @NonNull
  public final ImageView forgotLogo;

  @NonNull
  public final FrameLayout forgotRoot;

  @NonNull
  public final TextView forgotSubtitle;

  @NonNull
  public final MaterialAutoCompleteTextView gymInput;

  @NonNull
  public final TextInputLayout gymInputLayout;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final TextInputEditText rutInput;

  @NonNull
  public final TextInputLayout rutInputLayout;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final TextView successText;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The constructor stores each reference as given, with no checks of its own.
   */
  private ActivityForgotPasswordBinding(@NonNull FrameLayout rootView, @NonNull TextView backLink,
      @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailInputLayout,
      @NonNull TextView errorText, @NonNull TextView forgotBadge,
      @NonNull MaterialCardView forgotCard, @NonNull LinearLayout forgotForm,
      @NonNull LinearLayout forgotHeader, @NonNull ImageView forgotLogo,
      @NonNull FrameLayout forgotRoot, @NonNull TextView forgotSubtitle,
      @NonNull MaterialAutoCompleteTextView gymInput, @NonNull TextInputLayout gymInputLayout,
      @NonNull CircularProgressIndicator progress, @NonNull TextInputEditText rutInput,
      @NonNull TextInputLayout rutInputLayout, @NonNull MaterialButton submitButton,
      @NonNull TextView successText) {
    this.rootView = rootView;
    this.backLink = backLink;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.errorText = errorText;
    this.forgotBadge = forgotBadge;
    this.forgotCard = forgotCard;
    this.forgotForm = forgotForm;
    this.forgotHeader = forgotHeader;
    this.forgotLogo = forgotLogo;
    this.forgotRoot = forgotRoot;
    this.forgotSubtitle = forgotSubtitle;
    this.gymInput = gymInput;
    this.gymInputLayout = gymInputLayout;
    this.progress = progress;
    this.rutInput = rutInput;
    this.rutInputLayout = rutInputLayout;
    this.submitButton = submitButton;
    this.successText = successText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout root's XML layout params are not applied by a parent.
    // This suits an activity that passes getRoot to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so LayoutInflater returns the layout's own root rather
    // than the parent. A non-null parent still supplies layout params for that root, and attaching
    // is done by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, because addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree inflated from activity_forgot_password, not only one made by inflate.
   * Lookups run in field order, and the first null one ends the block. For example, if backLink is
   * found but emailInput is not, id still holds R.id.emailInput at the break, and the exception
   * names emailInput.
   */
  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so after any break it names the view that was not found.
      id = R.id.backLink;
      // findChildViewById searches beneath rootView, skipping rootView itself. It returns null
      // rather than throwing when no child matches.
      TextView backLink = ViewBindings.findChildViewById(rootView, id);
      if (backLink == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.forgotBadge;
      TextView forgotBadge = ViewBindings.findChildViewById(rootView, id);
      if (forgotBadge == null) {
        break missingId;
      }

      id = R.id.forgotCard;
      MaterialCardView forgotCard = ViewBindings.findChildViewById(rootView, id);
      if (forgotCard == null) {
        break missingId;
      }

      id = R.id.forgotForm;
      LinearLayout forgotForm = ViewBindings.findChildViewById(rootView, id);
      if (forgotForm == null) {
        break missingId;
      }

      id = R.id.forgotHeader;
      LinearLayout forgotHeader = ViewBindings.findChildViewById(rootView, id);
      if (forgotHeader == null) {
        break missingId;
      }

      id = R.id.forgotLogo;
      ImageView forgotLogo = ViewBindings.findChildViewById(rootView, id);
      if (forgotLogo == null) {
        break missingId;
      }

      // forgotRoot is the root view itself, which a lookup of children would skip, so it is taken
      // by cast and needs no null check.
      FrameLayout forgotRoot = (FrameLayout) rootView;

      id = R.id.forgotSubtitle;
      TextView forgotSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (forgotSubtitle == null) {
        break missingId;
      }

      id = R.id.gymInput;
      MaterialAutoCompleteTextView gymInput = ViewBindings.findChildViewById(rootView, id);
      if (gymInput == null) {
        break missingId;
      }

      id = R.id.gymInputLayout;
      TextInputLayout gymInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (gymInputLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rutInput;
      TextInputEditText rutInput = ViewBindings.findChildViewById(rootView, id);
      if (rutInput == null) {
        break missingId;
      }

      id = R.id.rutInputLayout;
      TextInputLayout rutInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (rutInputLayout == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.successText;
      TextView successText = ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded. rootView goes in twice: once as the
      // root and once as forgotRoot.
      return new ActivityForgotPasswordBinding((FrameLayout) rootView, backLink, emailInput,
          emailInputLayout, errorText, forgotBadge, forgotCard, forgotForm, forgotHeader, forgotLogo,
          forgotRoot, forgotSubtitle, gymInput, gymInputLayout, progress, rutInput, rutInputLayout,
          submitButton, successText);
    }
    // Turns the numeric id into its package:type/name resource name for the message. An id unknown
    // to these resources makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout variant that lacks any listed view fails here at bind time, not later at first use
    // of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
