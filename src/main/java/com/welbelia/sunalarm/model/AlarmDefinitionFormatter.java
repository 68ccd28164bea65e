/*
 * Builds display names for alarm events from Android string resources. Altitude alarms and
 * time-of-day alarms fill a format string with the alarm's altitude or its formatted time. Every
 * other event type takes a fixed name from a string array, which is loaded once when the single
 * shared instance is first requested.
 */
package com.welbelia.sunalarm.model;

import com.welbelia.sunalarm.R;
import com.welbelia.sunalarm.SunAlarmApp;

public class AlarmDefinitionFormatter {
    /**
     * Created on the first call to getAlarmDefinitionFormatter and reused afterwards.
     */
    private static AlarmDefinitionFormatter theAlarmDefinitionFormatter = null;
    private final String[] eventTypes;

    public String getEventName(AlarmDefinition alarmDefinition) {
        AlarmDefinition.AlarmEventType alarmEventType = alarmDefinition.getType();
        String eventName;
        if ((alarmEventType == AlarmDefinition.AlarmEventType.ALTITUDE_MORNING) ||
                (alarmEventType == AlarmDefinition.AlarmEventType.ALTITUDE_EVENING)) {
            // The morning format is the default and is replaced only for evening altitude alarms.
            int formatId = R.string.altitudeMorningFormat;
            if (alarmEventType == AlarmDefinition.AlarmEventType.ALTITUDE_EVENING) {
                formatId = R.string.altitudeEveningFormat;
            }
            eventName = String.format(SunAlarmApp.getContext().getResources().getString(formatId), alarmDefinition.getAltitude());
        } else if (alarmEventType == AlarmDefinition.AlarmEventType.TIME_OF_DAY) {
            eventName = String.format(
                    SunAlarmApp.getContext().getResources().getString(R.string.timeOfDayFormat),
                    DataModel.getDataModel().formatTime(alarmDefinition.getTimeOfDay()));
        } else {
            // All remaining types fall through to the fixed-name lookup by type alone.
            eventName = getEventName(alarmEventType);
        }
        return eventName;
    }

    public String getEventName(AlarmDefinition.AlarmEventType alarmEventType) {
        // The position comes from the enum's own index, so the order of eventArray must match
        // getIndex.
        int index = AlarmDefinition.AlarmEventType.getIndex(alarmEventType);
        return eventTypes[index];
    }

    private AlarmDefinitionFormatter() {
        eventTypes = SunAlarmApp.getContext().getResources().getStringArray(R.array.eventArray);
    }

    public static AlarmDefinitionFormatter getAlarmDefinitionFormatter() {
        if (theAlarmDefinitionFormatter == null) {
            theAlarmDefinitionFormatter = new AlarmDefinitionFormatter();
        }
        return theAlarmDefinitionFormatter;
    }
}
