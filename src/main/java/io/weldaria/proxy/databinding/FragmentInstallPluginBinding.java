/*
 * Inflates or wraps R.layout.fragment_install_plugin and finds each of its eight views by id in a
 * fixed order under a labelled block. Every view here is required: the first missing one stops
 * binding with a NullPointerException naming that id's resource. The two included layouts are
 * found as plain views and then wrapped in their own bindings.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import io.weldaria.proxy.R;

/**
 * Holds typed references to the views of R.layout.fragment_install_plugin. pluginStateLayout and
 * layoutErrorDialog bind included layouts.
 */
public final class FragmentInstallPluginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton actionBtn;

  @NonNull
  public final AppCompatButton cancelButtonBtn;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final LinearLayoutCompat errorDialogLayout;

  @NonNull
  public final LayoutExpandedErrorDialogBinding layoutErrorDialog;

  @NonNull
  public final TextView message;

  @NonNull
  public final LayoutInstallStateBinding pluginStateLayout;

  @NonNull
  public final TextView titleTextview;

  /**
   * Private; bind is the only way to build one, after every view has been found.
   */
  private FragmentInstallPluginBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton actionBtn, @NonNull AppCompatButton cancelButtonBtn,
      @NonNull MaterialCardView cardView, @NonNull LinearLayoutCompat errorDialogLayout,
      @NonNull LayoutExpandedErrorDialogBinding layoutErrorDialog, @NonNull TextView message,
      @NonNull LayoutInstallStateBinding pluginStateLayout, @NonNull TextView titleTextview) {
    this.rootView = rootView;
    this.actionBtn = actionBtn;
    this.cancelButtonBtn = cancelButtonBtn;
    this.cardView = cardView;
    this.errorDialogLayout = errorDialogLayout;
    this.layoutErrorDialog = layoutErrorDialog;
    this.message = message;
    this.pluginStateLayout = pluginStateLayout;
    this.titleTextview = titleTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstallPluginBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstallPluginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and attaching is done by addView. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_install_plugin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstallPluginBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break, it names the view that was missing. For
    // example, if cancel_button_btn is absent, the error names it and message is never looked up.
    missingId: {
      id = R.id.action_btn;
      AppCompatButton actionBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionBtn == null) {
        break missingId;
      }

      id = R.id.cancel_button_btn;
      AppCompatButton cancelButtonBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelButtonBtn == null) {
        break missingId;
      }

      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.error_dialog_layout;
      LinearLayoutCompat errorDialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorDialogLayout == null) {
        break missingId;
      }

      id = R.id.layout_error_dialog;
      // The included layout is first checked for presence, then bound through its own binding
      // class.
      View layoutErrorDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutErrorDialog == null) {
        break missingId;
      }
      // That binding's bind runs the checks for the included layout's own views.
      LayoutExpandedErrorDialogBinding layoutErrorDialogBinding = LayoutExpandedErrorDialogBinding.bind(layoutErrorDialog);

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.plugin_state_layout;
      View pluginStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (pluginStateLayout == null) {
        break missingId;
      }
      // Same pattern as the error dialog: found as a plain View, then wrapped.
      LayoutInstallStateBinding pluginStateLayoutBinding = LayoutInstallStateBinding.bind(pluginStateLayout);

      id = R.id.title_textview;
      TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new FragmentInstallPluginBinding((LinearLayout) rootView, actionBtn, cancelButtonBtn,
          cardView, errorDialogLayout, layoutErrorDialogBinding, message, pluginStateLayoutBinding,
          titleTextview);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
