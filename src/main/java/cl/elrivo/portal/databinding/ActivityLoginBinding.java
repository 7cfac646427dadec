/*
 * Gives typed access to the views of the activity_login layout, with a FrameLayout root. The two
 * inflate methods create the tree, and both end in bind. bind looks up nineteen children by id and
 * builds the binding only when every one is present; otherwise it throws with the name of the
 * first missing view. The binding keeps no state beyond these final references, so each call
 * yields an independent object tied to its own view tree.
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
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The only holder of the root. No public field aliases it, so getRoot is the one way to reach
   * the FrameLayout itself.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton biometricButton;

  @NonNull
  public final TextView biometricDivider;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView forgotPasswordLink;

  @NonNull
  public final TextView loginBadge;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialCardView loginCard;

  @NonNull
  public final LinearLayout loginForm;

  @NonNull
  public final LinearLayout loginHeader;

  @NonNull
  public final TextView loginHeaderSubtitle;

  @NonNull
  public final ImageView loginLogo;

  @NonNull
  public final CircularProgressIndicator loginProgress;

  @NonNull
  public final TabLayout loginTabs;

  @NonNull
  public final TextView loginVersion;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextView registerLink;

  /**
   * Reachable only through bind, which guarantees that none of the twenty arguments is null. The
   * order of parameters matches the order of the fields, and the call in bind must keep to it.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton biometricButton, @NonNull TextView biometricDivider,
      @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailInputLayout,
      @NonNull TextView errorText, @NonNull TextView forgotPasswordLink,
      @NonNull TextView loginBadge, @NonNull MaterialButton loginButton,
      @NonNull MaterialCardView loginCard, @NonNull LinearLayout loginForm,
      @NonNull LinearLayout loginHeader, @NonNull TextView loginHeaderSubtitle,
      @NonNull ImageView loginLogo, @NonNull CircularProgressIndicator loginProgress,
      @NonNull TabLayout loginTabs, @NonNull TextView loginVersion,
      @NonNull TextInputEditText passwordInput, @NonNull TextInputLayout passwordInputLayout,
      @NonNull TextView registerLink) {
    this.rootView = rootView;
    this.biometricButton = biometricButton;
    this.biometricDivider = biometricDivider;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.errorText = errorText;
    this.forgotPasswordLink = forgotPasswordLink;
    this.loginBadge = loginBadge;
    this.loginButton = loginButton;
    this.loginCard = loginCard;
    this.loginForm = loginForm;
    this.loginHeader = loginHeader;
    this.loginHeaderSubtitle = loginHeaderSubtitle;
    this.loginLogo = loginLogo;
    this.loginProgress = loginProgress;
    this.loginTabs = loginTabs;
    this.loginVersion = loginVersion;
    this.passwordInput = passwordInput;
    this.passwordInputLayout = passwordInputLayout;
    this.registerLink = registerLink;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false. The
    // root is returned detached, ready for setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // LayoutInflater is always told not to attach. Given a parent, it still builds the root's
    // layout params from it, and it returns the root rather than the parent. That return value is
    // what bind needs.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // attachToParent true with a null parent ends in a NullPointerException from addView. Callers
    // must pass a parent whenever they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in a fixed order, from biometricButton to registerLink, and keeps the last
   * attempted id in id. A break therefore reports that view. For instance, a tree with every view
   * except loginTabs gets through fourteen lookups and throws naming loginTabs.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id assignment precedes its lookup. Moving it after the null check would make the
      // exception name the previous, present view.
      id = R.id.biometricButton;
      // The generic findChildViewById returns the type of the receiving variable, with an
      // unchecked cast. A view with this id but of another class fails with a ClassCastException
      // rather than a null.
      MaterialButton biometricButton = ViewBindings.findChildViewById(rootView, id);
      if (biometricButton == null) {
        break missingId;
      }

      id = R.id.biometricDivider;
      TextView biometricDivider = ViewBindings.findChildViewById(rootView, id);
      if (biometricDivider == null) {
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

      id = R.id.forgotPasswordLink;
      TextView forgotPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordLink == null) {
        break missingId;
      }

      id = R.id.loginBadge;
      TextView loginBadge = ViewBindings.findChildViewById(rootView, id);
      if (loginBadge == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginCard;
      MaterialCardView loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.loginForm;
      LinearLayout loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.loginHeader;
      LinearLayout loginHeader = ViewBindings.findChildViewById(rootView, id);
      if (loginHeader == null) {
        break missingId;
      }

      id = R.id.loginHeaderSubtitle;
      TextView loginHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (loginHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.loginLogo;
      ImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
      if (loginLogo == null) {
        break missingId;
      }

      id = R.id.loginProgress;
      CircularProgressIndicator loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.loginTabs;
      TabLayout loginTabs = ViewBindings.findChildViewById(rootView, id);
      if (loginTabs == null) {
        break missingId;
      }

      id = R.id.loginVersion;
      TextView loginVersion = ViewBindings.findChildViewById(rootView, id);
      if (loginVersion == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.registerLink;
      TextView registerLink = ViewBindings.findChildViewById(rootView, id);
      if (registerLink == null) {
        break missingId;
      }

      // Every lookup has passed by here. The root is cast to FrameLayout, which holds only if the
      // layout's top element is one.
      return new ActivityLoginBinding((FrameLayout) rootView, biometricButton, biometricDivider,
          emailInput, emailInputLayout, errorText, forgotPasswordLink, loginBadge, loginButton,
          loginCard, loginForm, loginHeader, loginHeaderSubtitle, loginLogo, loginProgress,
          loginTabs, loginVersion, passwordInput, passwordInputLayout, registerLink);
    }
    // Resolves id to its package:type/name resource name for a readable message. An id outside
    // these resources would make getResourceName itself throw.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here at bind time keeps a layout without one of these ids from producing a binding
    // whose fields would be null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
