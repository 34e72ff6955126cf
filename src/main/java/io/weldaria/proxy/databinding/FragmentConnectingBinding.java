/*
 * Binds the views of the fragment_connecting layout to typed fields, two of which hold bindings of
 * included layouts: LayoutErrorBinding and LayoutWebsocketConnectingBinding. inflate builds the
 * tree from the layout resource, may add it to a parent, and passes its root to bind. bind looks
 * up twelve ids in a fixed order and binds each included layout as soon as its root view is found.
 * It builds the binding only after all twelve lookups succeed. The first id with no view stops the
 * lookups and is named in a NullPointerException.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

/**
 * Holds typed references to the views of R.layout.fragment_connecting. errorDialog and
 * websocketLayout hold bindings of included layouts rather than plain views.
 */
public final class FragmentConnectingBinding implements ViewBinding {
  /**
   * Private root, reachable only through getRoot; the cast in bind makes it a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cancelBtn;

  @NonNull
  public final LayoutErrorBinding errorDialog;

  /**
   * Looked up by its own id, error_dialog_layout, which differs from error_dialog, the id whose
   * view backs errorDialog.
   */
  @NonNull
  public final LinearLayoutCompat errorDialogLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LayoutWebsocketConnectingBinding websocketLayout;

  @NonNull
  public final LinearLayout setupLayout;

  @NonNull
  public final AppCompatButton setupBtn;

  @NonNull
  public final TextView setupInfoTextview;

  /**
   * Only found by id here; bind sets neither an adapter nor a layout manager on it.
   */
  @NonNull
  public final RecyclerView rvConnectedClients;

  @NonNull
  public final LinearLayout currentSessionLayout;

  @NonNull
  public final TextView sessionIdTextview;

  @NonNull
  public final AppCompatButton clearSessionBtn;

  /**
   * Called only from bind, once all twelve lookups and both included bindings have succeeded, so
   * every argument is non-null.
   */
  private FragmentConnectingBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cancelBtn, @NonNull LayoutErrorBinding errorDialog,
      @NonNull LinearLayoutCompat errorDialogLayout, @NonNull ProgressBar progressBar,
      @NonNull LayoutWebsocketConnectingBinding websocketLayout, @NonNull LinearLayout setupLayout,
      @NonNull AppCompatButton setupBtn, @NonNull TextView setupInfoTextview,
      @NonNull RecyclerView rvConnectedClients, @NonNull LinearLayout currentSessionLayout,
      @NonNull TextView sessionIdTextview, @NonNull AppCompatButton clearSessionBtn) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.errorDialog = errorDialog;
    this.errorDialogLayout = errorDialogLayout;
    this.progressBar = progressBar;
    this.websocketLayout = websocketLayout;
    this.setupLayout = setupLayout;
    this.setupBtn = setupBtn;
    this.setupInfoTextview = setupInfoTextview;
    this.rvConnectedClients = rvConnectedClients;
    this.currentSessionLayout = currentSessionLayout;
    this.sessionIdTextview = sessionIdTextview;
    this.clearSessionBtn = clearSessionBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root stays detached and gets no LayoutParams
    // generated by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the layout root is returned for bind. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_connecting, parent, false);
    // Attaching happens before bind, so a missing view throws after the root is already inside
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConnectingBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the failing id survives the break and reaches
    // getResourceName below.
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

      // The included layout is bound first, so any exception from LayoutErrorBinding.bind surfaces
      // before this lookup runs.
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

      id = R.id.setup_layout;
      LinearLayout setupLayout = ViewBindings.findChildViewById(rootView, id);
      if (setupLayout == null) {
        break missingId;
      }

      id = R.id.setup_btn;
      AppCompatButton setupBtn = ViewBindings.findChildViewById(rootView, id);
      if (setupBtn == null) {
        break missingId;
      }

      id = R.id.setup_info_textview;
      TextView setupInfoTextview = ViewBindings.findChildViewById(rootView, id);
      if (setupInfoTextview == null) {
        break missingId;
      }

      // The lookup order decides which id is reported. If setup_btn and rv_connected_clients are
      // both absent, only setup_btn is named, because its break skips every later lookup.
      id = R.id.rv_connected_clients;
      RecyclerView rvConnectedClients = ViewBindings.findChildViewById(rootView, id);
      if (rvConnectedClients == null) {
        break missingId;
      }

      id = R.id.current_session_layout;
      LinearLayout currentSessionLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentSessionLayout == null) {
        break missingId;
      }

      id = R.id.session_id_textview;
      TextView sessionIdTextview = ViewBindings.findChildViewById(rootView, id);
      if (sessionIdTextview == null) {
        break missingId;
      }

      id = R.id.clear_session_btn;
      AppCompatButton clearSessionBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearSessionBtn == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new FragmentConnectingBinding((LinearLayout) rootView, cancelBtn, errorDialogBinding,
          errorDialogLayout, progressBar, websocketLayoutBinding, setupLayout, setupBtn,
          setupInfoTextview, rvConnectedClients, currentSessionLayout, sessionIdTextview,
          clearSessionBtn);
    }
    // Example: if every view up to progress_bar is present but websocket_layout is not, id still
    // holds R.id.websocket_layout, and the message ends with id/websocket_layout. Exceptions from
    // the included bindings never reach this line, because they are thrown rather than left
    // through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
