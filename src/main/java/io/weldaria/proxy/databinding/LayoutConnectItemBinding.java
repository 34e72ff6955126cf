/*
 * Wraps the layout_connect_item layout, exposing its six required child views and its LinearLayout
 * root as typed fields. The inflate overloads inflate the layout and delegate to bind, so every
 * instance passes through the same checks. bind searches the root's descendants in a fixed order
 * and builds the binding only when all six are present; otherwise it throws, naming the first
 * missing id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

public final class LayoutConnectItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clientStatusTextview;

  @NonNull
  public final ImageView connectImageView;

  @NonNull
  public final ConstraintLayout layoutContainer;

  @NonNull
  public final TextView osVersion;

  @NonNull
  public final TextView platform;

  @NonNull
  public final TextView textView;

  private LayoutConnectItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView clientStatusTextview, @NonNull ImageView connectImageView,
      @NonNull ConstraintLayout layoutContainer, @NonNull TextView osVersion,
      @NonNull TextView platform, @NonNull TextView textView) {
    // The private constructor only stores references, so bind is the only path that enforces the
    // NonNull contract on these fields.
    this.rootView = rootView;
    this.clientStatusTextview = clientStatusTextview;
    this.connectImageView = connectImageView;
    this.layoutContainer = layoutContainer;
    this.osVersion = osVersion;
    this.platform = platform;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConnectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConnectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is done separately below. With
    // attachToParent true, the parent must not be null.
    View root = inflater.inflate(R.layout.layout_connect_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConnectItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one failure exit. Each lookup assigns id first, so a break leaves id
    // on the view that was missing. For example, if client_status_textview and connect_imageView
    // resolve but layout_container does not, the exception names layout_container.
    missingId: {
      id = R.id.client_status_textview;
      TextView clientStatusTextview = ViewBindings.findChildViewById(rootView, id);
      if (clientStatusTextview == null) {
        break missingId;
      }

      id = R.id.connect_imageView;
      ImageView connectImageView = ViewBindings.findChildViewById(rootView, id);
      if (connectImageView == null) {
        break missingId;
      }

      id = R.id.layout_container;
      ConstraintLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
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

      // The layout's root must be a LinearLayout, because this cast throws ClassCastException
      // otherwise.
      return new LayoutConnectItemBinding((LinearLayout) rootView, clientStatusTextview,
          connectImageView, layoutContainer, osVersion, platform, textView);
    }
    // getResourceName gives the readable package:type/entry form of the id, so the message shows a
    // name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
