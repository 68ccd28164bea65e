/*
 * Binds the fragment_geo_coordinates form layout under a LinearLayout root. The layout holds
 * labels, EditText inputs for name, latitude and longitude, a format hint and an error message.
 * The inflate overloads create the view tree and pass it to bind, which resolves all eight IDs one
 * at a time and stores them in an immutable holder. The lookups stop at the first absent ID, and
 * its resource name becomes the NullPointerException message, so a layout that lacks several views
 * reports only the earliest in lookup order.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class FragmentGeoCoordinatesBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind requires error_message to be present, like every other view here; a returned binding
   * never has a null field.
   */
  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView formatHint;

  @NonNull
  public final TextView latitudeLabel;

  @NonNull
  public final EditText latitudeValue;

  @NonNull
  public final TextView longitudeLabel;

  @NonNull
  public final EditText longitudeValue;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final EditText nameValue;

  /**
   * The constructor is private and bind is the only caller, so each instance exists only after all
   * eight views were found.
   */
  private FragmentGeoCoordinatesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView errorMessage, @NonNull TextView formatHint, @NonNull TextView latitudeLabel,
      @NonNull EditText latitudeValue, @NonNull TextView longitudeLabel,
      @NonNull EditText longitudeValue, @NonNull TextView nameLabel,
      @NonNull EditText nameValue) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.formatHint = formatHint;
    this.latitudeLabel = latitudeLabel;
    this.latitudeValue = latitudeValue;
    this.longitudeLabel = longitudeLabel;
    this.longitudeValue = longitudeValue;
    this.nameLabel = nameLabel;
    this.nameValue = nameValue;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGeoCoordinatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGeoCoordinatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; when attachToParent is true the parent must be
    // non-null for the following addView.
    View root = inflater.inflate(R.layout.fragment_geo_coordinates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGeoCoordinatesBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is error_message, format_hint, latitude_label, latitude_value,
    // longitude_label, longitude_value, name_label, name_value; for example, if both
    // latitude_value and name_value are missing, the exception names latitude_value.
    missingId: {
      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.format_hint;
      TextView formatHint = ViewBindings.findChildViewById(rootView, id);
      if (formatHint == null) {
        break missingId;
      }

      id = R.id.latitude_label;
      TextView latitudeLabel = ViewBindings.findChildViewById(rootView, id);
      if (latitudeLabel == null) {
        break missingId;
      }

      id = R.id.latitude_value;
      // The generic lookup result is cast to EditText on assignment, so a view of another type
      // with this ID throws ClassCastException rather than the missing-ID error.
      EditText latitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (latitudeValue == null) {
        break missingId;
      }

      id = R.id.longitude_label;
      TextView longitudeLabel = ViewBindings.findChildViewById(rootView, id);
      if (longitudeLabel == null) {
        break missingId;
      }

      id = R.id.longitude_value;
      EditText longitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (longitudeValue == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.name_value;
      EditText nameValue = ViewBindings.findChildViewById(rootView, id);
      if (nameValue == null) {
        break missingId;
      }

      // The LinearLayout cast of the root happens only after all eight lookups succeed.
      return new FragmentGeoCoordinatesBinding((LinearLayout) rootView, errorMessage, formatHint,
          latitudeLabel, latitudeValue, longitudeLabel, longitudeValue, nameLabel, nameValue);
    }
    // getResourceName turns the numeric ID stored in id into its package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
