/*
 * Binds one notification row: an icon inside a FrameLayout wrapper, title, message and time texts,
 * and an unread marker, all under a LinearLayout root. Each inflate call builds one row and passes
 * its root to bind, which resolves the six children by id into a new holder. When the
 * attachToParent flag is false, the row is left unattached to any parent. getRoot returns the
 * row's LinearLayout.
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

public final class ItemNativeNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notifIcon;

  @NonNull
  public final FrameLayout notifIconWrap;

  @NonNull
  public final TextView notifMessage;

  @NonNull
  public final TextView notifTime;

  @NonNull
  public final TextView notifTitle;

  /**
   * Typed only as View, so callers get just View members on the unread marker without a cast.
   */
  @NonNull
  public final View notifUnreadDot;

  private ItemNativeNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView notifIcon, @NonNull FrameLayout notifIconWrap,
      @NonNull TextView notifMessage, @NonNull TextView notifTime, @NonNull TextView notifTitle,
      @NonNull View notifUnreadDot) {
    this.rootView = rootView;
    this.notifIcon = notifIcon;
    this.notifIconWrap = notifIconWrap;
    this.notifMessage = notifMessage;
    this.notifTime = notifTime;
    this.notifTitle = notifTitle;
    this.notifUnreadDot = notifUnreadDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNativeNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNativeNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params without being attached to; when attachToParent is true it
    // must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_native_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNativeNotificationBinding bind(@NonNull View rootView) {
    int id;
    // The six lookups run in a fixed order, and each sets id first, so a break carries the id of
    // the first absent view to the error below.
    missingId: {
      id = R.id.notifIcon;
      ImageView notifIcon = ViewBindings.findChildViewById(rootView, id);
      if (notifIcon == null) {
        break missingId;
      }

      id = R.id.notifIconWrap;
      FrameLayout notifIconWrap = ViewBindings.findChildViewById(rootView, id);
      if (notifIconWrap == null) {
        break missingId;
      }

      id = R.id.notifMessage;
      TextView notifMessage = ViewBindings.findChildViewById(rootView, id);
      if (notifMessage == null) {
        break missingId;
      }

      id = R.id.notifTime;
      TextView notifTime = ViewBindings.findChildViewById(rootView, id);
      if (notifTime == null) {
        break missingId;
      }

      id = R.id.notifTitle;
      TextView notifTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifTitle == null) {
        break missingId;
      }

      id = R.id.notifUnreadDot;
      // Assigning to View accepts any view class under this id, unlike the typed lookups above.
      View notifUnreadDot = ViewBindings.findChildViewById(rootView, id);
      if (notifUnreadDot == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, once all six children
      // were found.
      return new ItemNativeNotificationBinding((LinearLayout) rootView, notifIcon, notifIconWrap,
          notifMessage, notifTime, notifTitle, notifUnreadDot);
    }
    // Only reachable by a break; the id's resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
