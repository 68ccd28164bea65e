/*
 * Drives SelectEventTypeActivity, which is opened with a current type, altitude and time of day
 * and returns the chosen type with those values as its result. Taps go to RecyclerView rows found
 * by adapter position, and section headers take rows of their own, so row turns a type into its
 * position. The altitude and time types open a dialog first, and the result is set only after the
 * dialog's OK. In the lite version a pro-only type shows the upgrade overlay instead.
 */
package com.welbelia.sunalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.ModelTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SelectEventTypeTest extends ModelTestBase {

    private static Activity open(AlarmEventType type) {
        // These extras use the keys that the activity returns; altitude 0.0 is the value that
        // comes back when an altitude is rejected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectEventTypeActivity.class)
                .putExtra("SelectedEventType", type.getValue())
                .putExtra("Altitude", 0.0).putExtra("TimeOfDay", 12.0);
        return Robolectric.buildActivity(SelectEventTypeActivity.class, intent).setup().get();
    }

    /** The list row at an adapter position (section headers count as rows), scrolled into view. */
    private static View rowView(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_event_types);
        // The list is scrolled, measured and laid out by hand so a view holder is bound for the
        // position; otherwise findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapRow(Activity activity, int position) {
        rowView(activity, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row of a type: one section header before the sun events, two before the moon events. */
    private static int row(AlarmEventType type) {
        int index = AlarmEventType.getIndex(type);
        // TIME_OF_DAY is offset by three, one more than the moon types; for example, a sun type
        // with index 0 sits at row 1, just under the first header.
        return index + (AlarmEventType.isSunEvent(type) ? 1 : type == AlarmEventType.TIME_OF_DAY ? 3 : 2);
    }

    private static Intent result(Activity activity) {
        // A result counts only if the activity is finishing with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void selectionReturnsTypeAltitudeAndTimeOfDay() {
        Activity activity = open(AlarmEventType.SUNRISE);
        tapRow(activity, row(AlarmEventType.SUNSET));
        assertEquals(AlarmEventType.SUNSET.getValue(), result(activity).getIntExtra("SelectedEventType", -1));

        activity = open(AlarmEventType.SUNRISE);
        tapRow(activity, row(AlarmEventType.ALTITUDE_MORNING));
        AlertDialog altitudeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) altitudeDialog.findViewById(R.id.altitude_text)).setText("-6.5");
        // -6.5 is accepted, so OK returns it as the Altitude extra.
        altitudeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent data = result(activity);
        assertEquals(AlarmEventType.ALTITUDE_MORNING.getValue(), data.getIntExtra("SelectedEventType", -1));
        assertEquals(-6.5, data.getDoubleExtra("Altitude", 0), 0);

        // Time of day needs pro, so the flag is set before the activity is opened.
        DataModel.getDataModel().setProVersion(true);
        activity = open(AlarmEventType.SUNRISE);
        tapRow(activity, row(AlarmEventType.TIME_OF_DAY));
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:30 is returned as fractional hours: 7 + 30/60 = 7.5.
        timeDialog.updateTime(7, 30);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        data = result(activity);
        assertEquals(AlarmEventType.TIME_OF_DAY.getValue(), data.getIntExtra("SelectedEventType", -1));
        assertEquals(7.5, data.getDoubleExtra("TimeOfDay", 0), 0);
    }

    @Test
    public void altitudeOutsideRangeKeepsThePreviousValue() {
        Activity activity = open(AlarmEventType.SUNRISE);
        tapRow(activity, row(AlarmEventType.ALTITUDE_EVENING));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.altitude_text)).setText("95");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 95 is rejected, so the 0.0 passed in when the activity was opened comes back; the
        // default of 1 would reveal a missing extra.
        assertEquals(0.0, result(activity).getDoubleExtra("Altitude", 1), 0);
    }

    @Test
    public void proOnlyTypeInLiteShowsTheUpgradeOverlay() {
        Activity activity = open(AlarmEventType.SUNRISE);
        tapRow(activity, row(AlarmEventType.MOONRISE));
        View overlay = activity.findViewById(R.id.free_version_overlay_content);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(activity.isFinishing());

        // Cancelling the overlay keeps the activity open and the earlier choice intact: sunrise
        // stays checked and moonrise unchecked.
        activity.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        RadioButton sunrise = rowView(activity, row(AlarmEventType.SUNRISE)).findViewById(R.id.radio_item_selected);
        assertTrue(sunrise.isChecked());
        RadioButton moonrise = rowView(activity, row(AlarmEventType.MOONRISE)).findViewById(R.id.radio_item_selected);
        assertFalse(moonrise.isChecked());
    }
}
