/*
 * Checks the alarm scheduler against Robolectric's shadow of the system AlarmManager and against
 * the stored ScheduledAlarm records. Scheduling one definition must set exactly one alarm clock
 * whose trigger matches the record, and clearing must remove both. Rescheduling must skip inactive
 * definitions, and an update must replace records in the past while keeping those still ahead.
 * Definitions come from the base class's saved helper, so they are both stored and known to
 * AlarmDefinitionManager before the scheduler reads them.
 */
package com.welbelia.sunalarm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class AlarmSchedulerTest extends ModelTestBase {

    /**
     * The shadow is fetched from the current application on each call, since each test runs in a
     * new app, and it lists every alarm still set through the AlarmManager.
     */
    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void schedulingSetsAnAlarmClockAndClearingCancelsIt() {
        AlarmDefinition ad = saved(null, AlarmEventType.SUNSET);
        ScheduledAlarm sa = AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(sa.getAlarmMillis(), alarms.get(0).getTriggerAtMs());
        // The alarm must carry AlarmClockInfo, and its trigger time must equal the record's alarm
        // time, so the alarm is set as an alarm clock.
        assertEquals(sa.getAlarmMillis(), alarms.get(0).getAlarmClockInfo().getTriggerTime());
        assertEquals(1, ScheduledAlarm.findByAlarmId(ad.getId()).size());

        AlarmScheduler.getAlarmScheduler().clearAllAlarms(ad);
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertTrue(ScheduledAlarm.findByAlarmId(ad.getId()).isEmpty());
    }

    @Test
    public void inactiveAlarmsAreNotScheduled() {
        AlarmDefinition ad = saved(null, AlarmEventType.SUNRISE);
        // The definition was already saved before being set inactive, so the test passes only if
        // rescheduling sees this change on the definition.
        ad.setActive(false);
        AlarmScheduler.getAlarmScheduler().rescheduleAllAlarms();
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
    }

    @Test
    public void updateReplacesMissedAlarmsAndKeepsPendingOnes() {
        AlarmDefinition missed = saved("Missed", AlarmEventType.SUNRISE);
        AlarmDefinition pending = saved("Pending", AlarmEventType.SUNRISE);
        long now = System.currentTimeMillis();
        // One record a minute in the past and one a minute ahead: the past one must give way to a
        // new record with a new id and a time after now, and the future one must keep its id.
        ScheduledAlarm old = new ScheduledAlarm(missed.getId(), now - 60000, now - 60000);
        old.save();
        ScheduledAlarm soon = new ScheduledAlarm(pending.getId(), now + 60000, now + 60000);
        soon.save();

        AlarmScheduler.getAlarmScheduler().updateScheduledAlarms(AlarmDefinitionManager.getAlarmDefinitions());

        List<ScheduledAlarm> replaced = ScheduledAlarm.findByAlarmId(missed.getId());
        assertEquals(1, replaced.size());
        assertNotEquals(old.getId(), replaced.get(0).getId());
        assertTrue(replaced.get(0).getAlarmMillis() > now);
        assertEquals(soon.getId(), ScheduledAlarm.findByAlarmId(pending.getId()).get(0).getId());
        // Two alarms must be set, the new one for the missed definition and the kept pending one,
        // so kept records are also handed to the AlarmManager and not only left in the database.
        assertEquals(2, alarmManager().getScheduledAlarms().size());
    }
}
