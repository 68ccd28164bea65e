/*
 * Binds the fragment_map layout: a search ImageView, a TextView for the selected location and a
 * RelativeLayout map container inside a LinearLayout root, which is also exposed as mapFragment.
 * inflate builds the tree and delegates to bind. bind checks address_search, selected_location and
 * theMap in that order and throws a NullPointerException naming the first one that is missing.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class FragmentMapBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addressSearch;

  /**
   * The same object as getRoot; it is set by casting the root, not by looking up an ID.
   */
  @NonNull
  public final LinearLayout mapFragment;

  @NonNull
  public final TextView selectedLocation;

  /**
   * Typed as RelativeLayout; a view of another type under theMap fails with ClassCastException on
   * assignment in bind.
   */
  @NonNull
  public final RelativeLayout theMap;

  private FragmentMapBinding(@NonNull LinearLayout rootView, @NonNull ImageView addressSearch,
      @NonNull LinearLayout mapFragment, @NonNull TextView selectedLocation,
      @NonNull RelativeLayout theMap) {
    this.rootView = rootView;
    this.addressSearch = addressSearch;
    this.mapFragment = mapFragment;
    this.selectedLocation = selectedLocation;
    this.theMap = theMap;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachToParent true requires a non-null parent
    // for the addView that follows.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.address_search;
      ImageView addressSearch = ViewBindings.findChildViewById(rootView, id);
      if (addressSearch == null) {
        break missingId;
      }

      // Because mapFragment comes from a cast and not from a lookup, no ID is checked for it; the
      // root must be a LinearLayout or a ClassCastException is thrown.
      LinearLayout mapFragment = (LinearLayout) rootView;

      id = R.id.selected_location;
      TextView selectedLocation = ViewBindings.findChildViewById(rootView, id);
      if (selectedLocation == null) {
        break missingId;
      }

      id = R.id.theMap;
      RelativeLayout theMap = ViewBindings.findChildViewById(rootView, id);
      if (theMap == null) {
        break missingId;
      }

      // Reached only after all three lookups return non-null views.
      return new FragmentMapBinding((LinearLayout) rootView, addressSearch, mapFragment,
          selectedLocation, theMap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
