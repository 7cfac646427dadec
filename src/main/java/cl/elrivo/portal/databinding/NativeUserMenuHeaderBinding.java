/*
 * Binds the native_user_menu_header layout, whose root is a single TextView; bind does no child
 * lookup, and both rootView and nativeMenuHeaderName refer to that one view.
 */
package cl.elrivo.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cl.elrivo.portal.R;

public final class NativeUserMenuHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Alias of rootView under the layout's view name.
   */
  @NonNull
  public final TextView nativeMenuHeaderName;

  private NativeUserMenuHeaderBinding(@NonNull TextView rootView,
      @NonNull TextView nativeMenuHeaderName) {
    this.rootView = rootView;
    this.nativeMenuHeaderName = nativeMenuHeaderName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeUserMenuHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeUserMenuHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_user_menu_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeUserMenuHeaderBinding bind(@NonNull View rootView) {
    // With no lookups there is no id to report, so a null root fails with just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here.
    TextView nativeMenuHeaderName = (TextView) rootView;

    return new NativeUserMenuHeaderBinding((TextView) rootView, nativeMenuHeaderName);
  }
}
