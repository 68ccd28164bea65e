/*
 * Shows an hour and minute picker in a dialog fragment whose settings arrive through
 * package-private fields filled by ScrollHMPickerBuilder. When the framework recreates the
 * fragment, onCreate restores those fields from the saved state and recovers the listener from the
 * target fragment, because the plain listener field does not survive recreation. onCreateView
 * applies the time, the step mode and the colours to the picker and wires the two buttons. OK
 * reports the picked time with the caller's reference and dismisses, while Cancel only dismisses.
 * Every dismissal is passed on to the optional dismiss listener.
 */
package com.welbelia.sunalarm.HMPicker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.welbelia.sunalarm.Helpers;
import com.welbelia.sunalarm.databinding.FragmentPickerDialogBinding;

/**
 * Dialog with a ScrollHMPicker, OK and Cancel. Colours are theme attributes (or colour resources).
 */
public class ScrollHMPickerDialog extends DialogFragment {

    public interface PickListener {
        void onHmPick(int reference, int hours, int minutes);
    }

    PickListener pickListener;
    DialogInterface.OnDismissListener dismissListener;
    /**
     * Caller-chosen number returned unchanged in onHmPick, so one listener can tell several
     * pickers apart.
     */
    int reference;
    int hours;
    int minutes;
    boolean autoStep;
    /**
     * The three colour fields hold a theme attribute or colour resource id, resolved later by
     * Helpers.getColorFromTheme; 0 means leave the layout's default.
     */
    int colorNormal;
    int colorSelected;
    int colorBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rebuilt by the framework (e.g. after a rotation): the builder's values come back from the saved state
        if (savedInstanceState != null) {
            reference = savedInstanceState.getInt("reference");
            hours = savedInstanceState.getInt("hours");
            minutes = savedInstanceState.getInt("minutes");
            autoStep = savedInstanceState.getBoolean("autoStep");
            colorNormal = savedInstanceState.getInt("colorNormal");
            colorSelected = savedInstanceState.getInt("colorSelected");
            colorBackground = savedInstanceState.getInt("colorBackground");
        }
        // The listener is only filled in when it is missing, so one set by the builder on this
        // same instance takes precedence over the target fragment.
        if ((pickListener == null) && (getTargetFragment() instanceof PickListener)) {
            pickListener = (PickListener) getTargetFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones read back in onCreate, or restored values fall
        // back to 0 or false.
        outState.putInt("reference", reference);
        outState.putInt("hours", hours);
        outState.putInt("minutes", minutes);
        outState.putBoolean("autoStep", autoStep);
        outState.putInt("colorNormal", colorNormal);
        outState.putInt("colorSelected", colorSelected);
        outState.putInt("colorBackground", colorBackground);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentPickerDialogBinding binding = FragmentPickerDialogBinding.inflate(inflater, container, false);
        Context context = requireContext();
        binding.hmPicker.setHours(hours);
        binding.hmPicker.setMinutes(minutes);
        binding.hmPicker.setAutoStep(autoStep);
        // The normal colour also tints the Cancel text, and the selected colour below tints the OK
        // text, so the buttons match the wheel.
        if (colorNormal != 0) {
            int color = Helpers.getColorFromTheme(context, colorNormal);
            binding.hmPicker.setColorNormal(color);
            binding.buttonCancel.setTextColor(color);
        }
        if (colorSelected != 0) {
            int color = Helpers.getColorFromTheme(context, colorSelected);
            binding.hmPicker.setColorSelected(color);
            binding.buttonOk.setTextColor(color);
        }
        if (colorBackground != 0) {
            binding.getRoot().setBackgroundColor(Helpers.getColorFromTheme(context, colorBackground));
        }
        binding.buttonCancel.setOnClickListener(v -> dismiss());
        binding.buttonOk.setOnClickListener(v -> {
            if (pickListener != null) {
                // The picker's current values are sent, not the initial hours and minutes, and
                // nothing is reported when no listener could be found.
                pickListener.onHmPick(reference, binding.hmPicker.getHours(), binding.hmPicker.getMinutes());
            }
            dismiss();
        });
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after super, so the listener sees the dialog already dismissed; it runs for OK,
        // Cancel and any other dismissal alike.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
