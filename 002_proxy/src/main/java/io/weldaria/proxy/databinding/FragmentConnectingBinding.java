package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

/**
 * Holds typed references to the views of R.layout.fragment_connecting. errorDialog and
 * websocketLayout hold bindings of included layouts rather than plain views.
 */
public final class FragmentConnectingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cancelBtn;

  @NonNull
  public final LayoutErrorBinding errorDialog;

  @NonNull
  public final LinearLayoutCompat errorDialogLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LayoutWebsocketConnectingBinding websocketLayout;

  private FragmentConnectingBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cancelBtn, @NonNull LayoutErrorBinding errorDialog,
      @NonNull LinearLayoutCompat errorDialogLayout, @NonNull ProgressBar progressBar,
      @NonNull LayoutWebsocketConnectingBinding websocketLayout) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.errorDialog = errorDialog;
    this.errorDialogLayout = errorDialogLayout;
    this.progressBar = progressBar;
    this.websocketLayout = websocketLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the layout root is returned for bind. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_connecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConnectingBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break names the first missing view in this order.
    missingId: {
      id = R.id.cancel_btn;
      AppCompatButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.error_dialog;
      View errorDialog = ViewBindings.findChildViewById(rootView, id);
      if (errorDialog == null) {
        break missingId;
      }
      // Binding the included layout validates its own children. A child missing there throws from
      // LayoutErrorBinding.bind and names that child, not error_dialog.
      LayoutErrorBinding errorDialogBinding = LayoutErrorBinding.bind(errorDialog);

      id = R.id.error_dialog_layout;
      LinearLayoutCompat errorDialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorDialogLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.websocket_layout;
      View websocketLayout = ViewBindings.findChildViewById(rootView, id);
      if (websocketLayout == null) {
        break missingId;
      }
      // The included connecting layout is checked the same way, and its own bind reports its
      // missing children.
      LayoutWebsocketConnectingBinding websocketLayoutBinding = LayoutWebsocketConnectingBinding.bind(websocketLayout);

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new FragmentConnectingBinding((LinearLayout) rootView, cancelBtn, errorDialogBinding,
          errorDialogLayout, progressBar, websocketLayoutBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
