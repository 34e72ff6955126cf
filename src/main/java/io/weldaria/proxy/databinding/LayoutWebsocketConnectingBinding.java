/*
 * Wraps the views of the websocket-connecting layout so callers reach its guideline, the IP
 * address and port cards and their text views through typed fields instead of repeated lookups.
 * Both inflate overloads end in bind, which resolves every child by ID and hands the results to
 * the private constructor. getRoot returns the ConstraintLayout that was inflated or bound.
 * Binding a view tree that lacks any of the eight IDs throws rather than producing a partly filled
 * binding.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import io.weldaria.proxy.R;

public final class LayoutWebsocketConnectingBinding implements ViewBinding {
  /**
   * Kept private so callers reach the root only through getRoot, which returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final MaterialCardView ipAddressCard;

  @NonNull
  public final TextView ipAddressTitle;

  @NonNull
  public final TextView ipAddressValue;

  @NonNull
  public final TextView port;

  @NonNull
  public final MaterialCardView portCard;

  @NonNull
  public final TextView portValue;

  @NonNull
  public final TextView websocketDescriptionText;

  /**
   * Only bind calls this constructor, after every lookup has succeeded, so no field of a binding a
   * caller receives is ever null.
   */
  private LayoutWebsocketConnectingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull MaterialCardView ipAddressCard,
      @NonNull TextView ipAddressTitle, @NonNull TextView ipAddressValue, @NonNull TextView port,
      @NonNull MaterialCardView portCard, @NonNull TextView portValue,
      @NonNull TextView websocketDescriptionText) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.ipAddressCard = ipAddressCard;
    this.ipAddressTitle = ipAddressTitle;
    this.ipAddressValue = ipAddressValue;
    this.port = port;
    this.portCard = portCard;
    this.portValue = portValue;
    this.websocketDescriptionText = websocketDescriptionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebsocketConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives a detached root whose layout params come only from the layout
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebsocketConnectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false always returns the layout's own root rather than the parent, which is
    // what bind needs. The parent still supplies layout params. When attachToParent is true,
    // parent must be non-null so it can be attached by hand below.
    View root = inflater.inflate(R.layout.layout_websocket_connecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebsocketConnectingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this block straight to the exception code. Because id is set
    // before each lookup, after a break it holds the first missing view's ID. For example, if
    // port_card is absent, guideline through port have already been found and id equals
    // R.id.port_card.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.ip_address_card;
      MaterialCardView ipAddressCard = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressCard == null) {
        break missingId;
      }

      id = R.id.ip_address_title;
      TextView ipAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressTitle == null) {
        break missingId;
      }

      id = R.id.ip_address_value;
      TextView ipAddressValue = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressValue == null) {
        break missingId;
      }

      id = R.id.port;
      TextView port = ViewBindings.findChildViewById(rootView, id);
      if (port == null) {
        break missingId;
      }

      id = R.id.port_card;
      MaterialCardView portCard = ViewBindings.findChildViewById(rootView, id);
      if (portCard == null) {
        break missingId;
      }

      id = R.id.port_value;
      TextView portValue = ViewBindings.findChildViewById(rootView, id);
      if (portValue == null) {
        break missingId;
      }

      id = R.id.websocket_description_text;
      TextView websocketDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (websocketDescriptionText == null) {
        break missingId;
      }

      // The cast assumes the bound view is a ConstraintLayout; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new LayoutWebsocketConnectingBinding((ConstraintLayout) rootView, guideline,
          ipAddressCard, ipAddressTitle, ipAddressValue, port, portCard, portValue,
          websocketDescriptionText);
    }
    // getResourceName turns the numeric ID into its package:type/name form so the message names
    // the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
