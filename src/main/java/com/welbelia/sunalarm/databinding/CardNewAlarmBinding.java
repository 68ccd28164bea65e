/*
 * References to the card_new_alarm layout: a name field, radio buttons for the event timing and
 * the sound choice, a spinner and an offset button with its layout, an event selection button,
 * notification and vibrate check boxes and seven weekday buttons. inflate creates the card and
 * passes it to bind. bind first takes the root itself as topLayout, then looks up each of the
 * other twenty views in a fixed order. It stops at the first view that is missing with a
 * NullPointerException naming that view's id, so a returned binding always has every field set.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class CardNewAlarmBinding {
  /**
   * The same object as topLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton alarmMusicValue;

  @NonNull
  public final RadioButton alarmNoSound;

  @NonNull
  public final RadioButton alarmReadEventName;

  @NonNull
  public final RadioButton alarmSoundValue;

  @NonNull
  public final RadioButton atEventRadio;

  @NonNull
  public final RadioButton beforeAfterEventRadio;

  @NonNull
  public final Spinner beforeAfterSpinner;

  @NonNull
  public final EditText nameValue;

  @NonNull
  public final Button offsetButton;

  @NonNull
  public final LinearLayout offsetLayout;

  @NonNull
  public final Button selectEventButton;

  @NonNull
  public final CheckBox showNotification;

  /**
   * Not looked up by id: bind assigns the root view itself, so topLayout and getRoot() refer to
   * the same LinearLayout.
   */
  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final CheckBox vibrateCheckbox;

  /**
   * Seven weekday buttons, numbered 1 to 7 in both field order and lookup order.
   */
  @NonNull
  public final Button weekday1Button;

  @NonNull
  public final Button weekday2Button;

  @NonNull
  public final Button weekday3Button;

  @NonNull
  public final Button weekday4Button;

  @NonNull
  public final Button weekday5Button;

  @NonNull
  public final Button weekday6Button;

  @NonNull
  public final Button weekday7Button;

  /**
   * Receives views that bind has already resolved; being private, the constructor is reached only
   * through bind.
   */
  private CardNewAlarmBinding(@NonNull LinearLayout rootView, @NonNull RadioButton alarmMusicValue,
      @NonNull RadioButton alarmNoSound, @NonNull RadioButton alarmReadEventName,
      @NonNull RadioButton alarmSoundValue, @NonNull RadioButton atEventRadio,
      @NonNull RadioButton beforeAfterEventRadio, @NonNull Spinner beforeAfterSpinner,
      @NonNull EditText nameValue, @NonNull Button offsetButton, @NonNull LinearLayout offsetLayout,
      @NonNull Button selectEventButton, @NonNull CheckBox showNotification,
      @NonNull LinearLayout topLayout, @NonNull CheckBox vibrateCheckbox,
      @NonNull Button weekday1Button, @NonNull Button weekday2Button,
      @NonNull Button weekday3Button, @NonNull Button weekday4Button,
      @NonNull Button weekday5Button, @NonNull Button weekday6Button, @NonNull Button weekday7Button) {
    this.rootView = rootView;
    this.alarmMusicValue = alarmMusicValue;
    this.alarmNoSound = alarmNoSound;
    this.alarmReadEventName = alarmReadEventName;
    this.alarmSoundValue = alarmSoundValue;
    this.atEventRadio = atEventRadio;
    this.beforeAfterEventRadio = beforeAfterEventRadio;
    this.beforeAfterSpinner = beforeAfterSpinner;
    this.nameValue = nameValue;
    this.offsetButton = offsetButton;
    this.offsetLayout = offsetLayout;
    this.selectEventButton = selectEventButton;
    this.showNotification = showNotification;
    this.topLayout = topLayout;
    this.vibrateCheckbox = vibrateCheckbox;
    this.weekday1Button = weekday1Button;
    this.weekday2Button = weekday2Button;
    this.weekday3Button = weekday3Button;
    this.weekday4Button = weekday4Button;
    this.weekday5Button = weekday5Button;
    this.weekday6Button = weekday6Button;
    this.weekday7Button = weekday7Button;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardNewAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardNewAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, when given, only supplies layout params at this point.
    View root = inflater.inflate(R.layout.card_new_alarm, parent, false);
    if (attachToParent) {
      // Calling this with attachToParent true and a null parent throws here, so a parent is
      // required in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardNewAlarmBinding bind(@NonNull View rootView) {
    // ViewBindings.findChildViewById searches only the children of the root, not the root itself,
    // so the root's own view is taken directly as topLayout; this cast also fails before any
    // lookup when the root is not a LinearLayout.
    LinearLayout topLayout = (LinearLayout) rootView;

    int id;
    // A failed lookup breaks out of this labeled block, and id still holds the id that was just
    // searched, which the error message uses.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first one in
      // this order is reported.
      id = R.id.alarm_music_value;
      RadioButton alarmMusicValue = ViewBindings.findChildViewById(rootView, id);
      if (alarmMusicValue == null) {
        break missingId;
      }

      id = R.id.alarm_no_sound;
      RadioButton alarmNoSound = ViewBindings.findChildViewById(rootView, id);
      if (alarmNoSound == null) {
        break missingId;
      }

      id = R.id.alarm_read_event_name;
      RadioButton alarmReadEventName = ViewBindings.findChildViewById(rootView, id);
      if (alarmReadEventName == null) {
        break missingId;
      }

      id = R.id.alarm_sound_value;
      RadioButton alarmSoundValue = ViewBindings.findChildViewById(rootView, id);
      if (alarmSoundValue == null) {
        break missingId;
      }

      id = R.id.at_event_radio;
      RadioButton atEventRadio = ViewBindings.findChildViewById(rootView, id);
      if (atEventRadio == null) {
        break missingId;
      }

      id = R.id.before_after_event_radio;
      RadioButton beforeAfterEventRadio = ViewBindings.findChildViewById(rootView, id);
      if (beforeAfterEventRadio == null) {
        break missingId;
      }

      id = R.id.before_after_spinner;
      // The generic lookup casts at the assignment, so a view with this id but of another type
      // throws ClassCastException rather than reaching the missing branch.
      Spinner beforeAfterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (beforeAfterSpinner == null) {
        break missingId;
      }

      id = R.id.name_value;
      EditText nameValue = ViewBindings.findChildViewById(rootView, id);
      if (nameValue == null) {
        break missingId;
      }

      id = R.id.offset_button;
      Button offsetButton = ViewBindings.findChildViewById(rootView, id);
      if (offsetButton == null) {
        break missingId;
      }

      id = R.id.offset_layout;
      LinearLayout offsetLayout = ViewBindings.findChildViewById(rootView, id);
      if (offsetLayout == null) {
        break missingId;
      }

      id = R.id.select_event_button;
      Button selectEventButton = ViewBindings.findChildViewById(rootView, id);
      if (selectEventButton == null) {
        break missingId;
      }

      id = R.id.show_notification;
      CheckBox showNotification = ViewBindings.findChildViewById(rootView, id);
      if (showNotification == null) {
        break missingId;
      }

      id = R.id.vibrate_checkbox;
      CheckBox vibrateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (vibrateCheckbox == null) {
        break missingId;
      }

      // The weekday buttons are looked up 1 through 7, and a missing one stops the lookup of those
      // after it.
      id = R.id.weekday_1_button;
      Button weekday1Button = ViewBindings.findChildViewById(rootView, id);
      if (weekday1Button == null) {
        break missingId;
      }

      id = R.id.weekday_2_button;
      Button weekday2Button = ViewBindings.findChildViewById(rootView, id);
      if (weekday2Button == null) {
        break missingId;
      }

      id = R.id.weekday_3_button;
      Button weekday3Button = ViewBindings.findChildViewById(rootView, id);
      if (weekday3Button == null) {
        break missingId;
      }

      id = R.id.weekday_4_button;
      Button weekday4Button = ViewBindings.findChildViewById(rootView, id);
      if (weekday4Button == null) {
        break missingId;
      }

      id = R.id.weekday_5_button;
      Button weekday5Button = ViewBindings.findChildViewById(rootView, id);
      if (weekday5Button == null) {
        break missingId;
      }

      id = R.id.weekday_6_button;
      Button weekday6Button = ViewBindings.findChildViewById(rootView, id);
      if (weekday6Button == null) {
        break missingId;
      }

      id = R.id.weekday_7_button;
      Button weekday7Button = ViewBindings.findChildViewById(rootView, id);
      if (weekday7Button == null) {
        break missingId;
      }

      // rootView and topLayout are passed as separate arguments but are the same LinearLayout.
      return new CardNewAlarmBinding((LinearLayout) rootView, alarmMusicValue, alarmNoSound,
          alarmReadEventName, alarmSoundValue, atEventRadio, beforeAfterEventRadio,
          beforeAfterSpinner, nameValue, offsetButton, offsetLayout, selectEventButton,
          showNotification, topLayout, vibrateCheckbox, weekday1Button, weekday2Button,
          weekday3Button, weekday4Button, weekday5Button, weekday6Button, weekday7Button);
    }
    // getResourceName turns the failed int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers get either a complete binding or an
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
