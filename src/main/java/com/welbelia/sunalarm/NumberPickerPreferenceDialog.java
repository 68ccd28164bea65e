/*
 * The dialog view comes from a binding layout with a duration wheel and a unit wheel. Both wheels
 * start from values stored in the default SharedPreferences under the preference's key and its
 * unit key. OK writes both values back there together, and Cancel writes nothing.
 */
package com.welbelia.sunalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

import com.welbelia.sunalarm.databinding.FragmentDurationPickerBinding;

/**
 * Dialog of a NumberPickerPreference: picks a duration and its unit (seconds or minutes).
 */
public class NumberPickerPreferenceDialog extends PreferenceDialogFragmentCompat {
    /**
     * Upper bound of the duration wheel, whose lower bound is 0.
     */
    private static final int MAX_DURATION = 60;

    private FragmentDurationPickerBinding binding;

    @Override
    protected View onCreateDialogView(Context context) {
        binding = FragmentDurationPickerBinding.inflate(LayoutInflater.from(context));
        return binding.getRoot();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        NumberPickerPreference pref = (NumberPickerPreference) getPreference();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
        binding.durationPicker.setMinValue(0);
        binding.durationPicker.setMaxValue(MAX_DURATION);
        // Unset values start at 10 with unit 1, which is 10 minutes under the 0 = seconds, 1 =
        // minutes mapping.
        binding.durationPicker.setValue(sp.getInt(pref.getKey(), 10));
        binding.unitPicker.setMinValue(0);
        binding.unitPicker.setMaxValue(1);
        // duration_units needs at least two entries, one label each for values 0 and 1.
        binding.unitPicker.setDisplayedValues(getResources().getStringArray(R.array.duration_units));
        binding.unitPicker.setValue(sp.getInt(pref.getUnitKey(), 1));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            NumberPickerPreference pref = (NumberPickerPreference) getPreference();
            // Both ints go into one editor, and apply writes them asynchronously.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    .putInt(pref.getKey(), binding.durationPicker.getValue())
                    .putInt(pref.getUnitKey(), binding.unitPicker.getValue())
                    .apply();
        }
    }
}
