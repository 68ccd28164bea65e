/*
 * Gives typed access to the fragment_duration_picker layout: two NumberPicker children and the
 * LinearLayout root, which is exposed both through getRoot and as durationPickerLayout. inflate
 * loads the layout and calls bind. bind looks up durationPicker and then unitPicker, stops at the
 * first one that is missing, and throws a NullPointerException that carries its resource name.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class FragmentDurationPickerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker durationPicker;

  /**
   * The same object as rootView; bind obtains it by casting the root, not through an ID lookup.
   */
  @NonNull
  public final LinearLayout durationPickerLayout;

  @NonNull
  public final NumberPicker unitPicker;

  private FragmentDurationPickerBinding(@NonNull LinearLayout rootView,
      @NonNull NumberPicker durationPicker, @NonNull LinearLayout durationPickerLayout,
      @NonNull NumberPicker unitPicker) {
    this.rootView = rootView;
    this.durationPicker = durationPicker;
    this.durationPickerLayout = durationPickerLayout;
    this.unitPicker = unitPicker;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDurationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDurationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; attachToParent true requires a non-null parent
    // for the addView call that follows.
    View root = inflater.inflate(R.layout.fragment_duration_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDurationPickerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress; for example, if unitPicker is absent, id
    // equals R.id.unitPicker when the block is left.
    missingId: {
      id = R.id.durationPicker;
      NumberPicker durationPicker = ViewBindings.findChildViewById(rootView, id);
      if (durationPicker == null) {
        break missingId;
      }

      // This cast sits between the lookups and does not change id; the root must be a
      // LinearLayout, and any other type throws ClassCastException rather than the missing-ID
      // error.
      LinearLayout durationPickerLayout = (LinearLayout) rootView;

      id = R.id.unitPicker;
      NumberPicker unitPicker = ViewBindings.findChildViewById(rootView, id);
      if (unitPicker == null) {
        break missingId;
      }

      // Reached only when both pickers were found, so the binding never holds a null picker.
      return new FragmentDurationPickerBinding((LinearLayout) rootView, durationPicker,
          durationPickerLayout, unitPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
