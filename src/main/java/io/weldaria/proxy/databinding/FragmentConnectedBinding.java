/*
 * Binds the views of the fragment_connected layout to typed fields. inflate builds the view tree
 * from the layout resource, may add it to a parent, and passes its root to bind. bind looks up
 * each required child by id in a fixed order and turns the included websocket_layout view into a
 * LayoutWebsocketConnectingBinding. It calls the private constructor only after every lookup
 * succeeds, so a returned binding has every field set. The first id that finds no view ends the
 * lookups and is named in a NullPointerException.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

/**
 * Holds typed references to the views of R.layout.fragment_connected. All six child views are
 * required, so every field is non-null after bind.
 */
public final class FragmentConnectedBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and handed out only through getRoot; the cast in bind
   * is what makes it a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceUser;

  @NonNull
  public final AppCompatButton forgetDeviceBtn;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView osVersion;

  @NonNull
  public final TextView platform;

  @NonNull
  public final TextView textView;

  @NonNull
  public final AppCompatButton shutDownBtn;

  /**
   * Holds the binding that bind builds from the websocket_layout view, not that view itself.
   */
  @NonNull
  public final LayoutWebsocketConnectingBinding websocketLayout;

  /**
   * Only bind calls this, and only after every lookup has found its view, so no argument arrives
   * null.
   */
  private FragmentConnectedBinding(@NonNull LinearLayout rootView, @NonNull TextView deviceUser,
      @NonNull AppCompatButton forgetDeviceBtn, @NonNull ImageView imageView,
      @NonNull TextView osVersion, @NonNull TextView platform, @NonNull TextView textView,
      @NonNull AppCompatButton shutDownBtn,
      @NonNull LayoutWebsocketConnectingBinding websocketLayout) {
    this.rootView = rootView;
    this.deviceUser = deviceUser;
    this.forgetDeviceBtn = forgetDeviceBtn;
    this.imageView = imageView;
    this.osVersion = osVersion;
    this.platform = platform;
    this.textView = textView;
    this.shutDownBtn = shutDownBtn;
    this.websocketLayout = websocketLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is neither added to a container nor
    // given LayoutParams generated by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the layout root is returned for bind, not parent. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_connected, parent, false);
    // The root is added before bind runs, so if bind then throws, the root stays attached to
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConnectedBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the id of the failed lookup is still in scope for the
    // message after the block.
    int id;
    // id always holds the lookup in progress, so the exception names the first absent view in this
    // order.
    missingId: {
      id = R.id.device_user;
      TextView deviceUser = ViewBindings.findChildViewById(rootView, id);
      if (deviceUser == null) {
        break missingId;
      }

      id = R.id.forget_device_btn;
      AppCompatButton forgetDeviceBtn = ViewBindings.findChildViewById(rootView, id);
      if (forgetDeviceBtn == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.os_version;
      TextView osVersion = ViewBindings.findChildViewById(rootView, id);
      if (osVersion == null) {
        break missingId;
      }

      id = R.id.platform;
      TextView platform = ViewBindings.findChildViewById(rootView, id);
      if (platform == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.shut_down_btn;
      AppCompatButton shutDownBtn = ViewBindings.findChildViewById(rootView, id);
      if (shutDownBtn == null) {
        break missingId;
      }

      id = R.id.websocket_layout;
      View websocketLayout = ViewBindings.findChildViewById(rootView, id);
      if (websocketLayout == null) {
        break missingId;
      }
      // Reached only once websocket_layout has been found; the view goes to
      // LayoutWebsocketConnectingBinding.bind, and the field stores the resulting binding.
      LayoutWebsocketConnectingBinding websocketLayoutBinding = LayoutWebsocketConnectingBinding.bind(websocketLayout);

      // This fails with ClassCastException if the layout root is not a LinearLayout.
      return new FragmentConnectedBinding((LinearLayout) rootView, deviceUser, forgetDeviceBtn,
          imageView, osVersion, platform, textView, shutDownBtn, websocketLayoutBinding);
    }
    // getResourceName turns the numeric id into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if device_user and forget_device_btn are found but imageView is not, the break
    // leaves id at R.id.imageView, and the message ends with id/imageView. Callers get a
    // NullPointerException here, not a dedicated binding error type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
