/*
 * Inflates or wraps R.layout.activity_install_plugin and looks up each view by id, in order, under
 * a labelled block. The first required view found missing aborts binding with a
 * NullPointerException naming that id's resource.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

/**
 * Holds typed references to the views of R.layout.activity_install_plugin. mainLayout may be
 * absent from the layout, so it alone is nullable; weldariaFooterLayout binds an included layout.
 */
public final class ActivityInstallPluginBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout activityContainer;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @Nullable
  public final LinearLayout mainLayout;

  @NonNull
  public final LayoutWeldariaFooterBinding weldariaFooterLayout;

  /**
   * Private, so instances come only from bind.
   */
  private ActivityInstallPluginBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout activityContainer, @NonNull FragmentContainerView fragmentContainer,
      @Nullable LinearLayout mainLayout, @NonNull LayoutWeldariaFooterBinding weldariaFooterLayout) {
    this.rootView = rootView;
    this.activityContainer = activityContainer;
    this.fragmentContainer = fragmentContainer;
    this.mainLayout = mainLayout;
    this.weldariaFooterLayout = weldariaFooterLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInstallPluginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInstallPluginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent but never attaches through the inflater; attaching is a separate
    // addView. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_install_plugin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInstallPluginBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return with id still holding the lookup that failed, so the error
    // names the first missing view.
    missingId: {
      id = R.id.activity_container;
      LinearLayout activityContainer = ViewBindings.findChildViewById(rootView, id);
      if (activityContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.main_layout;
      // Not checked, so a layout without main_layout still binds with null here.
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.weldaria_footer_layout;
      View weldariaFooterLayout = ViewBindings.findChildViewById(rootView, id);
      if (weldariaFooterLayout == null) {
        break missingId;
      }
      // The footer gets its own binding, whose bind runs its own lookups on the included layout.
      LayoutWeldariaFooterBinding weldariaFooterLayoutBinding = LayoutWeldariaFooterBinding.bind(weldariaFooterLayout);

      // The root view must be a CoordinatorLayout, or this cast throws.
      return new ActivityInstallPluginBinding((CoordinatorLayout) rootView, activityContainer,
          fragmentContainer, mainLayout, weldariaFooterLayoutBinding);
    }
    // Reached only through a break, with id set to the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
