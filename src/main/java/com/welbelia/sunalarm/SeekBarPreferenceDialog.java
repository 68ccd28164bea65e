/*
 * The dialog view is built in code: a vertical LinearLayout with a centered text showing the value
 * and its suffix above a SeekBar. The bar starts at the preference's value and updates the text as
 * it moves. Only OK stores the bar's progress through setValue.
 */
package com.welbelia.sunalarm;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Dialog of a SeekBarPreference: a seek bar from 0 to its maximum and the value with its suffix.
 */
public class SeekBarPreferenceDialog extends PreferenceDialogFragmentCompat {

    private SeekBar seekBar;

    @Override
    protected View onCreateDialogView(Context context) {
        SeekBarPreference pref = (SeekBarPreference) getPreference();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels; on a screen with density 2.0 this gives 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView valueText = new TextView(context);
        valueText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        layout.addView(valueText);
        seekBar = new SeekBar(context);
        // The maximum is set before the progress, so a stored value above SeekBar's default
        // maximum of 100 is not clamped.
        seekBar.setMax(pref.getMax());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                valueText.setText(value + " " + pref.getSuffix());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        seekBar.setProgress(pref.getValue());
        // The text is set directly because onProgressChanged does not fire when the progress stays
        // the same, as with a stored value of 0.
        valueText.setText(pref.getValue() + " " + pref.getSuffix());
        layout.addView(seekBar);
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            ((SeekBarPreference) getPreference()).setValue(seekBar.getProgress());
        }
    }
}
