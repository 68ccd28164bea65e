/*
 * Drives the settings screen under Robolectric. Each test opens SettingsActivity through an
 * ActivityController, works a preference or its dialog, and then checks the stored value, the
 * summary shown, or the effect elsewhere in the app. The controller held in settings is shared by
 * open(), fragment() and summary(), so open() must run before either helper. Dialogs appear
 * through fragment transactions, so the main looper is idled after a click and before the dialog
 * fragment is looked up by its tag. The snooze, sort order and colour scheme tests follow a
 * setting into the notification service, the alarm list and another activity.
 */
package com.welbelia.sunalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.orm.SugarRecord;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.ModelTestBase;
import com.welbelia.sunalarm.model.ScheduledAlarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

public class SettingsActivityTest extends ModelTestBase {
    /**
     * The app's default preferences file, which the settings screen writes and which tests read
     * and seed directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<SettingsActivity> settings;

    /**
     * setup() runs the activity through create, start and resume, so the settings fragment is
     * attached by the time it is returned.
     */
    private SettingsActivity.SettingsFragment open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        return fragment();
    }

    /**
     * Looked up again on every call instead of cached, so it returns whichever fragment the
     * activity holds in its container at that moment.
     */
    private SettingsActivity.SettingsFragment fragment() {
        return (SettingsActivity.SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * String.valueOf turns a missing summary into the text "null", so an assertEquals fails with a
     * readable mismatch instead of throwing.
     */
    private String summary(String key) {
        return String.valueOf(fragment().findPreference(key).getSummary());
    }

    /**
     * The definition is saved a second time after setActive(false), so it is stored as inactive.
     */
    private static AlarmDefinition alarm(String name) {
        AlarmDefinition ad = saved(name, AlarmDefinition.AlarmEventType.SUNRISE);
        ad.setActive(false);
        ad.save();
        return ad;
    }

    /**
     * Joins the names in the manager's current list order with single spaces; for alarms b, a and
     * c sorted descending it gives "c b a".
     */
    private static String names() {
        StringBuilder names = new StringBuilder();
        for (AlarmDefinition ad : AlarmDefinitionManager.getAlarmDefinitions()) {
            names.append(ad.getName()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Depth-first search of the view tree that returns the first SeekBar found, or null when the
     * tree holds none.
     */
    private static SeekBar seekBarIn(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar seekBar = seekBarIn(((ViewGroup) view).getChildAt(i));
            if (seekBar != null) {
                return seekBar;
            }
        }
        return null;
    }

    /**
     * Resolves the theme's isLightTheme attribute; any non-zero data counts as light.
     */
    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void opensWithSummariesFromStoredValues() {
        // Values are seeded before the activity opens, so the summaries must come from storage.
        // TTS_VOLUME_PERCENTAGE_VALUE, REPEAT_VOICE and COLOR_SCHEME are left unset and show their
        // defaults.
        prefs.edit().putInt("SNOOZE", 5).putInt("SNOOZE_DURATION_UNIT", 0).putInt("STOP_ALARM", 1)
                .putInt("VOLUME_PERCENTAGE_VALUE", 40).putBoolean("SHAKE_TO_DISMISS", false)
                .putString("ALARM_SORT_ORDER", "2").putString("INCREASE_VOLUME", "60")
                .putString("TIME_BETWEEN_REPETITIONS", "1").commit();
        open();
        // Unit 0 shows the stored number as seconds.
        assertEquals("5 seconds", summary("SNOOZE"));
        // STOP_ALARM has no unit stored, and 1 is shown as one minute.
        assertEquals("1 minute", summary("STOP_ALARM"));
        assertEquals("40 %", summary("VOLUME_PERCENTAGE_VALUE"));
        assertEquals("75 %", summary("TTS_VOLUME_PERCENTAGE_VALUE"));
        assertEquals("No", summary("SHAKE_TO_DISMISS"));
        assertEquals("Yes", summary("REPEAT_VOICE"));
        assertEquals("Name descending", summary("ALARM_SORT_ORDER"));
        // INCREASE_VOLUME is stored as a string of seconds and shown converted, so "60" reads as
        // one minute.
        assertEquals("1 minute", summary("INCREASE_VOLUME"));
        assertEquals("1 second", summary("TIME_BETWEEN_REPETITIONS"));
        assertEquals("Light", summary("COLOR_SCHEME"));
    }

    @Test
    public void afterAPauseChangesStillUpdateSummariesAndTheIntervalTakesSixDigits() {
        open();
        // A pause and resume cycle runs before the edit, so the summary must still follow changes
        // made after the listener has been through onPause and onResume.
        settings.pause().resume();
        fragment().findPreference("TIME_BETWEEN_REPETITIONS").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preference library shows its edit-text dialog under this fixed fragment tag.
        DialogFragment editor = (DialogFragment) settings.get().getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        AlertDialog dialog = (AlertDialog) editor.getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("12345678901");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Eleven digits were typed, and only the first six are kept: "12345678901" is stored as
        // "123456".
        assertEquals("123456", prefs.getString("TIME_BETWEEN_REPETITIONS", ""));
        assertEquals("123456 seconds", summary("TIME_BETWEEN_REPETITIONS"));
    }

    @Test
    public void speechEngineWithoutAVoiceIsShutDownWhenChangedAndWhenLeaving() {
        open();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a successful init on the first engine while no voice is selected.
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS); // no current voice
        // commit() writes synchronously, so the engine change is seen before the next line asks
        // for the newest TextToSpeech instance.
        prefs.edit().putString("SELECTED_TTS_ENGINE", "com.example.tts").commit();
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(first).isShutdown());
        assertFalse(shadowOf(second).isShutdown());
        // Tearing the activity down must release the engine that is still open.
        settings.pause().stop().destroy();
        assertTrue(shadowOf(second).isShutdown());
    }

    @Test
    public void snoozePickerStoresValueAndUnitWhichTheSnoozeActionUses() {
        open().findPreference("SNOOZE").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The duration dialog is looked up under the tag the settings code gives it.
        DialogFragment picker = (DialogFragment) settings.get().getSupportFragmentManager().findFragmentByTag("NumberPickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.durationPicker)).setValue(5);
        ((NumberPicker) dialog.findViewById(R.id.unitPicker)).setValue(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, prefs.getInt("SNOOZE", 10));
        assertEquals(0, prefs.getInt("SNOOZE_DURATION_UNIT", 1));
        assertEquals("5 seconds", summary("SNOOZE"));

        AlarmDefinition ad = alarm("Wake up");
        long now = System.currentTimeMillis();
        // A ScheduledAlarm due now stands in for the alarm that is ringing when the snooze action
        // arrives.
        ScheduledAlarm ringing = new ScheduledAlarm(ad.getId(), now, now);
        ringing.save();
        // The ids are cast to long so the putExtra(String, long) overload is chosen; a boxed Long
        // would match the Serializable overload first and be stored as a different extra type.
        Intent snooze = new Intent(RuntimeEnvironment.getApplication(), NotificationActionService.class).setAction("ACTION_SNOOZE")
                .putExtra("AlarmDefinitionId", (long) ad.getId()).putExtra("ScheduledAlarmId", (long) ringing.getId());
        Robolectric.buildService(NotificationActionService.class, snooze).create().startCommand(0, 1);
        ScheduledAlarm snoozed = SugarRecord.findById(ScheduledAlarm.class, ringing.getId());
        assertTrue(snoozed.isSnoozing());
        // 5 seconds of snooze gives a delay of at least 5000 ms. The upper bound of 60000 ms
        // separates this from 5 minutes, which would mean the unit had been ignored.
        long delay = snoozed.getAlarmMillis() - now;
        assertTrue("snoozed for " + delay + " ms", delay >= 5000 && delay < 60000);
    }

    @Test
    public void volumeSeekBarDialogStoresItsValue() {
        // The volume preference opens its own dialog tagged "SeekBarDialog", and the seek bar
        // inside it is found by searching the window's view tree.
        open().findPreference("VOLUME_PERCENTAGE_VALUE").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment seekBarDialog = (DialogFragment) settings.get().getSupportFragmentManager().findFragmentByTag("SeekBarDialog");
        AlertDialog dialog = (AlertDialog) seekBarDialog.getDialog();
        seekBarIn(dialog.getWindow().getDecorView()).setProgress(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, prefs.getInt("VOLUME_PERCENTAGE_VALUE", 75));
        assertEquals("30 %", summary("VOLUME_PERCENTAGE_VALUE"));
    }

    @Test
    public void sortOrderChoiceReordersTheAlarmList() {
        // The alarms are saved out of name order so that each sort has to move them.
        alarm("b");
        alarm("a");
        alarm("c");
        ListPreference sortOrder = open().findPreference("ALARM_SORT_ORDER");
        // Value "2" sorts by name descending. Setting the value is enough for the list to be
        // reordered, with no dialog involved.
        sortOrder.setValue("2");
        assertEquals("c b a", names());
        sortOrder.setValue("1");
        assertEquals("a b c", names());
        // user defined: the current order is kept
        sortOrder.setValue("3");
        // After choosing the user-defined order, the ids in the list's current order must match
        // the space-separated string stored under ALARM_DEF_LIST_ORDER.
        StringBuilder ids = new StringBuilder();
        for (AlarmDefinition ad : AlarmDefinitionManager.getAlarmDefinitions()) {
            ids.append(ad.getId()).append(' ');
        }
        assertEquals(ids.toString().trim(), prefs.getString("ALARM_DEF_LIST_ORDER", "").trim());
    }

    @Test
    public void darkColourSchemeRethemesSettingsAndTheOtherScreens() {
        // A second activity is opened first and then paused, so its theme can be checked after the
        // scheme changes while it is in the background.
        ActivityController<ThemedActivity> other = Robolectric.buildActivity(ThemedActivity.class).setup();
        assertTrue(isLight(other.get()));
        other.pause();

        ListPreference colorScheme = open().findPreference("COLOR_SCHEME");
        // Value "1" selects the dark scheme; idling lets the settings activity apply the change to
        // itself.
        colorScheme.setValue("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isLight(settings.get()));
        assertEquals("Dark", summary("COLOR_SCHEME"));

        // Resuming the other activity must pick up the dark scheme it missed while paused.
        other.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isLight(other.get()));
    }
}
