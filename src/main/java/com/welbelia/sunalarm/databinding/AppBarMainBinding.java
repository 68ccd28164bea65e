/*
 * Typed handles for the app_bar_main layout, whose root is a CoordinatorLayout, hold the floating
 * action button, the toolbar and two nested bindings for the included free-version overlay and
 * main content. inflate passes the new view to bind, and bind resolves fab, the overlay, the main
 * content and the toolbar in that order. A missing view stops binding and raises
 * NullPointerException with that view's resource name, so callers get either a full binding or an
 * exception.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelia.sunalarm.R;

public final class AppBarMainBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Binding of an included layout rather than a single view, so its own children are reachable
   * through it.
   */
  @NonNull
  public final FreeVersionOverlayBinding freeVersionOverlayContent;

  @NonNull
  public final ContentMainBinding mainContent;

  @NonNull
  public final Toolbar toolbar;

  private AppBarMainBinding(@NonNull CoordinatorLayout rootView, @NonNull FloatingActionButton fab,
      @NonNull FreeVersionOverlayBinding freeVersionOverlayContent,
      @NonNull ContentMainBinding mainContent, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fab = fab;
    this.freeVersionOverlayContent = freeVersionOverlayContent;
    this.mainContent = mainContent;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; addView attaches the view later when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.app_bar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that a break leaves it on the view that was not found.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.free_version_overlay_content;
      // Looked up as a plain View and then bound by FreeVersionOverlayBinding, which applies its
      // own required-view checks.
      View freeVersionOverlayContent = ViewBindings.findChildViewById(rootView, id);
      if (freeVersionOverlayContent == null) {
        break missingId;
      }
      FreeVersionOverlayBinding binding_freeVersionOverlayContent = FreeVersionOverlayBinding.bind(freeVersionOverlayContent);

      id = R.id.main_content;
      View mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }
      // ContentMainBinding.bind can throw for a view missing inside the main content before the
      // toolbar is checked.
      ContentMainBinding binding_mainContent = ContentMainBinding.bind(mainContent);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast means the root of app_bar_main must be a CoordinatorLayout.
      return new AppBarMainBinding((CoordinatorLayout) rootView, fab,
          binding_freeVersionOverlayContent, binding_mainContent, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
