/*
 * Binds the fragment_start_connection layout, whose only required view is the connect button.
 * inflate creates the tree and passes it to bind, which finds the button by ID and wraps it
 * together with the root.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

public final class FragmentStartConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton connectBtn;

  private FragmentStartConnectionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton connectBtn) {
    this.rootView = rootView;
    this.connectBtn = connectBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching is done below and needs a
    // non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_start_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartConnectionBinding bind(@NonNull View rootView) {
    // With a single lookup there is no need for a labeled block; a missing button throws at once,
    // with the ID's resource name in the message.
    int id = R.id.connect_btn;
    AppCompatButton connectBtn = ViewBindings.findChildViewById(rootView, id);
    if (connectBtn == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentStartConnectionBinding((LinearLayout) rootView, connectBtn);
  }
}
