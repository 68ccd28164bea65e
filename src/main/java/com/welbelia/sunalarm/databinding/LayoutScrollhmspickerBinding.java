/*
 * Holds typed references to the two number pickers and two labels of the layout_scrollhmspicker
 * layout, found once so callers read fields instead of searching the view tree. An instance comes
 * either from inflate, which builds the layout and then hands its root to bind, or from calling
 * bind on a root inflated elsewhere. bind looks up each required child in turn and throws if any
 * is absent, so every field of a constructed instance is non-null.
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

import com.welbelia.sunalarm.HMPicker.NumberPickerView;
import com.welbelia.sunalarm.R;

public final class LayoutScrollhmspickerBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final NumberPickerView pickerHours;

    @NonNull
    public final NumberPickerView pickerMinutes;

    @NonNull
    public final TextView textHours;

    @NonNull
    public final TextView textMinutes;

    private LayoutScrollhmspickerBinding(@NonNull LinearLayout rootView, @NonNull NumberPickerView pickerHours, @NonNull NumberPickerView pickerMinutes, @NonNull TextView textHours, @NonNull TextView textMinutes) {
        this.rootView = rootView;
        this.pickerHours = pickerHours;
        this.pickerMinutes = pickerMinutes;
        this.textHours = textHours;
        this.textMinutes = textMinutes;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static LayoutScrollhmspickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutScrollhmspickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets matching layout params; attaching happens
        // separately through addView, which needs a non-null parent whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.layout_scrollhmspicker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutScrollhmspickerBinding bind(@NonNull View rootView) {
        // id tracks the view that was looked up last, for the error message
        int id;
        // Breaking out of the nested checks leaves id at the first view not found, e.g. with both
        // pickers present but text_hours absent, id ends as R.id.text_hours.
        missingId: {
            id = R.id.pickerHours;
            NumberPickerView pickerHours = ViewBindings.findChildViewById(rootView, R.id.pickerHours);
            if (pickerHours != null) {
                id = R.id.pickerMinutes;
                NumberPickerView pickerMinutes = ViewBindings.findChildViewById(rootView, R.id.pickerMinutes);
                if (pickerMinutes != null) {
                    id = R.id.text_hours;
                    TextView textHours = ViewBindings.findChildViewById(rootView, R.id.text_hours);
                    if (textHours != null) {
                        id = R.id.text_minutes;
                        TextView textMinutes = ViewBindings.findChildViewById(rootView, R.id.text_minutes);
                        if (textMinutes != null) {
                            // The cast requires the layout root to be a LinearLayout; any other
                            // root type throws ClassCastException here.
                            return new LayoutScrollhmspickerBinding((LinearLayout) rootView, pickerHours, pickerMinutes, textHours, textMinutes);
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/name form so the exception
        // names the missing view readably.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
