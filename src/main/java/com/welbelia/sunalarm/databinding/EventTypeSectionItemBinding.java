/*
 * Wraps the event_type_section_item layout so callers get its root LinearLayout and its title
 * TextView as typed fields instead of repeated lookups. Either inflate overload loads the layout
 * and hands the root to bind, which resolves the child by ID and builds an immutable holder. bind
 * can also be called directly on a view that is already inflated. If the title view is absent,
 * bind throws a NullPointerException that carries the resource name.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class EventTypeSectionItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root itself serves as the section layout, so this field and getRoot return the same
   * object.
   */
  @NonNull
  public final LinearLayout eventTypeSectionLayout;

  @NonNull
  public final TextView eventTypeSectionTitle;

  private EventTypeSectionItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout eventTypeSectionLayout, @NonNull TextView eventTypeSectionTitle) {
    this.rootView = rootView;
    this.eventTypeSectionLayout = eventTypeSectionLayout;
    this.eventTypeSectionTitle = eventTypeSectionTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventTypeSectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventTypeSectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even though attachment is false, so that layout params come from it;
    // the view is attached afterwards by addView, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.event_type_section_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventTypeSectionItemBinding bind(@NonNull View rootView) {
    // rootView must itself be a LinearLayout; any other type fails here with ClassCastException
    // before any lookup runs.
    LinearLayout eventTypeSectionLayout = (LinearLayout) rootView;

    int id;
    // id is set just before each lookup, so when break leaves the block it still holds the ID that
    // was not found; the code after the block turns that ID into a readable name for the
    // exception.
    missingId: {
      id = R.id.eventTypeSectionTitle;
      TextView eventTypeSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTypeSectionTitle == null) {
        break missingId;
      }

      return new EventTypeSectionItemBinding((LinearLayout) rootView, eventTypeSectionLayout,
          eventTypeSectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
