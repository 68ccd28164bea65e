/*
 * UI tests for adding and editing alarms. The add and edit screens are driven through their views,
 * and the event type screen and pickers are answered with fake results. The tests then check the
 * stored AlarmDefinition rows, the AlarmDefinitionManager cache and the alarms handed to
 * AlarmManager. click and the other helpers idle the main looper after each action, so dialogs and
 * posted work are done before the asserts.
 */
package com.welbelia.sunalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.welbelia.sunalarm.HMPicker.ScrollHMPicker;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;
import com.welbelia.sunalarm.model.AlarmDefinition.NotificationSoundType;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.ModelTestBase;
import com.welbelia.sunalarm.model.ScheduledAlarm;
import com.welbelia.sunalarm.model.SelectedWeekdays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AlarmFragmentTest extends ModelTestBase {

    /**
     * Drains queued main looper tasks, so fragment transactions and dialogs started by a click
     * take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setName(Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.name_value)).setText(name);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the weekday button whose label is the short name of the Calendar day. */
    private static void toggleWeekday(Activity activity, int calendarDay) {
        // getShortWeekdays is indexed by Calendar day constants, 1 for Sunday to 7 for Saturday.
        // Matching buttons by label rather than position keeps the helper working whatever day the
        // row starts with.
        String label = DateFormatSymbols.getInstance().getShortWeekdays()[calendarDay];
        // The row is the parent of the first weekday button, and every child is cast to Button, so
        // the row must hold only buttons.
        LinearLayout row = (LinearLayout) activity.findViewById(R.id.weekday_1_button).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            Button button = (Button) row.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.performClick();
            }
        }
    }

    /** Presses the event button and answers the event type screen with the type, altitude -6.5 and 7:30. */
    private static void chooseEventType(Activity activity, AlarmEventType type) {
        click(activity, R.id.select_event_button);
        // getNextStartedActivityForResult takes the request off the list, and receiveResult sends
        // the reply to the activity with that request's code.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectEventTypeActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("SelectedEventType", type.getValue())
                .putExtra("Altitude", -6.5).putExtra("TimeOfDay", 7.5));
    }

    @Test
    public void addedAlarmIsStoredAndScheduled() {
        Activity activity = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        setName(activity, "Evening walk");

        chooseEventType(activity, AlarmEventType.SUNSET);

        // Before/after with offset 0 opens the offset picker: 0 h 30 min, "before" is preselected
        click(activity, R.id.before_after_event_radio);
        // The picker is a DialogFragment found by its tag, and OK applies its value and closes it.
        DialogFragment picker = (DialogFragment) ((AddAlarmActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("ScrollHMPickerDialog");
        assertNotNull(picker);
        ((ScrollHMPicker) picker.requireView().findViewById(R.id.hm_picker)).setMinutes(30);
        picker.requireView().findViewById(R.id.button_ok).performClick();
        idle();

        // The checks below expect every other day selected, so days start selected and these taps
        // clear Saturday and Sunday.
        toggleWeekday(activity, Calendar.SATURDAY);
        toggleWeekday(activity, Calendar.SUNDAY);
        // Saving from the menu both stores the definition and schedules it.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        List<AlarmDefinition> stored = AlarmDefinition.listAll(AlarmDefinition.class);
        assertEquals(1, stored.size());
        AlarmDefinition ad = stored.get(0);
        assertEquals("Evening walk", ad.getName());
        assertEquals(AlarmEventType.SUNSET, ad.getType());
        assertEquals(-6.5, ad.getAltitude(), 0);
        assertEquals(7.5, ad.getTimeOfDay(), 0);
        assertTrue(ad.useOffset());
        assertEquals(-30, ad.getOffsetMinutes());
        SelectedWeekdays days = ad.getSelectedWeekdays();
        // Calendar.SUNDAY is 1 and SATURDAY is 7, so the loop covers all seven days.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            assertEquals(day != Calendar.SATURDAY && day != Calendar.SUNDAY, days.isSelected(day));
        }

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        long trigger = alarms.get(0).getTriggerAtMs();
        assertTrue(trigger > System.currentTimeMillis());
        // The trigger is read in Berlin time, the zone that the weekday and sunset-hour checks
        // assume.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        day.setTimeInMillis(trigger);
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        assertTrue(weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY);
        ScheduledAlarm sa = ScheduledAlarm.findByAlarmId(ad.getId()).get(0);
        // The trigger is 30 × 60 × 1000 = 1,800,000 ms before the event instant stored on the
        // scheduled alarm.
        assertEquals(sa.getEventMillis() - 30 * 60 * 1000L, trigger);
        day.setTimeInMillis(sa.getEventMillis());
        int hour = day.get(Calendar.HOUR_OF_DAY); // Berlin's sunsets fall between 15:50 and 21:40
        assertTrue(hour >= 15 && hour <= 21);
    }

    @Test
    public void untouchedNameFollowsTheChosenEventTypeATypedOneStays() {
        AlarmDefinitionManager.getAlarmDefinitions(); // loaded first, as by the main screen
        Activity activity = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.name_value);
        // A new alarm's untouched name is the default type's name, and choosing another type
        // replaces it.
        assertEquals("Sunrise", name.getText().toString());
        chooseEventType(activity, AlarmEventType.CIVIL_TWILIGHT_MORNING);
        assertEquals("Civil twilight (morning)", name.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving without editing stores the name that followed the type.
        assertEquals("Civil twilight (morning)", AlarmDefinition.listAll(AlarmDefinition.class).get(0).getName());

        // Once a name is typed, choosing a type no longer replaces it.
        setName(activity, "Dawn");
        chooseEventType(activity, AlarmEventType.SUNSET);
        assertEquals("Dawn", name.getText().toString());
    }

    @Test
    public void emptyNameIsRefused() {
        Activity activity = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        // A name that is blank after trimming counts as empty. Back then tries to save, is refused
        // with a dialog, and leaves the screen open.
        setName(activity, "  ");
        activity.onBackPressed();
        idle();

        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.name_empty), shadowOf(dialog).getMessage().toString());
        // A row exists, but its name is not the blank one, and nothing was scheduled.
        assertFalse(AlarmDefinition.listAll(AlarmDefinition.class).get(0).getName().trim().isEmpty());
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());
    }

    @Test
    public void editChangesTheSameRecord() {
        // The record is saved and added to the manager's cache, so the edit screen finds it by the
        // "id" extra.
        AlarmDefinition original = new AlarmDefinition();
        original.setName("Morning");
        original.save();
        AlarmDefinitionManager.add(original);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAlarmActivity.class)
                .putExtra("id", original.getId());
        Activity activity = Robolectric.buildActivity(EditAlarmActivity.class, intent).setup().get();
        assertEquals("Morning", ((EditText) activity.findViewById(R.id.name_value)).getText().toString());

        setName(activity, "Dawn");
        // The asserts expect vibration off after this click, so the saved record had vibration on.
        click(activity, R.id.vibrate_checkbox);
        // Back on a valid name saves and finishes the screen.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        List<AlarmDefinition> stored = AlarmDefinition.listAll(AlarmDefinition.class);
        assertEquals(1, stored.size());
        // The same id shows the edit updated the record instead of inserting a new one.
        assertEquals(original.getId(), stored.get(0).getId());
        assertEquals("Dawn", stored.get(0).getName());
        assertFalse(stored.get(0).mustVibrate());
        // The manager's cached copy reflects the new name too.
        assertEquals("Dawn", AlarmDefinitionManager.findById(original.getId()).getName());
    }

    // a rotation rebuilds the offset picker: it keeps its time, and OK still reaches the rebuilt alarm screen
    @Test
    public void offsetPickerSurvivesARotation() {
        AlarmDefinition ad = saved("Morning", AlarmEventType.SUNRISE);
        ad.setUseOffset(true);
        ad.setOffsetMinutes(-45);
        ad.save();
        ActivityController<EditAlarmActivity> controller = Robolectric.buildActivity(EditAlarmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditAlarmActivity.class).putExtra("id", ad.getId())).setup();
        // Opens the picker, then recreate() rebuilds the activity the way a rotation does, and the
        // fragment manager restores the picker under its tag.
        click(controller.get(), R.id.offset_button);
        controller.recreate();
        idle();
        DialogFragment picker = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("ScrollHMPickerDialog");
        ScrollHMPicker hmPicker = picker.requireView().findViewById(R.id.hm_picker);
        // The picker shows 45, the size of the −45 offset.
        assertEquals(45, hmPicker.getMinutes());
        hmPicker.setHours(1);
        picker.requireView().findViewById(R.id.button_ok).performClick();
        idle();
        Activity activity = controller.get();
        // The button text must read 1 h 45 min on the recreated activity, proving OK reaches the
        // new instance rather than the destroyed one.
        assertEquals("1" + activity.getString(R.string.hours_label) + " 45" + activity.getString(R.string.minutes_label),
                ((Button) activity.findViewById(R.id.offset_button)).getText().toString());
    }

    @Test
    public void ringtoneMusicAndVoiceReachTheAlarm() {
        Activity activity = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        setName(activity, "Sounds");

        click(activity, R.id.alarm_sound_value);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        // The picked ringtone URI is stored as its string form.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        AlarmDefinition ad = AlarmDefinition.listAll(AlarmDefinition.class).get(0);
        assertEquals(NotificationSoundType.RINGTONE, ad.getNotificationSoundType());
        assertEquals(ringtone.toString(), ad.getSoundUriString());

        // Music: the chosen document is copied into the app's files
        Uri song = Uri.parse("content://docs/music/song.mp3");
        // Registers three bytes for the content URI, so the copy step has something to read.
        shadowOf(activity.getContentResolver()).registerInputStream(song, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        click(activity, R.id.alarm_music_value);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(song));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ad = AlarmDefinition.listAll(AlarmDefinition.class).get(0);
        // The copy is named after the document's last path segment under the files directory, and
        // its length of 3 shows every byte arrived.
        File copy = new File(activity.getFilesDir(), "song.mp3");
        assertEquals(NotificationSoundType.MUSIC, ad.getNotificationSoundType());
        assertEquals(copy.getAbsolutePath(), ad.getMusicUriString());
        assertEquals(3, copy.length());

        // Choosing to read the event name switches the sound type to VOICE on the next save.
        click(activity, R.id.alarm_read_event_name);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(NotificationSoundType.VOICE,
                AlarmDefinition.listAll(AlarmDefinition.class).get(0).getNotificationSoundType());
    }
}
