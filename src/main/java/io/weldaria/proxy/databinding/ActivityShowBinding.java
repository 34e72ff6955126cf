/*
 * Wraps the activity_show layout so callers reach its views through typed fields instead of
 * repeated lookups. Either inflate overload builds the view tree and hands it to bind, which finds
 * each child by ID and checks the required ones before building the immutable holder. bind can
 * also be called directly on a tree that was inflated elsewhere.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

public final class ActivityShowBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * This is the only field that may be null, because bind does not check main_layout; a tree
   * without it still binds, so check this field before use.
   */
  @Nullable
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView weldaria;

  @NonNull
  public final ConstraintLayout weldariaFooterLayout;

  @NonNull
  public final TextView poweredBy;

  @NonNull
  public final TextView version;

  private ActivityShowBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull FragmentContainerView fragmentContainer,
      @Nullable LinearLayout mainLayout, @NonNull TextView weldaria,
      @NonNull ConstraintLayout weldariaFooterLayout, @NonNull TextView poweredBy,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.fragmentContainer = fragmentContainer;
    this.mainLayout = mainLayout;
    this.weldaria = weldaria;
    this.weldariaFooterLayout = weldariaFooterLayout;
    this.poweredBy = poweredBy;
    this.version = version;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from it
    // while attaching is left to the next step. That step needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the first view that was not found;
    // e.g. if weldaria is absent, id is R.id.weldaria and the footer, powered_by and version
    // lookups never run.
    int id;
    missingId: {
      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // This lookup has no null check, to match the @Nullable field.
      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.weldaria;
      TextView weldaria = ViewBindings.findChildViewById(rootView, id);
      if (weldaria == null) {
        break missingId;
      }

      id = R.id.weldaria_footer_layout;
      ConstraintLayout weldariaFooterLayout = ViewBindings.findChildViewById(rootView, id);
      if (weldariaFooterLayout == null) {
        break missingId;
      }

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

      // The cast assumes the root itself is a CoordinatorLayout; any other root type throws
      // ClassCastException even if every child was found.
      return new ActivityShowBinding((CoordinatorLayout) rootView, bottomContainer,
          fragmentContainer, mainLayout, weldaria, weldariaFooterLayout, poweredBy, version);
    }
    // This line is reached only through a break; getResourceName turns the numeric ID into its
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
