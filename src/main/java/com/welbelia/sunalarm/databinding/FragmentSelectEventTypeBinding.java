/*
 * Binds fragment_select_event_type, a ConstraintLayout root that holds a RecyclerView for event
 * types and an included overlay. The overlay is wrapped in its own FreeVersionOverlayBinding. bind
 * finds the overlay's root and hands it to FreeVersionOverlayBinding.bind, then finds the
 * RecyclerView; inflate only creates the layout and calls bind. A missing ID at this level throws
 * a NullPointerException that names it.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class FragmentSelectEventTypeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding; its getRoot is the view found under free_version_overlay_content, and the
   * overlay's buttons and text are reached through it.
   */
  @NonNull
  public final FreeVersionOverlayBinding freeVersionOverlayContent;

  @NonNull
  public final RecyclerView recyclerViewEventTypes;

  private FragmentSelectEventTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FreeVersionOverlayBinding freeVersionOverlayContent,
      @NonNull RecyclerView recyclerViewEventTypes) {
    this.rootView = rootView;
    this.freeVersionOverlayContent = freeVersionOverlayContent;
    this.recyclerViewEventTypes = recyclerViewEventTypes;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectEventTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectEventTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; a true attachToParent requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fragment_select_event_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectEventTypeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.free_version_overlay_content;
      View freeVersionOverlayContent = ViewBindings.findChildViewById(rootView, id);
      if (freeVersionOverlayContent == null) {
        break missingId;
      }
      // FreeVersionOverlayBinding.bind casts this view to LinearLayout and checks app_limit,
      // cancelButton and upgradeButton. A missing child there throws with that child's name before
      // recycler_view_event_types is looked up.
      FreeVersionOverlayBinding binding_freeVersionOverlayContent = FreeVersionOverlayBinding.bind(freeVersionOverlayContent);

      id = R.id.recycler_view_event_types;
      RecyclerView recyclerViewEventTypes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewEventTypes == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast runs only after both lookups succeed.
      return new FragmentSelectEventTypeBinding((ConstraintLayout) rootView,
          binding_freeVersionOverlayContent, recyclerViewEventTypes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
