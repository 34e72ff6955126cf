/*
 * Exposes the footer layout's three text views and its root ConstraintLayout as typed fields.
 * inflate builds the footer layout and passes the result to bind. bind looks up each text view by
 * ID and throws, naming the ID, when one is absent. The private constructor only stores what bind
 * found.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

/**
 * Holds the footer layout's views. weldariaFooterLayout and the private root refer to the same
 * view.
 */
public final class LayoutWeldariaBottomFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView weldaria;

  /**
   * Public, so callers can reach the root as a field as well as through getRoot.
   */
  @NonNull
  public final ConstraintLayout weldariaFooterLayout;

  @NonNull
  public final TextView poweredBy;

  @NonNull
  public final TextView version;

  private LayoutWeldariaBottomFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView weldaria, @NonNull ConstraintLayout weldariaFooterLayout,
      @NonNull TextView poweredBy, @NonNull TextView version) {
    this.rootView = rootView;
    this.weldaria = weldaria;
    this.weldariaFooterLayout = weldariaFooterLayout;
    this.poweredBy = poweredBy;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWeldariaBottomFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWeldariaBottomFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the footer's own root for bind. Attachment is done by hand, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_weldaria_bottom_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWeldariaBottomFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so when a lookup fails and breaks out of this block, it
    // names the view that was not found.
    missingId: {
      id = R.id.weldaria;
      TextView weldaria = ViewBindings.findChildViewById(rootView, id);
      if (weldaria == null) {
        break missingId;
      }

      // Taken from rootView itself instead of being searched for, so it needs no null check and
      // never causes a break. A root that is not a ConstraintLayout throws ClassCastException
      // here.
      ConstraintLayout weldariaFooterLayout = (ConstraintLayout) rootView;

      id = R.id.powered_by;
      TextView poweredBy = ViewBindings.findChildViewById(rootView, id);
      if (poweredBy == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new LayoutWeldariaBottomFooterBinding((ConstraintLayout) rootView, weldaria,
          weldariaFooterLayout, poweredBy, version);
    }
    // The numeric ID is converted to its resource name so the exception message identifies the
    // missing text view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
