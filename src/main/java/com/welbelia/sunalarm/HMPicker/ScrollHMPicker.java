/*
 * Two NumberPicker wheels from the inflated layout hold hours 0 to 23 and minutes 0 to 59, and the
 * getters and setters read and write those wheels directly. When auto stepping is on, a listener
 * on the minute wheel moves the hour wheel one step whenever the minutes wrap between 59 and 0.
 * The color setters tint the two unit labels and, on newer platform versions only, the wheel text.
 */
package com.welbelia.sunalarm.HMPicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welbelia.sunalarm.databinding.LayoutScrollhmspickerBinding;

/**
 * Picker of a duration in hours (0-23) and minutes (0-59).
 */
public class ScrollHMPicker extends LinearLayout {

    private final LayoutScrollhmspickerBinding binding;
    /**
     * Off by default, so the minute wheel moves alone until setAutoStep(true) is called.
     */
    private boolean autoStep = false;

    public ScrollHMPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToParent true, so the layout becomes a child of this LinearLayout
        // itself.
        binding = LayoutScrollhmspickerBinding.inflate(LayoutInflater.from(context), this, true);
        binding.pickerHours.setMinValue(0);
        binding.pickerHours.setMaxValue(23);
        binding.pickerMinutes.setMinValue(0);
        binding.pickerMinutes.setMaxValue(59);
        // The listener reads autoStep on every change, so setAutoStep takes effect without
        // registering it again.
        binding.pickerMinutes.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Rolling the minutes over carries into the hours.
            if (autoStep && oldVal == 59 && newVal == 0) {
                binding.pickerHours.setValue(binding.pickerHours.getValue() + 1);
            } else if (autoStep && oldVal == 0 && newVal == 59) {
                binding.pickerHours.setValue(binding.pickerHours.getValue() - 1);
            }
        });
    }

    public int getHours() {
        return binding.pickerHours.getValue();
    }

    public void setHours(int hours) {
        binding.pickerHours.setValue(hours);
    }

    public int getMinutes() {
        return binding.pickerMinutes.getValue();
    }

    public void setMinutes(int minutes) {
        binding.pickerMinutes.setValue(minutes);
    }

    public void setAutoStep(boolean autoStep) {
        this.autoStep = autoStep;
    }

    public void setColorNormal(int color) {
        binding.textHours.setTextColor(color);
        binding.textMinutes.setTextColor(color);
    }

    public void setColorSelected(int color) {
        // NumberPicker.setTextColor exists only from API 29, so older versions keep the default
        // wheel text color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.pickerHours.setTextColor(color);
            binding.pickerMinutes.setTextColor(color);
        }
    }
}
