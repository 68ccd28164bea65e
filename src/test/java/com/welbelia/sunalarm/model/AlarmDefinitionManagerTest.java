/*
 * Tests the alarm definition list kept by AlarmDefinitionManager and the AlarmDefinition record.
 * It covers the four sort orders, a one-time correction of stored twilight types on load, a JSON
 * round trip, editing a copy, event-derived names, and the sound a new alarm starts with. Records
 * come from saved() in ModelTestBase, and names() reads the manager's list in its current order
 * after each step.
 */
package com.welbelia.sunalarm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.orm.SugarRecord;
import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;
import com.welbelia.sunalarm.model.AlarmDefinition.NotificationSoundType;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class AlarmDefinitionManagerTest extends ModelTestBase {

    /**
     * Names in list order, joined with spaces; an empty list gives an empty string.
     */
    private static String names() {
        StringBuilder names = new StringBuilder();
        for (AlarmDefinition ad : AlarmDefinitionManager.getAlarmDefinitions()) {
            names.append(ad.getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void sortOrders() {
        AlarmDefinition b = saved("b", AlarmEventType.SUNSET);
        // A is inactive and the other two stay active.
        saved("A", AlarmEventType.SUNRISE).setActive(false);
        AlarmDefinition c = saved("c", AlarmEventType.TIME_OF_DAY);
        // c's time of day is b's next alarm taken modulo one day, as fractional hours, minus half
        // an hour. For example, 64800000 ms into the day is 18.0 hours, so c is set to 17.5 and
        // rings before b.
        c.setTimeOfDay((ScheduledAlarm.createScheduledAlarm(b).getAlarmMillis() % 86400000L) / 3600000.0 - 0.5);

        // Order 0 puts c before b by their next alarm, with the inactive A last.
        AlarmDefinitionManager.sortAlarmDefinitionList(0);
        assertEquals("c b A", names());
        AlarmDefinitionManager.sortAlarmDefinitionList(1);
        assertEquals("A b c", names());
        // Orders 1 and 2 sort by name. The results "A b c" and "c b A" place the capital A as a
        // lowercase a would be placed.
        AlarmDefinitionManager.sortAlarmDefinitionList(2);
        assertEquals("c b A", names());

        // The user-defined order lists only b and c; A is not in the string and ends up after
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ALARM_DEF_LIST_ORDER", b.getId() + " " + c.getId()).commit();
        AlarmDefinitionManager.sortAlarmDefinitionList(3);
        assertEquals("b c A", names());
    }

    @Test
    public void twilightTypesAreFixedOnce() {
        AlarmDefinition ad = new AlarmDefinition();
        // Stored as CIVIL_TWILIGHT_MORNING but read back as NAUTICAL_TWILIGHT_EVENING, both in
        // memory and in the database row.
        ad.setType(AlarmEventType.CIVIL_TWILIGHT_MORNING);
        ad.save();
        AlarmDefinition loaded = AlarmDefinitionManager.getAlarmDefinitions().get(0);
        assertEquals(AlarmEventType.NAUTICAL_TWILIGHT_EVENING, loaded.getType());
        assertEquals(AlarmEventType.NAUTICAL_TWILIGHT_EVENING, SugarRecord.findById(AlarmDefinition.class, ad.getId()).getType());
        // Once the correction has run, the flag is cleared, so a later reload leaves the already
        // corrected type alone.
        assertFalse(DataModel.getDataModel().mustFixTwilightAlarms());
        AlarmDefinitionManager.loadAlarmDefinitionsList();
        assertEquals(AlarmEventType.NAUTICAL_TWILIGHT_EVENING, loaded.getType());
    }

    @Test
    public void jsonRoundTripKeepsTheValuesButNotTheId() throws Exception {
        AlarmDefinition ad = saved("Wake up!", AlarmEventType.ALTITUDE_EVENING);
        ad.setAltitude(-6.5);
        ad.setUseOffset(true);
        ad.setOffsetMinutes(-15);
        ad.setNotificationSoundType(NotificationSoundType.VOICE);
        // The weekday set is also passed through the JSON, along with the altitude, offset and
        // sound type.
        ad.setSelectedWeekdays(new SelectedWeekdays(0x15));

        // The JSON is serialised to text and parsed again before building the copy; saving it must
        // create a new row with a new id but identical JSON.
        AlarmDefinition copy = new AlarmDefinition(new JSONObject(ad.getJSONObject().toString()));
        copy.save();
        assertNotEquals(ad.getId(), copy.getId());
        assertEquals(ad.getJSONObject().toString(), copy.getJSONObject().toString());
    }

    @Test
    public void copyKeepsTheRecordAndNamesFollowTheEventUntilSetByUser() {
        // A null name leaves the name to follow the event type.
        AlarmDefinition ad = saved(null, AlarmEventType.SUNRISE);
        AlarmDefinition edited = new AlarmDefinition(ad);
        // Changing the type renames the copy while no name has been set by the user. After
        // setName, a further type change keeps "Moon".
        edited.setType(AlarmEventType.MOONRISE);
        assertEquals("Moonrise", edited.getName());
        edited.setName("Moon");
        edited.setType(AlarmEventType.MOONSET);
        assertTrue(edited.isNameSetByUser());
        assertEquals("Moon", edited.getName());
        edited.save();

        // Saving the copy updates the one existing row instead of inserting a second. The object
        // read back is a different instance that carries the new name.
        List<AlarmDefinition> all = SugarRecord.listAll(AlarmDefinition.class);
        assertEquals(1, all.size());
        assertNotSame(ad, all.get(0));
        assertEquals("Moon", all.get(0).getName());
    }

    @Test
    public void newAlarmsTakeTheLastUsedSound() {
        AlarmDefinition ad = saved(null, AlarmEventType.SUNRISE);
        // Changing the sound on one definition is enough, without saving, for a definition created
        // afterwards to start with the same type and music path.
        ad.setNotificationSoundType(NotificationSoundType.MUSIC);
        ad.setMusicUriString("/files/song.mp3");
        AlarmDefinition next = new AlarmDefinition();
        assertEquals(NotificationSoundType.MUSIC, next.getNotificationSoundType());
        assertEquals("/files/song.mp3", next.getMusicUriString());
        assertFalse(next.getSoundUriString().isEmpty());
    }
}
