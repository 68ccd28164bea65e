package com.welbelia.sunalarm;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A duration preference: an int value under its key and the unit (0 = seconds, 1 = minutes) under
 * STOP_DURATION_UNIT or SNOOZE_DURATION_UNIT. NumberPickerPreferenceDialog edits both.
 */
public class NumberPickerPreference extends DialogPreference {

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUnitKey() {
        return getKey().equals("STOP_ALARM") ? "STOP_DURATION_UNIT" : "SNOOZE_DURATION_UNIT";
    }
}
