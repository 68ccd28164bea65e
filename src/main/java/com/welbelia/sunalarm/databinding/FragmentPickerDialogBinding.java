/*
 * Binds fragment_picker_dialog, a LinearLayout root that holds OK and Cancel buttons in a
 * RelativeLayout panel together with a ScrollHMPicker. inflate loads the layout and delegates to
 * bind. bind resolves button_cancel, button_ok, buttonPanel and hm_picker in that order. The first
 * missing one ends in a NullPointerException carrying its resource name, so a returned binding
 * always has all four views.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.HMPicker.ScrollHMPicker;
import com.welbelia.sunalarm.R;

public final class FragmentPickerDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final RelativeLayout buttonPanel;

  /**
   * It must be a ScrollHMPicker, which findChildViewById requires to be a View subclass; any other
   * view type under hm_picker fails on assignment in bind.
   */
  @NonNull
  public final ScrollHMPicker hmPicker;

  private FragmentPickerDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull RelativeLayout buttonPanel, @NonNull ScrollHMPicker hmPicker) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.buttonPanel = buttonPanel;
    this.hmPicker = hmPicker;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs layout params only; attachToParent true requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fragment_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      // The panel is checked under its own ID, separately from the buttons; findChildViewById
      // searches the descendants of the root, so the buttons are found even though they sit inside
      // this panel.
      id = R.id.buttonPanel;
      RelativeLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.hm_picker;
      ScrollHMPicker hmPicker = ViewBindings.findChildViewById(rootView, id);
      if (hmPicker == null) {
        break missingId;
      }

      // The LinearLayout cast of the root runs only once all four views are found.
      return new FragmentPickerDialogBinding((LinearLayout) rootView, buttonCancel, buttonOk,
          buttonPanel, hmPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
