/*
 * Works out and stores the next time an alarm should ring for an alarm definition, kept through
 * SugarORM in the scheduledalarm table. createScheduledAlarm walks forward day by day from
 * yesterday. For each day it asks DataModel for that day's calculated events and picks the event
 * for the definition's type through getEventForType. It then applies the optional minute offset
 * and returns a new record for the first alarm time later than now. deleteAlarms and findByAlarmId
 * query stored rows by definition id; deleteAlarms also matches the snooze flag.
 */
package com.welbelia.sunalarm.model;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.welbelia.sunalarm.SunAlarmApp;
import com.welbelia.sunalarm.logging.FileLog;

import java.util.Calendar;
import java.util.List;

@Table(name = "scheduledalarm")
public class ScheduledAlarm extends SugarRecord
{
    private static final String TAG = "ScheduledAlarm";

    /**
     * Id of the AlarmDefinition this row belongs to; the queries below match it as the column
     * ALARM_DEFINITION_ID.
     */
    private long alarmDefinitionId;
    /**
     * Time of the calculated event itself in epoch milliseconds, before any offset is applied.
     */
    private long eventMillis;
    /**
     * When the alarm rings, in epoch milliseconds: the event time plus the definition's offset
     * minutes, or equal to eventMillis when no offset is used.
     */
    private long alarmMillis;
    /**
     * Stored as IS_SNOOZING and matched in deleteAlarms as 1 or 0; it stays false unless
     * setSnoozing is called.
     */
    private boolean isSnoozing;

    public ScheduledAlarm()
    {
        // Constructor needed by SugarORM
    }

    /**
     * Leaves isSnoozing false; the record is not saved here.
     */
    public ScheduledAlarm(long alarmDefinitionId, long eventMillis, long alarmMillis)
    {
        this.alarmDefinitionId = alarmDefinitionId;
        this.eventMillis = eventMillis;
        this.alarmMillis = alarmMillis;
    }

    /**
     * Returns null when no selected weekday within about a year yields a valid event whose alarm
     * time is after now, including when no weekday is selected at all.
     */
    public static ScheduledAlarm createScheduledAlarm(AlarmDefinition alarmDefinition)
    {
        if (SunAlarmApp.DO_LOG) FileLog.i(TAG, "createScheduledAlarm");

        SelectedWeekdays selDays = alarmDefinition.getSelectedWeekdays();

        DataModel dm = DataModel.getDataModel();
        Calendar now = dm.createCalendar();

        Calendar eventCal = null;
        Calendar alarmCal = null;
        boolean found = false;

        // Get a new Calendar starting with yesterday.
        // We need to go back one day to start with because "now" may already be after the
        // actual event and offset calculated for today. Yesterday we assume the event is
        // definitely in the past...
        Calendar dayCal = dm.createCalendar();
        dayCal.add(Calendar.DATE, -1); // move back one day
        // Each pass examines one day, and dayCal only moves forward. The loop ends at the first
        // alarm later than now, or once dayCal is more than 365 whole days past now, counted by
        // integer division of the millisecond difference.
        do
        {
            // check only selected days
            if (!selDays.isSelected(dayCal.get(Calendar.DAY_OF_WEEK)))
            {
                // go to next day
                if ((dayCal.getTimeInMillis() - now.getTimeInMillis()) / 1000 / 86400 > 365)
                    break; // we tried the whole year without getting a next selected alarm day. just give up...
                else
                {
                    // Skipped weekdays still advance dayCal, so a mask with no selected days runs
                    // until the 365-day limit and then breaks with found still false.
                    dayCal.add(Calendar.DATE, 1);
                    continue;
                }
            }

            // Events are calculated for the day in dayCal, so an alarm that has already passed
            // today is rejected below and the next selected day is tried.
            CalculatedAlarmEvents todayEvents =  dm.doCalc(dayCal, alarmDefinition);
            // Null here means the event type has no valid time on this day, and the day is
            // skipped.
            eventCal = getEventForType(todayEvents, alarmDefinition.getType());

            if (eventCal != null)
            {
                // The clone lets the offset shift only the alarm time, leaving eventCal, and so
                // eventMillis, at the unshifted event time.
                alarmCal = (Calendar)eventCal.clone();

                if (alarmDefinition.useOffset())
                {
                    // A negative offset rings before the event: with an event at 06:30 and an
                    // offset of -15, the alarm is at 06:15.
                    alarmCal.add(Calendar.MINUTE, alarmDefinition.getOffsetMinutes());
                }

                // Strictly after now: an alarm time equal to now is not accepted, so that day is
                // passed over.
                if (alarmCal.after(now))
                    found = true;
            }

            if (!found)
            {
                // go to next day
                if ((dayCal.getTimeInMillis() - now.getTimeInMillis()) / 1000 / 86400 > 365)
                    break; // we tried the whole year without getting a next selected alarm day. just give up...
                dayCal.add(Calendar.DATE, 1);
            }
        } while (!found);

        // Reaching the limit by break leaves found false while eventCal and alarmCal may still
        // hold an earlier day's past times, so found is what decides.
        if (alarmCal == null || eventCal == null || !found)
            return null;

        return new ScheduledAlarm(alarmDefinition.getId(), eventCal.getTimeInMillis(), alarmCal.getTimeInMillis());
    }

    /**
     * Removes the stored rows of one definition that have the given snooze state, so its snoozing
     * and regular alarms can be cleared separately; the flag is passed as the string 1 or 0 to
     * match the stored boolean.
     */
    public static void deleteAlarms(long alarmDefinitionId, boolean isSnoozing)
    {
        ScheduledAlarm.deleteAll(ScheduledAlarm.class, "ALARM_DEFINITION_ID = ? AND IS_SNOOZING = ?", new String[]{String.valueOf(alarmDefinitionId), isSnoozing ? "1" : "0"});
        if (SunAlarmApp.DO_LOG) FileLog.i(TAG, "deleteOldAlarms: alarmdefinition id = " + alarmDefinitionId);
    }

    /**
     * Returns every stored row of the definition, snoozing or not.
     */
    public static List<ScheduledAlarm> findByAlarmId(long alarmDefinitionId)
    {
        return ScheduledAlarm.find(ScheduledAlarm.class, "ALARM_DEFINITION_ID = ?", new String[]{String.valueOf(alarmDefinitionId)});
    }

    /**
     * Maps an event type onto the matching field of the day's calculated events. Types with a
     * validity flag give null when that flag is false. TIME_OF_DAY, SOLSTICE, EQUINOX and the moon
     * phases are returned as stored, and types not listed give null.
     */
    private static Calendar getEventForType(CalculatedAlarmEvents events, AlarmDefinition.AlarmEventType type)
    {
        switch (type)
        {
            case SUNRISE:
                return events.sunriseValid ? events.sunrise : null;

            case SUNSET:
                return events.sunsetValid ? events.sunset : null;

            case SUNNOON:
                return events.sunnoonValid ? events.sunnoon : null;

            case ASTRONOMICAL_TWILIGHT_MORNING:
                return events.astronomicalTwilightValid ? events.astronomicalTwilightStart : null;

            case NAUTICAL_TWILIGHT_MORNING:
                return events.nauticalTwilightValid ? events.nauticalTwilightStart : null;

            case CIVIL_TWILIGHT_MORNING:
                return events.civilTwilightValid ? events.civilTwilightStart : null;

            case ASTRONOMICAL_TWILIGHT_EVENING:
                return events.astronomicalTwilightValid ? events.astronomicalTwilightEnd : null;

            case NAUTICAL_TWILIGHT_EVENING:
                return events.nauticalTwilightValid ? events.nauticalTwilightEnd : null;

            case CIVIL_TWILIGHT_EVENING:
                return events.civilTwilightValid ? events.civilTwilightEnd : null;

            case GOLDEN_HOUR_MORNING_START:
                return events.goldenHourMorningValid ? events.goldenHourMorningStart : null;

            case GOLDEN_HOUR_MORNING_END:
                return events.goldenHourMorningValid ? events.goldenHourMorningEnd : null;

            case GOLDEN_HOUR_EVENING_START:
                return events.goldenHourEveningValid ? events.goldenHourEveningStart : null;

            case GOLDEN_HOUR_EVENING_END:
                return events.goldenHourEveningValid ? events.goldenHourEveningEnd : null;

            case BLUE_HOUR_MORNING_START:
                return events.blueHourMorningValid ? events.blueHourMorningStart : null;

            case BLUE_HOUR_MORNING_END:
                return events.blueHourMorningValid ? events.blueHourMorningEnd : null;

            case BLUE_HOUR_EVENING_START:
                return events.blueHourEveningValid ? events.blueHourEveningStart : null;

            case BLUE_HOUR_EVENING_END:
                return events.blueHourEveningValid ? events.blueHourEveningEnd : null;

            case ALTITUDE_MORNING:
                return events.altitudeValid ? events.altitudeMorning : null;

            case ALTITUDE_EVENING:
                return events.altitudeValid ? events.altitudeEvening : null;

            case TIME_OF_DAY:
                return events.timeOfDay;

            case SOLSTICE:
                return events.solstice;

            case EQUINOX:
                return events.equinox;

            case SOLAR_MIDNIGHT:
                return events.solarMidnightValid ? events.solarMidnight : null;

            case MOONRISE:
                return events.moonriseValid ? events.moonrise : null;

            case MOONSET:
                return events.moonsetValid ? events.moonset : null;

            case MOONTRANSIT:
                return events.moontransitValid ? events.moontransit : null;

            // moonPhases is read in phase order, from new moon at index 0 to waning crescent at
            // index 7.
            case NEXT_NEW_MOON:
                return events.moonPhases[0];

            case NEXT_WAXING_CRESCENT:
                return events.moonPhases[1];

            case NEXT_FIRST_QUARTER:
                return events.moonPhases[2];

            case NEXT_WAXING_GIBBOUS:
                return events.moonPhases[3];

            case NEXT_FULL_MOON:
                return events.moonPhases[4];

            case NEXT_WANING_GIBBOUS:
                return events.moonPhases[5];

            case NEXT_THIRD_QUARTER:
                return events.moonPhases[6];

            case NEXT_WANING_CRESCENT:
                return events.moonPhases[7];

            case LOWER_CULMINATION_MOON:
                return events.lowerCulminationMoonValid ? events.lowerCulminationMoon : null;

            default:
                return null;
        }
    }

    public long getAlarmDefinitionId()
    {
        return alarmDefinitionId;
    }

    public long getAlarmMillis()
    {
        return alarmMillis;
    }

    public long getEventMillis()
    {
        return eventMillis;
    }

    public boolean isSnoozing()
    {
        return isSnoozing;
    }

    /**
     * Changes only the alarm time; eventMillis keeps the event time.
     */
    public void setAlarmMillis(long alarmMillis)
    {
        this.alarmMillis = alarmMillis;
    }

    public void setSnoozing(boolean snoozing)
    {
        this.isSnoozing = snoozing;
    }
}
