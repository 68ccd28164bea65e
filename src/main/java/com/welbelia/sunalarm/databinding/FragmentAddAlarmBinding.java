/*
 * Provides typed access to the fragment_add_alarm layout, whose ScrollView root holds two included
 * cards. bind finds each card's root by ID and passes it to that card's own binding class, so the
 * result holds CardNewAlarmBinding and CardAlarmPreviewBinding objects rather than raw views. The
 * inflate overloads create the layout and feed it to bind. A missing card ID ends in a
 * NullPointerException that carries the resource name.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class FragmentAddAlarmBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Nested binding for the card_alarm_new view; the views inside that card are reached through
   * this object.
   */
  @NonNull
  public final CardNewAlarmBinding cardAlarmNew;

  @NonNull
  public final CardAlarmPreviewBinding cardPreviewAlarm;

  private FragmentAddAlarmBinding(@NonNull ScrollView rootView,
      @NonNull CardNewAlarmBinding cardAlarmNew,
      @NonNull CardAlarmPreviewBinding cardPreviewAlarm) {
    this.rootView = rootView;
    this.cardAlarmNew = cardAlarmNew;
    this.cardPreviewAlarm = cardPreviewAlarm;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params only; attaching is a separate addView, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_add_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddAlarmBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order with the new-alarm card first, so if both cards are absent
    // the exception names card_alarm_new.
    missingId: {
      id = R.id.card_alarm_new;
      View cardAlarmNew = ViewBindings.findChildViewById(rootView, id);
      if (cardAlarmNew == null) {
        break missingId;
      }
      // Any exception thrown by CardNewAlarmBinding.bind propagates from here, before the preview
      // card is looked up.
      CardNewAlarmBinding binding_cardAlarmNew = CardNewAlarmBinding.bind(cardAlarmNew);

      id = R.id.card_preview_alarm;
      View cardPreviewAlarm = ViewBindings.findChildViewById(rootView, id);
      if (cardPreviewAlarm == null) {
        break missingId;
      }
      CardAlarmPreviewBinding binding_cardPreviewAlarm = CardAlarmPreviewBinding.bind(cardPreviewAlarm);

      // Reached only when both cards were found; the cast requires the root of the layout to be a
      // ScrollView.
      return new FragmentAddAlarmBinding((ScrollView) rootView, binding_cardAlarmNew,
          binding_cardPreviewAlarm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
