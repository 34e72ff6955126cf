/*
 * Wraps the layout_weldaria_footer layout. The inflate overloads inflate it and pass the root to
 * bind, which resolves four required text views in order and throws, naming the first missing id,
 * if any is absent. Once all lookups succeed, the root is stored and returned by getRoot.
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
 * Binding for layout_weldaria_footer. Four child text views are required, and the root is exposed
 * both as the root and as weldariaFooterLayout.
 */
public final class LayoutWeldariaFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView installType;

  @NonNull
  public final TextView weldaria;

  /**
   * Holds the same object as rootView, so changes through either field affect the one view.
   */
  @NonNull
  public final ConstraintLayout weldariaFooterLayout;

  @NonNull
  public final TextView poweredBy;

  @NonNull
  public final TextView version;

  private LayoutWeldariaFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView installType, @NonNull TextView weldaria,
      @NonNull ConstraintLayout weldariaFooterLayout, @NonNull TextView poweredBy,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.installType = installType;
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
  public static LayoutWeldariaFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWeldariaFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_weldaria_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWeldariaFooterBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the missing view. For example, if
    // install_type is found but weldaria is not, the message names weldaria.
    missingId: {
      id = R.id.install_type;
      TextView installType = ViewBindings.findChildViewById(rootView, id);
      if (installType == null) {
        break missingId;
      }

      id = R.id.weldaria;
      TextView weldaria = ViewBindings.findChildViewById(rootView, id);
      if (weldaria == null) {
        break missingId;
      }

      // Taken from the root by cast rather than by lookup, so it cannot fail as missing and leaves
      // id unchanged. A root that is not a ConstraintLayout throws ClassCastException here
      // instead.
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

      return new LayoutWeldariaFooterBinding((ConstraintLayout) rootView, installType, weldaria,
          weldariaFooterLayout, poweredBy, version);
    }
    // Only reachable via break, so id here is always one of the four looked-up ids, never the
    // root's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
