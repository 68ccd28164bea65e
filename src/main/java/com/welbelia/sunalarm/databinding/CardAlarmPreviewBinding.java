/*
 * Binding for card_alarm_preview, whose LinearLayout root holds three TextViews: the alarm time
 * value and the next-event label and value. inflate creates the card and then calls bind, which
 * resolves the three TextViews by id in a fixed order. If any of them is absent, bind throws
 * NullPointerException naming that id instead of returning a partial binding.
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

public final class CardAlarmPreviewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alarmTimeValue;

  @NonNull
  public final TextView nextEventLabel;

  @NonNull
  public final TextView nextEventValue;

  private CardAlarmPreviewBinding(@NonNull LinearLayout rootView, @NonNull TextView alarmTimeValue,
      @NonNull TextView nextEventLabel, @NonNull TextView nextEventValue) {
    this.rootView = rootView;
    this.alarmTimeValue = alarmTimeValue;
    this.nextEventLabel = nextEventLabel;
    this.nextEventValue = nextEventValue;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardAlarmPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardAlarmPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent still provides layout params, and attaching
    // is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.card_alarm_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardAlarmPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup that returns null breaks to the code after this block, with id left on the view
    // that was not found.
    missingId: {
      id = R.id.alarm_time_value;
      // The generic lookup casts to TextView at this assignment, so a view of another type with
      // this id throws ClassCastException instead of taking the missing branch.
      TextView alarmTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimeValue == null) {
        break missingId;
      }

      id = R.id.next_event_label;
      TextView nextEventLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextEventLabel == null) {
        break missingId;
      }

      id = R.id.next_event_value;
      TextView nextEventValue = ViewBindings.findChildViewById(rootView, id);
      if (nextEventValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new CardAlarmPreviewBinding((LinearLayout) rootView, alarmTimeValue, nextEventLabel,
          nextEventValue);
    }
    // The message names the id as a full resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
