/*
 * Binds the "more" bottom sheet, whose LinearLayout root holds six cards that all share the
 * PortalMoreCardItemBinding layout. Inflating builds the tree and hands its root to bind. For each
 * card, bind finds the card's root view by id and at once wraps it in its own
 * PortalMoreCardItemBinding. The sheet's holder keeps those six nested holders rather than raw
 * views, so callers reach a card's inner views through fields such as morePay. getRoot returns the
 * outer LinearLayout. Nothing is built unless all six lookups succeed.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

public final class BottomSheetPortalMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PortalMoreCardItemBinding moreFamily;

  @NonNull
  public final PortalMoreCardItemBinding moreMembership;

  @NonNull
  public final PortalMoreCardItemBinding moreNutrition;

  @NonNull
  public final PortalMoreCardItemBinding morePay;

  @NonNull
  public final PortalMoreCardItemBinding morePayments;

  @NonNull
  public final PortalMoreCardItemBinding moreProgress;

  private BottomSheetPortalMoreBinding(@NonNull LinearLayout rootView,
      @NonNull PortalMoreCardItemBinding moreFamily,
      @NonNull PortalMoreCardItemBinding moreMembership,
      @NonNull PortalMoreCardItemBinding moreNutrition,
      @NonNull PortalMoreCardItemBinding morePay,
      @NonNull PortalMoreCardItemBinding morePayments,
      @NonNull PortalMoreCardItemBinding moreProgress) {
    this.rootView = rootView;
    this.moreFamily = moreFamily;
    this.moreMembership = moreMembership;
    this.moreNutrition = moreNutrition;
    this.morePay = morePay;
    this.morePayments = morePayments;
    this.moreProgress = moreProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPortalMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetPortalMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout params here; attaching happens below, and
    // attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.bottom_sheet_portal_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPortalMoreBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so when a lookup comes back null and breaks out, the
    // exception below reports that exact card id; cards are checked from moreFamily to
    // moreProgress.
    missingId: {
      id = R.id.moreFamily;
      // The lookup is typed as plain View because each card is handed whole to the nested bind,
      // not used directly.
      View moreFamily = ViewBindings.findChildViewById(rootView, id);
      if (moreFamily == null) {
        break missingId;
      }
      // The nested holder is made right after its card is found and before the next id is checked,
      // so earlier cards are already bound when a later one is missing.
      PortalMoreCardItemBinding binding_moreFamily = PortalMoreCardItemBinding.bind(moreFamily);

      id = R.id.moreMembership;
      View moreMembership = ViewBindings.findChildViewById(rootView, id);
      if (moreMembership == null) {
        break missingId;
      }
      PortalMoreCardItemBinding binding_moreMembership = PortalMoreCardItemBinding.bind(moreMembership);

      id = R.id.moreNutrition;
      View moreNutrition = ViewBindings.findChildViewById(rootView, id);
      if (moreNutrition == null) {
        break missingId;
      }
      PortalMoreCardItemBinding binding_moreNutrition = PortalMoreCardItemBinding.bind(moreNutrition);

      id = R.id.morePay;
      View morePay = ViewBindings.findChildViewById(rootView, id);
      if (morePay == null) {
        break missingId;
      }
      PortalMoreCardItemBinding binding_morePay = PortalMoreCardItemBinding.bind(morePay);

      id = R.id.morePayments;
      View morePayments = ViewBindings.findChildViewById(rootView, id);
      if (morePayments == null) {
        break missingId;
      }
      PortalMoreCardItemBinding binding_morePayments = PortalMoreCardItemBinding.bind(morePayments);

      id = R.id.moreProgress;
      View moreProgress = ViewBindings.findChildViewById(rootView, id);
      if (moreProgress == null) {
        break missingId;
      }
      PortalMoreCardItemBinding binding_moreProgress = PortalMoreCardItemBinding.bind(moreProgress);

      // Casting last means a non-LinearLayout root fails with ClassCastException only after every
      // card was found and bound.
      return new BottomSheetPortalMoreBinding((LinearLayout) rootView, binding_moreFamily,
          binding_moreMembership, binding_moreNutrition, binding_morePay, binding_morePayments,
          binding_moreProgress);
    }
    // Only a break reaches this point; the resource name makes the NullPointerException message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
