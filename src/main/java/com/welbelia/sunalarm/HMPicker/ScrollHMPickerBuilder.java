/*
 * Collects the picker settings by writing them directly into the package-private fields of one
 * ScrollHMPickerDialog, created together with the builder, and then shows that dialog through the
 * given fragment manager. Each setter returns the builder so calls can be chained. The dialog
 * reads these fields when it builds its view, so the setters belong before show().
 */
package com.welbelia.sunalarm.HMPicker;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Sets up and shows a ScrollHMPickerDialog.
 */
public class ScrollHMPickerBuilder {

    private final FragmentManager fragmentManager;
    private final ScrollHMPickerDialog dialog = new ScrollHMPickerDialog();

    public ScrollHMPickerBuilder(FragmentManager fragmentManager, ScrollHMPickerDialog.PickListener listener) {
        this.fragmentManager = fragmentManager;
        // The listener is also kept as a plain field for the normal case where the dialog is not
        // recreated.
        dialog.pickListener = listener;
        if (listener instanceof Fragment) {
            // a fragment listener is found again when the framework rebuilds the dialog
            dialog.setTargetFragment((Fragment) listener, 0);
        }
    }

    /**
     * Any int the caller likes; the dialog hands it back unchanged in onHmPick.
     */
    public ScrollHMPickerBuilder setReference(int reference) {
        dialog.reference = reference;
        return this;
    }

    public ScrollHMPickerBuilder setTime(int hours, int minutes) {
        dialog.hours = hours;
        dialog.minutes = minutes;
        return this;
    }

    public ScrollHMPickerBuilder setAutoStep(boolean autoStep) {
        dialog.autoStep = autoStep;
        return this;
    }

    /**
     * A theme attribute or colour resource; 0, the field's default, keeps the layout's own colour
     * because the dialog skips zero values.
     */
    public ScrollHMPickerBuilder setColorNormal(int color) {
        dialog.colorNormal = color;
        return this;
    }

    public ScrollHMPickerBuilder setColorSelected(int color) {
        dialog.colorSelected = color;
        return this;
    }

    public ScrollHMPickerBuilder setColorBackground(int color) {
        dialog.colorBackground = color;
        return this;
    }

    public ScrollHMPickerBuilder setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.dismissListener = listener;
        return this;
    }

    public void show() {
        // The fixed tag means every picker shown this way shares one tag in the fragment manager.
        dialog.show(fragmentManager, "ScrollHMPickerDialog");
    }
}
