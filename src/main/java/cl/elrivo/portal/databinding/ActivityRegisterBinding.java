/*
 * Gives typed access to the views of the activity_register layout, a FrameLayout tree holding text
 * inputs, buttons, a GridLayout, a ScrollView and several sections. Either inflate method builds
 * the tree and hands its root to bind; bind looks up each required view in a fixed order, stops at
 * the first one that is absent and throws naming it, and otherwise passes every view to the
 * private constructor. All fields are final, and getRoot returns the same FrameLayout that
 * registerRoot holds.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Same object as registerRoot, since bind passes the root view for both; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is filled by bind from the view whose ID shares its name, except
   * registerRoot, and none can be null once an instance exists.
   */
  @NonNull
  public final TextInputEditText apellidoInput;

  @NonNull
  public final TextView backLink;

  @NonNull
  public final MaterialButton changeGymButton;

  @NonNull
  public final TextInputEditText codigoFamiliarInput;

  @NonNull
  public final TextInputEditText direccionInput;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextInputEditText fechaInput;

  /**
   * A MaterialAutoCompleteTextView, unlike the other inputs; the TextInputLayout in
   * generoInputLayout is bound separately, so each can be reached directly.
   */
  @NonNull
  public final MaterialAutoCompleteTextView generoInput;

  @NonNull
  public final TextInputLayout generoInputLayout;

  @NonNull
  public final TextView gymEmptyText;

  /**
   * A GridLayout; bind only checks that a view with this ID exists and has this type, and leaves
   * its children untouched.
   */
  @NonNull
  public final GridLayout gymGrid;

  @NonNull
  public final LinearLayout gymPickerSection;

  @NonNull
  public final TextInputEditText nombreInput;

  @NonNull
  public final TextInputEditText passwordConfirmInput;

  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * Required by bind like every other field, so a layout without a view of this ID cannot be bound
   * at all.
   */
  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final TextView registerBadge;

  @NonNull
  public final LinearLayout registerBody;

  @NonNull
  public final MaterialCardView registerCard;

  @NonNull
  public final LinearLayout registerFormSection;

  @NonNull
  public final LinearLayout registerHeader;

  @NonNull
  public final ImageView registerLogo;

  /**
   * Not found by ID: bind takes the root view itself, because the descendant lookup never matches
   * the root, so this equals rootView.
   */
  @NonNull
  public final FrameLayout registerRoot;

  @NonNull
  public final TextView registerSubtitle;

  @NonNull
  public final TextInputEditText rutInput;

  @NonNull
  public final TextView selectedGymLabel;

  @NonNull
  public final ImageView selectedGymLogo;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final TextView successText;

  @NonNull
  public final TextInputEditText telefonoInput;

  @NonNull
  public final MaterialCheckBox terminosCheckbox;

  @NonNull
  public final TextView terminosContent;

  /**
   * A ScrollView; bind checks only that it exists with this ID and type, not what it contains.
   */
  @NonNull
  public final ScrollView terminosContentScroll;

  @NonNull
  public final MaterialButton terminosPdfButton;

  @NonNull
  public final LinearLayout terminosSection;

  @NonNull
  public final TextView terminosTitle;

  private ActivityRegisterBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText apellidoInput, @NonNull TextView backLink,
      @NonNull MaterialButton changeGymButton, @NonNull TextInputEditText codigoFamiliarInput,
      @NonNull TextInputEditText direccionInput, @NonNull TextInputEditText emailInput,
      @NonNull TextView errorText, @NonNull TextInputEditText fechaInput,
      @NonNull MaterialAutoCompleteTextView generoInput,
      @NonNull TextInputLayout generoInputLayout, @NonNull TextView gymEmptyText,
      @NonNull GridLayout gymGrid, @NonNull LinearLayout gymPickerSection,
      @NonNull TextInputEditText nombreInput, @NonNull TextInputEditText passwordConfirmInput,
      @NonNull TextInputEditText passwordInput, @NonNull CircularProgressIndicator progress,
      @NonNull TextView registerBadge, @NonNull LinearLayout registerBody,
      @NonNull MaterialCardView registerCard, @NonNull LinearLayout registerFormSection,
      @NonNull LinearLayout registerHeader, @NonNull ImageView registerLogo,
      @NonNull FrameLayout registerRoot, @NonNull TextView registerSubtitle,
      @NonNull TextInputEditText rutInput, @NonNull TextView selectedGymLabel,
      @NonNull ImageView selectedGymLogo, @NonNull MaterialButton submitButton,
      @NonNull TextView successText, @NonNull TextInputEditText telefonoInput,
      @NonNull MaterialCheckBox terminosCheckbox, @NonNull TextView terminosContent,
      @NonNull ScrollView terminosContentScroll, @NonNull MaterialButton terminosPdfButton,
      @NonNull LinearLayout terminosSection, @NonNull TextView terminosTitle) {
    this.rootView = rootView;
    this.apellidoInput = apellidoInput;
    this.backLink = backLink;
    this.changeGymButton = changeGymButton;
    this.codigoFamiliarInput = codigoFamiliarInput;
    this.direccionInput = direccionInput;
    this.emailInput = emailInput;
    this.errorText = errorText;
    this.fechaInput = fechaInput;
    this.generoInput = generoInput;
    this.generoInputLayout = generoInputLayout;
    this.gymEmptyText = gymEmptyText;
    this.gymGrid = gymGrid;
    this.gymPickerSection = gymPickerSection;
    this.nombreInput = nombreInput;
    this.passwordConfirmInput = passwordConfirmInput;
    this.passwordInput = passwordInput;
    this.progress = progress;
    this.registerBadge = registerBadge;
    this.registerBody = registerBody;
    this.registerCard = registerCard;
    this.registerFormSection = registerFormSection;
    this.registerHeader = registerHeader;
    this.registerLogo = registerLogo;
    this.registerRoot = registerRoot;
    this.registerSubtitle = registerSubtitle;
    this.rutInput = rutInput;
    this.selectedGymLabel = selectedGymLabel;
    this.selectedGymLogo = selectedGymLogo;
    this.submitButton = submitButton;
    this.successText = successText;
    this.telefonoInput = telefonoInput;
    this.terminosCheckbox = terminosCheckbox;
    this.terminosContent = terminosContent;
    this.terminosContentScroll = terminosContentScroll;
    this.terminosPdfButton = terminosPdfButton;
    this.terminosSection = terminosSection;
    this.terminosTitle = terminosTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Narrows the View return type of ViewBinding to FrameLayout, so callers can use FrameLayout
    // methods without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is not attached anywhere and the caller must
    // place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout parameters; adding is done by
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, keeping the LayoutParams produced during
      // inflation.
      parent.addView(root);
    }
    // bind runs after attaching, so with attachToParent true a missing view throws while the root
    // is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first and breaks out on null; the block otherwise ends in the return, so
    // the code after it runs only when the view whose ID is in id was absent. Lookups run in field
    // order and stop at the first gap: if both emailInput and rutInput were missing, the error
    // names emailInput.
    missingId: {
      id = R.id.apellidoInput;
      // findChildViewById searches the descendants of rootView and returns null when none has this
      // ID or rootView is not a ViewGroup.
      TextInputEditText apellidoInput = ViewBindings.findChildViewById(rootView, id);
      if (apellidoInput == null) {
        break missingId;
      }

      id = R.id.backLink;
      TextView backLink = ViewBindings.findChildViewById(rootView, id);
      if (backLink == null) {
        break missingId;
      }

      id = R.id.changeGymButton;
      MaterialButton changeGymButton = ViewBindings.findChildViewById(rootView, id);
      if (changeGymButton == null) {
        break missingId;
      }

      id = R.id.codigoFamiliarInput;
      TextInputEditText codigoFamiliarInput = ViewBindings.findChildViewById(rootView, id);
      if (codigoFamiliarInput == null) {
        break missingId;
      }

      id = R.id.direccionInput;
      TextInputEditText direccionInput = ViewBindings.findChildViewById(rootView, id);
      if (direccionInput == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fechaInput;
      TextInputEditText fechaInput = ViewBindings.findChildViewById(rootView, id);
      if (fechaInput == null) {
        break missingId;
      }

      id = R.id.generoInput;
      // The result's type comes from the variable it is assigned to, so a view with this ID but a
      // different class fails here with ClassCastException rather than with the missing-view
      // error.
      MaterialAutoCompleteTextView generoInput = ViewBindings.findChildViewById(rootView, id);
      if (generoInput == null) {
        break missingId;
      }

      id = R.id.generoInputLayout;
      TextInputLayout generoInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (generoInputLayout == null) {
        break missingId;
      }

      id = R.id.gymEmptyText;
      TextView gymEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (gymEmptyText == null) {
        break missingId;
      }

      id = R.id.gymGrid;
      GridLayout gymGrid = ViewBindings.findChildViewById(rootView, id);
      if (gymGrid == null) {
        break missingId;
      }

      id = R.id.gymPickerSection;
      LinearLayout gymPickerSection = ViewBindings.findChildViewById(rootView, id);
      if (gymPickerSection == null) {
        break missingId;
      }

      id = R.id.nombreInput;
      TextInputEditText nombreInput = ViewBindings.findChildViewById(rootView, id);
      if (nombreInput == null) {
        break missingId;
      }

      id = R.id.passwordConfirmInput;
      TextInputEditText passwordConfirmInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmInput == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.registerBadge;
      TextView registerBadge = ViewBindings.findChildViewById(rootView, id);
      if (registerBadge == null) {
        break missingId;
      }

      id = R.id.registerBody;
      LinearLayout registerBody = ViewBindings.findChildViewById(rootView, id);
      if (registerBody == null) {
        break missingId;
      }

      id = R.id.registerCard;
      MaterialCardView registerCard = ViewBindings.findChildViewById(rootView, id);
      if (registerCard == null) {
        break missingId;
      }

      id = R.id.registerFormSection;
      LinearLayout registerFormSection = ViewBindings.findChildViewById(rootView, id);
      if (registerFormSection == null) {
        break missingId;
      }

      id = R.id.registerHeader;
      LinearLayout registerHeader = ViewBindings.findChildViewById(rootView, id);
      if (registerHeader == null) {
        break missingId;
      }

      id = R.id.registerLogo;
      ImageView registerLogo = ViewBindings.findChildViewById(rootView, id);
      if (registerLogo == null) {
        break missingId;
      }

      // No lookup and no change to id: the root is the FrameLayout itself, and a failure in a
      // later lookup still reports that later ID.
      FrameLayout registerRoot = (FrameLayout) rootView;

      id = R.id.registerSubtitle;
      TextView registerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (registerSubtitle == null) {
        break missingId;
      }

      id = R.id.rutInput;
      TextInputEditText rutInput = ViewBindings.findChildViewById(rootView, id);
      if (rutInput == null) {
        break missingId;
      }

      id = R.id.selectedGymLabel;
      TextView selectedGymLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectedGymLabel == null) {
        break missingId;
      }

      id = R.id.selectedGymLogo;
      ImageView selectedGymLogo = ViewBindings.findChildViewById(rootView, id);
      if (selectedGymLogo == null) {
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

      id = R.id.telefonoInput;
      TextInputEditText telefonoInput = ViewBindings.findChildViewById(rootView, id);
      if (telefonoInput == null) {
        break missingId;
      }

      id = R.id.terminosCheckbox;
      MaterialCheckBox terminosCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (terminosCheckbox == null) {
        break missingId;
      }

      id = R.id.terminosContent;
      TextView terminosContent = ViewBindings.findChildViewById(rootView, id);
      if (terminosContent == null) {
        break missingId;
      }

      id = R.id.terminosContentScroll;
      ScrollView terminosContentScroll = ViewBindings.findChildViewById(rootView, id);
      if (terminosContentScroll == null) {
        break missingId;
      }

      id = R.id.terminosPdfButton;
      MaterialButton terminosPdfButton = ViewBindings.findChildViewById(rootView, id);
      if (terminosPdfButton == null) {
        break missingId;
      }

      id = R.id.terminosSection;
      LinearLayout terminosSection = ViewBindings.findChildViewById(rootView, id);
      if (terminosSection == null) {
        break missingId;
      }

      // Last required view; reaching the return below means every lookup found its view.
      id = R.id.terminosTitle;
      TextView terminosTitle = ViewBindings.findChildViewById(rootView, id);
      if (terminosTitle == null) {
        break missingId;
      }

      // rootView is passed twice, as the private root and as registerRoot, so both fields refer to
      // one object.
      return new ActivityRegisterBinding((FrameLayout) rootView, apellidoInput, backLink,
          changeGymButton, codigoFamiliarInput, direccionInput, emailInput, errorText, fechaInput,
          generoInput, generoInputLayout, gymEmptyText, gymGrid, gymPickerSection, nombreInput,
          passwordConfirmInput, passwordInput, progress, registerBadge, registerBody, registerCard,
          registerFormSection, registerHeader, registerLogo, registerRoot, registerSubtitle,
          rutInput, selectedGymLabel, selectedGymLogo, submitButton, successText, telefonoInput,
          terminosCheckbox, terminosContent, terminosContentScroll, terminosPdfButton,
          terminosSection, terminosTitle);
    }
    // getResourceName turns the numeric ID into a package:type/entry name, so the exception
    // message shows a readable resource name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
