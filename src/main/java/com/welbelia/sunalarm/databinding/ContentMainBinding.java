/*
 * Gives typed access to the views of the content_main layout: the location row with its two text
 * views and GPS button, and the alarm list. inflate builds the view tree and passes it to bind.
 * bind looks up each required child by id and, if one is absent, throws with that child's resource
 * name. The root LinearLayout also serves as mainContentLayout.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class ContentMainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout location;

  @NonNull
  public final LinearLayout mainContentLayout;

  @NonNull
  public final RecyclerView recyclerViewAlarms;

  @NonNull
  public final TextView textLocation;

  @NonNull
  public final TextView textTimezone;

  @NonNull
  public final ImageButton updateLocationGPS;

  private ContentMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout location,
      @NonNull LinearLayout mainContentLayout, @NonNull RecyclerView recyclerViewAlarms,
      @NonNull TextView textLocation, @NonNull TextView textTimezone,
      @NonNull ImageButton updateLocationGPS) {
    this.rootView = rootView;
    this.location = location;
    this.mainContentLayout = mainContentLayout;
    this.recyclerViewAlarms = recyclerViewAlarms;
    this.textLocation = textLocation;
    this.textTimezone = textTimezone;
    this.updateLocationGPS = updateLocationGPS;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so that parent only provides layout parameters. The explicit
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so after a break the message below names
    // the view that was not found.
    int id;
    // Labeled block: each failed lookup breaks out to the throw, and only a complete set of views
    // reaches the return.
    missingId: {
      id = R.id.location;
      LinearLayout location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      // mainContentLayout is the root itself, not a child, so it needs no lookup and cannot be
      // missing. A root that is not a LinearLayout fails with ClassCastException.
      LinearLayout mainContentLayout = (LinearLayout) rootView;

      id = R.id.recycler_view_alarms;
      RecyclerView recyclerViewAlarms = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAlarms == null) {
        break missingId;
      }

      id = R.id.text_location;
      TextView textLocation = ViewBindings.findChildViewById(rootView, id);
      if (textLocation == null) {
        break missingId;
      }

      id = R.id.text_timezone;
      TextView textTimezone = ViewBindings.findChildViewById(rootView, id);
      if (textTimezone == null) {
        break missingId;
      }

      id = R.id.updateLocationGPS;
      ImageButton updateLocationGPS = ViewBindings.findChildViewById(rootView, id);
      if (updateLocationGPS == null) {
        break missingId;
      }

      return new ContentMainBinding((LinearLayout) rootView, location, mainContentLayout,
          recyclerViewAlarms, textLocation, textTimezone, updateLocationGPS);
    }
    // Example: if text_timezone is absent, id is R.id.text_timezone, and the message ends with its
    // full resource name in package:id/text_timezone form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
