/*
 * Checks how alarm times are computed in Berlin. The tests cover finding saved definitions again
 * and the default sunrise name, then sun, moon and time-of-day events on a fixed date. They also
 * cover weekday selection, the optional offset and a new moon within a lunar month. Tests built on
 * createScheduledAlarm depend on the current time, so they assert ranges. The fixed-date tests
 * call DataModel.doCalc for noon Berlin time on 21 June 2024 and compare with UTC instants within
 * a tolerance.
 */
package com.welbelia.sunalarm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NextAlarmTest extends ModelTestBase {
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    /**
     * Builds a UTC instant from a month counted from 1; clear drops the current seconds and
     * milliseconds, and Calendar months count from 0, so June is passed as 6 and set as 5.
     */
    private static long utc(int year, int month, int day, int hour, int minute) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTimeInMillis();
    }

    /**
     * Noon Berlin summer time on 21 June 2024, which is 10:00 UTC.
     */
    private static CalculatedAlarmEvents on21June2024(AlarmDefinition ad) {
        Calendar day = new GregorianCalendar(BERLIN);
        day.clear();
        day.set(2024, Calendar.JUNE, 21, 12, 0);
        return DataModel.getDataModel().doCalc(day, ad);
    }

    @Test
    public void savedAlarmIsFoundAgainAndItsNextAlarmComputed() {
        AlarmDefinition ad = saved(null, AlarmEventType.SUNRISE);
        assertSame(ad, AlarmDefinitionManager.findById(ad.getId()));
        // Reloading the list from the database must hand back the instance already known, not a
        // new copy.
        AlarmDefinitionManager.loadAlarmDefinitionsList();
        assertSame(ad, AlarmDefinitionManager.getAlarmDefinitions().get(0));
        assertEquals("Sunrise", ad.getName());

        ScheduledAlarm sa = ScheduledAlarm.createScheduledAlarm(ad);
        long now = System.currentTimeMillis();
        assertEquals(ad.getId().longValue(), sa.getAlarmDefinitionId());
        assertEquals(sa.getEventMillis(), sa.getAlarmMillis());
        // With no offset the alarm equals the event; the next sunrise must lie after now and
        // within a day, with ten minutes to spare for sunrise shifting from day to day.
        assertTrue(sa.getAlarmMillis() > now && sa.getAlarmMillis() < now + DAY + 10 * MINUTE);
    }

    @Test
    public void eventsAtBerlinOnAFixedDate() {
        AlarmDefinition ad = new AlarmDefinition();
        CalculatedAlarmEvents sun = on21June2024(ad);
        assertTrue(sun.sunriseValid && sun.sunsetValid);
        // Sunrise about 02:43 UTC (04:43 Berlin summer time) and sunset about 19:33 UTC (21:33),
        // each within three minutes.
        assertEquals(utc(2024, 6, 21, 2, 43), sun.sunrise.getTimeInMillis(), 3 * MINUTE);
        assertEquals(utc(2024, 6, 21, 19, 33), sun.sunset.getTimeInMillis(), 3 * MINUTE);
        ad.setType(AlarmEventType.NEXT_FULL_MOON);
        // Index 4 of moonPhases is checked against the full moon on 22 June 2024 near 01:08 UTC,
        // within half an hour.
        assertEquals(utc(2024, 6, 22, 1, 8), on21June2024(ad).moonPhases[4].getTimeInMillis(), 30 * MINUTE);
        ad.setType(AlarmEventType.TIME_OF_DAY);
        ad.setTimeOfDay(7.5);
        // 7.5 hours is 7:30 Berlin time, and two hours of summer offset make it exactly 05:30 UTC.
        assertEquals(utc(2024, 6, 21, 5, 30), on21June2024(ad).timeOfDay.getTimeInMillis());
        assertTrue(ad.getName().startsWith("At 7:30"));
        ad.setTimeOfDay(0.5); // before Berlin's UTC offset: the UTC time of day is negative
        // 0:30 minus two hours is -1:30 on the 21st, which must roll back to 22:30 UTC on the
        // 20th.
        assertEquals(utc(2024, 6, 20, 22, 30), on21June2024(ad).timeOfDay.getTimeInMillis());
    }

    @Test
    public void onlySelectedWeekdaysAreAlarmed() {
        AlarmDefinition ad = saved(null, AlarmEventType.SUNRISE);
        ad.setType(AlarmEventType.TIME_OF_DAY);
        Calendar inThreeDays = Calendar.getInstance(BERLIN);
        inThreeDays.add(Calendar.DATE, 3);
        // Starts from a mask with no days and selects only the weekday three days ahead, so the
        // alarm must fall on that day.
        SelectedWeekdays days = new SelectedWeekdays(0);
        days.selectWeekday(inThreeDays.get(Calendar.DAY_OF_WEEK));
        ad.setSelectedWeekdays(days);

        Calendar alarm = Calendar.getInstance(BERLIN);
        alarm.setTimeInMillis(ScheduledAlarm.createScheduledAlarm(ad).getAlarmMillis());
        assertEquals(inThreeDays.get(Calendar.DAY_OF_YEAR), alarm.get(Calendar.DAY_OF_YEAR));
        // A time-of-day definition left at its default time rings at 12 Berlin time.
        assertEquals(12, alarm.get(Calendar.HOUR_OF_DAY));

        ad.setSelectedWeekdays(new SelectedWeekdays(0));
        // With no weekday selected there is no next alarm, and null is returned.
        assertNull(ScheduledAlarm.createScheduledAlarm(ad));
    }

    @Test
    public void offsetMovesTheAlarmOnlyWhenUsed() {
        AlarmDefinition ad = saved(null, AlarmEventType.SUNRISE);
        ad.setType(AlarmEventType.SUNSET);
        ad.setOffsetMinutes(-30);
        ScheduledAlarm unused = ScheduledAlarm.createScheduledAlarm(ad);
        // An offset of -30 minutes has no effect until setUseOffset(true) is called.
        assertEquals(unused.getEventMillis(), unused.getAlarmMillis());

        ad.setUseOffset(true);
        ScheduledAlarm before = ScheduledAlarm.createScheduledAlarm(ad);
        // With the offset used, the alarm comes 30 minutes before the sunset event and must still
        // lie after now.
        assertEquals(before.getEventMillis() - 30 * MINUTE, before.getAlarmMillis());
        assertTrue(before.getAlarmMillis() > System.currentTimeMillis());
    }

    @Test
    public void moonPhaseAlarmIsWithinALunarMonth() {
        AlarmDefinition ad = saved(null, AlarmEventType.SUNRISE);
        ad.setType(AlarmEventType.NEXT_NEW_MOON);
        ScheduledAlarm sa = ScheduledAlarm.createScheduledAlarm(ad);
        assertNotNull(sa);
        long now = System.currentTimeMillis();
        // A lunar month is about 29.5 days, so the next new moon must fall within 30 days of now.
        assertTrue(sa.getAlarmMillis() > now && sa.getAlarmMillis() < now + 30 * DAY);
    }
}
