/*
 * Drives MainActivity under Robolectric against alarm data set up with ModelTestBase's saved
 * helper. The tests cover listing alarms with their next scheduled time and the place, toggling
 * and removing rows, exporting and importing JSON through the document picker, the upgrade overlay
 * and the navigation drawer. Each test seeds its definitions before it calls start, and it reads
 * rows only afterwards. Every UI action is followed by idling the main looper, so that posted work
 * such as adapter updates has run before the assertions check it.
 */
package com.welbelia.sunalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.ModelTestBase;
import com.welbelia.sunalarm.model.ScheduledAlarm;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

public class MainActivityTest extends ModelTestBase {

    private MainActivity activity;

    @Before
    public void grantPermissions() {
        // Granted before each test so that the activity's permission checks succeed instead of
        // prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO);
    }

    private void start() {
        // setup() takes the activity through create, start and resume, and the idle then runs
        // whatever was posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
    }

    private static void idle(int seconds) {
        // Robolectric's paused main looper runs nothing posted until it is idled, and idleFor also
        // advances the simulated clock, which the 4-second waits in the removal test rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private View row(int position) {
        // Idling first lets pending adapter changes lay out, so a view holder exists for the
        // position; findViewHolderForAdapterPosition returns null for an unbound position.
        idle(0);
        RecyclerView list = activity.findViewById(R.id.recycler_view_alarms);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle(0);
    }

    private void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the menu item's selection handling as a drawer tap would, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void listsSavedAlarmsWithNextAlarmAndThePlace() {
        saved("Morning", AlarmEventType.SUNRISE);
        saved("Evening", AlarmEventType.SUNSET);
        DataModel.getDataModel().getPlace().setName("Berlin");
        start();

        View top = activity.findViewById(R.id.main_content);
        assertEquals("Berlin", text(top, R.id.text_location));
        // Only the prefix is compared, so both the standard-time and summer-time names of the zone
        // pass.
        assertTrue(text(top, R.id.text_timezone).startsWith("Central European"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view_alarms)).getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            AlarmDefinition ad = AlarmDefinitionManager.getAlarmDefinitions().get(i);
            // Each active definition must have exactly one pending ScheduledAlarm, and the row
            // must show its time formatted by DataModel.
            List<ScheduledAlarm> scheduled = ScheduledAlarm.findByAlarmId(ad.getId());
            assertEquals(1, scheduled.size());
            assertEquals(ad.getName(), text(row(i), R.id.event_name));
            // Row i is compared with definition i from the manager, so the list must show the
            // definitions in the manager's order.
            assertEquals(ad.getType() == AlarmEventType.SUNRISE ? "Sunrise" : "Sunset", text(row(i), R.id.event_value));
            assertEquals(DataModel.getDataModel().formatDateTime(scheduled.get(0).getAlarmMillis()),
                    text(row(i), R.id.next_alarm_value));
        }
    }

    @Test
    public void switchDeactivatesAndActivatesTheAlarm() {
        AlarmDefinition ad = saved("Morning", AlarmEventType.SUNRISE);
        start();

        // One tap must store the definition as inactive, drop its scheduled alarm and show a dash
        // for the next alarm; a second tap restores both.
        click(row(0), R.id.active_switch);
        assertFalse(AlarmDefinition.findById(AlarmDefinition.class, ad.getId()).isActive());
        assertTrue(ScheduledAlarm.findByAlarmId(ad.getId()).isEmpty());
        assertEquals("-", text(row(0), R.id.next_alarm_value));

        click(row(0), R.id.active_switch);
        assertTrue(AlarmDefinition.findById(AlarmDefinition.class, ad.getId()).isActive());
        assertEquals(1, ScheduledAlarm.findByAlarmId(ad.getId()).size());
    }

    // an alarm switched off moves behind the active one, and both rows show their new alarm
    @Test
    public void switchedOffAlarmMovesDownTheList() {
        saved("Morning", AlarmEventType.SUNRISE);
        saved("Evening", AlarmEventType.SUNSET);
        start();
        String first = text(row(0), R.id.event_name);
        String second = text(row(1), R.id.event_name);

        // Switching off the first row swaps the two, so position 0 now holds the other alarm and
        // the inactive one sits at index 1 with a dash.
        click(row(0), R.id.active_switch);
        assertEquals(second, text(row(0), R.id.event_name));
        assertEquals(first, text(row(1), R.id.event_name));
        assertEquals("-", text(row(1), R.id.next_alarm_value));
    }

    @Test
    public void removeWithUndoKeepsTheAlarmWithoutUndoDeletesIt() {
        AlarmDefinition ad = saved("Morning", AlarmEventType.SUNRISE);
        start();

        // Remove does not delete at once; the row first offers an undo button.
        click(row(0), R.id.remove_button);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.undo_button).getVisibility());
        click(row(0), R.id.undo_button);
        // The 4 seconds pass after the undo, so any delayed removal has had its chance, yet the
        // definition and its visible cell remain.
        idle(4);
        assertEquals(1, AlarmDefinition.count(AlarmDefinition.class));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.cell).getVisibility());

        View removeButton = row(0).findViewById(R.id.remove_button);
        // The button reference is kept because the row is leaving the list; after 4 seconds
        // without undo the removal goes through.
        removeButton.performClick();
        idle(4);
        removeButton.performClick(); // a tap on the row leaving the list
        // The removal clears the stored record, the manager's list and the scheduled alarm.
        assertEquals(0, AlarmDefinition.count(AlarmDefinition.class));
        assertTrue(AlarmDefinitionManager.getAlarmDefinitions().isEmpty());
        assertTrue(ScheduledAlarm.findByAlarmId(ad.getId()).isEmpty());
    }

    @Test
    public void exportWritesTheAlarmsAndImportAddsAndSchedulesThem() throws Exception {
        saved("Morning", AlarmEventType.SUNRISE);
        saved("Moon", AlarmEventType.MOONRISE);
        start();
        // One URI serves as the picked file for both export and import; the shadow content
        // resolver maps it to the registered streams, so the export lands in the byte array.
        Uri uri = Uri.parse("content://documents/alarms.json");
        Intent picked = new Intent().setData(uri);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, file);

        drawer(R.id.menu_export);
        // The export entry first shows a dialog, and only its positive button starts the
        // ACTION_CREATE_DOCUMENT picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // Hands the picked URI back as if the user had chosen it, which makes the activity write
        // the file.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, picked);
        idle(0);
        JSONArray exported = new JSONArray(file.toString());
        assertEquals(2, exported.length());
        // Summing the two types checks that both the sunrise and the moonrise alarm were written,
        // whatever their order in the array.
        assertEquals(AlarmEventType.MOONRISE.getValue() + AlarmEventType.SUNRISE.getValue(),
                exported.getJSONObject(0).getInt("type") + exported.getJSONObject(1).getInt("type"));

        // The exported bytes become the import source, so the import reads exactly what the export
        // wrote.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file.toByteArray()));
        drawer(R.id.menu_import);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, picked);
        List<AlarmDefinition> all = AlarmDefinitionManager.getAlarmDefinitions();
        // Import adds rather than replaces: 2 existing plus 2 imported gives 4, each with its own
        // scheduled alarm, while the toast counts only the 2 imported.
        assertEquals(4, AlarmDefinition.count(AlarmDefinition.class));
        assertEquals(4, all.size());
        for (AlarmDefinition ad : all) {
            assertEquals(1, ScheduledAlarm.findByAlarmId(ad.getId()).size());
        }
        assertEquals("2 alarms imported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importOfABrokenFileAddsNothing() throws Exception {
        start();
        Uri uri = Uri.parse("content://documents/broken.json");
        // Text that is not JSON must leave the database empty and show the failed_import message.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("no json".getBytes()));
        drawer(R.id.menu_import);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(0, AlarmDefinition.count(AlarmDefinition.class));
        assertEquals(activity.getString(R.string.failed_import), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liteWithTwoAlarmsShowsTheUpgradeOverlayInsteadOfTheAddScreen() {
        saved("Morning", AlarmEventType.SUNRISE);
        start();
        View fab = activity.findViewById(R.id.fab);
        View overlay = activity.findViewById(R.id.free_version_overlay_content);

        // With one saved alarm the add button still opens AddAlarmActivity.
        fab.performClick();
        assertEquals(AddAlarmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        saved("Evening", AlarmEventType.SUNSET);
        // With two alarms and no pro flag, the same tap starts nothing and shows the overlay in
        // place of the main content.
        fab.performClick();
        idle(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());

        // Back closes the overlay instead of finishing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(activity.isFinishing());

        // Once pro is set, the drawer's add entry opens the add screen even with two alarms.
        DataModel.getDataModel().setProVersion(true);
        drawer(R.id.menu_add_item);
        assertEquals(AddAlarmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        start();
        // Each pair holds a drawer item id and the activity it must start; the privacy entry opens
        // AboutActivity on the tab with index 1.
        Object[][] items = {
                {R.id.menu_location_dialog, GeoCoordinatesActivity.class}, {R.id.menu_prefs_item, SettingsActivity.class},
                {R.id.menu_upgrade, UpgradeActivity.class}, {R.id.menu_glossary_item, GlossaryActivity.class},
                {R.id.menu_trouble_shooting_item, TroubleShootingActivity.class}, {R.id.menu_about_item, AboutActivity.class},
                {R.id.action_privacy_item, AboutActivity.class}};
        for (Object[] item : items) {
            drawer((Integer) item[0]);
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass sees
            // only the intent that its own item started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
            if (item[0].equals(R.id.action_privacy_item)) {
                assertEquals(1, intent.getIntExtra("tab_idx", -1));
            }
        }
    }
}
