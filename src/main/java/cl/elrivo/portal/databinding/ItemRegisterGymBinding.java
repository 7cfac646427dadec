/*
 * Binds a gym row whose root is a MaterialCardView holding a logo image and a name text. Inflating
 * builds the card and passes it to bind, which finds both children by id and builds the holder.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cl.elrivo.portal.R;

import com.google.android.material.card.MaterialCardView;

public final class ItemRegisterGymBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout-rooted bindings, getRoot here returns the card itself.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView gymLogo;

  @NonNull
  public final TextView gymName;

  private ItemRegisterGymBinding(@NonNull MaterialCardView rootView, @NonNull ImageView gymLogo,
      @NonNull TextView gymName) {
    this.rootView = rootView;
    this.gymLogo = gymLogo;
    this.gymName = gymName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRegisterGymBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRegisterGymBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attaching needs a non-null parent, since addView is
    // called on it.
    View root = inflater.inflate(R.layout.item_register_gym, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRegisterGymBinding bind(@NonNull View rootView) {
    int id;
    // The logo is checked before the name; id keeps the id of whichever lookup failed first.
    missingId: {
      id = R.id.gymLogo;
      ImageView gymLogo = ViewBindings.findChildViewById(rootView, id);
      if (gymLogo == null) {
        break missingId;
      }

      id = R.id.gymName;
      TextView gymName = ViewBindings.findChildViewById(rootView, id);
      if (gymName == null) {
        break missingId;
      }

      // The cast requires a MaterialCardView root, else ClassCastException.
      return new ItemRegisterGymBinding((MaterialCardView) rootView, gymLogo, gymName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
