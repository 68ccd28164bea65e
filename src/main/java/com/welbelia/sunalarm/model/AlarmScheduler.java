/*
 * Registers alarms with the Android AlarmManager as alarm clocks and keeps them in step with the
 * ScheduledAlarm records stored for each alarm definition. A single lazily created instance holds
 * the Context and AlarmManager, which setAlarmManager() must supply before any scheduling or
 * cancelling call. scheduleAlarm() clears a definition's old alarms, then creates, saves and
 * registers the next ScheduledAlarm. updateScheduledAlarms() drops past alarms and re-registers
 * the rest. Each registration uses a broadcast PendingIntent to AlarmReceiver whose request code
 * is the scheduled alarm's id, so cancelAlarms() can rebuild a matching intent.
 */
package com.welbelia.sunalarm.model;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welbelia.sunalarm.AlarmReceiver;
import com.welbelia.sunalarm.MainActivity;
import com.welbelia.sunalarm.SunAlarmApp;
import com.welbelia.sunalarm.logging.FileLog;

import java.util.Calendar;
import java.util.List;

public class AlarmScheduler {

    private static final String TAG = "AlarmScheduler";

    @SuppressLint("StaticFieldLeak")
    private static AlarmScheduler theAlarmScheduler = null;

    private AlarmManager alarmManager;
    private Context context;

    private AlarmScheduler() {

    }

    /**
     * Cancels the AlarmManager registration of each ScheduledAlarm stored for the definition by
     * rebuilding the same broadcast intent and request code; the stored records themselves are
     * left alone here.
     */
    private void cancelAlarms(AlarmDefinition alarmDefinition) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "cancelAlarm()");
        }

        List<ScheduledAlarm> alarms = ScheduledAlarm.findByAlarmId(alarmDefinition.getId());
        for (ScheduledAlarm sa : alarms) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("id", sa.getId());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            // The id is narrowed to int the same way as when scheduling, so the two PendingIntents
            // match.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, (int) sa.getId().longValue(), intent, flags);
            alarmManager.cancel(pendingIntent);

            if (SunAlarmApp.DO_LOG) {
                FileLog.i(TAG, "canceled: eventId = " + sa.getId());
            }
        }
    }

    /**
     * Not synchronized; the first call creates the instance without a Context or AlarmManager.
     */
    public static AlarmScheduler getAlarmScheduler() {
        if (theAlarmScheduler == null) {
            theAlarmScheduler = new AlarmScheduler();
        }
        return theAlarmScheduler;
    }

    /**
     * Cancels before deleting, since cancelAlarms() finds what to cancel through the stored
     * ScheduledAlarms.
     */
    public void clearAllAlarms(AlarmDefinition alarmDefinition) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "clearAllAlarms: id = " + alarmDefinition.getId());
        }

        cancelAlarms(alarmDefinition);
        ScheduledAlarm.deleteAlarms(alarmDefinition.getId(), false);
    }

    /**
     * Same two steps as clearAllAlarms(), but passes true to deleteAlarms().
     */
    public void clearSnoozingAlarm(AlarmDefinition alarmDefinition) {
        cancelAlarms(alarmDefinition);
        ScheduledAlarm.deleteAlarms(alarmDefinition.getId(), true);
    }

    public void rescheduleAllAlarms() {
        for (AlarmDefinition alarmDefinition : AlarmDefinitionManager.getAlarmDefinitions()) {
            scheduleAlarm(alarmDefinition);
        }
    }

    /**
     * Returns the saved ScheduledAlarm, or null when the definition is inactive or no next alarm
     * can be created; old alarms are cleared in every case.
     */
    public ScheduledAlarm scheduleAlarm(AlarmDefinition alarmDefinition) {
        clearAllAlarms(alarmDefinition);
        if (alarmDefinition.isActive()) {
            ScheduledAlarm scheduledAlarm = ScheduledAlarm.createScheduledAlarm(alarmDefinition);
            if (scheduledAlarm != null) {
                scheduledAlarm.save();
                scheduleWithAlarmManager(alarmDefinition, scheduledAlarm);
            }
            return scheduledAlarm;
        }
        return null;
    }

    public void scheduleWithAlarmManager(AlarmDefinition alarmDefinition, ScheduledAlarm scheduledAlarm) {
        if (alarmDefinition.isActive()) {

            if (SunAlarmApp.DO_LOG) {
                FileLog.i(TAG, "alarmDefinition: " + " id: " + alarmDefinition.getId()
                        + " offset: " + alarmDefinition.getOffsetMinutes());
            }

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("id", scheduledAlarm.getId());

            //activity opened from the system's alarm clock info
            Intent iDismiss = new Intent(context, MainActivity.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent piDismiss = PendingIntent.getActivity(context, 0, iDismiss, PendingIntent.FLAG_IMMUTABLE);

            // FLAG_UPDATE_CURRENT lets a later registration with the same scheduled alarm id
            // replace the extras.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context.getApplicationContext(), (int) scheduledAlarm.getId().longValue(), intent, flags);

            // setAlarmClock fires at the exact time and shows the alarm in the system's alarm
            // clock UI; registering again with a matching PendingIntent replaces the earlier
            // registration.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(scheduledAlarm.getAlarmMillis(), piDismiss), pendingIntent);

            if (SunAlarmApp.DO_LOG) {
                FileLog.i(TAG, "Scheduled alarm: " + alarmDefinition.getName()
                        + " alarm definition id: " + alarmDefinition.getId()
                        + " scheduled alarm id: " + scheduledAlarm.getId());
                FileLog.i(TAG, DataModel.getDataModel().formatDateTime(scheduledAlarm.getAlarmMillis()));
            }
        }
    }

    /**
     * Must be called before any method that schedules or cancels, since those use these two fields
     * directly.
     */
    public void setAlarmManager(Context context, AlarmManager alarmManager) {
        this.context = context;
        this.alarmManager = alarmManager;
    }

    /**
     * For each definition, deletes stored alarms more than 3000 ms in the past unless one is the
     * data model's pending alarm, re-registers the others, and schedules a fresh alarm when none
     * remain.
     */
    public void updateScheduledAlarms(List<AlarmDefinition> alarmDefinitions) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "updateScheduledAlarms( )");
        }
        Calendar now = Calendar.getInstance();

        for (AlarmDefinition ad : alarmDefinitions) {
            int deleteCounter;
            List<ScheduledAlarm> scheduledAlarms = ScheduledAlarm.findByAlarmId(ad.getId());
            deleteCounter = 0;
            long millisNow = now.getTimeInMillis();
            if (SunAlarmApp.DO_LOG) {
                FileLog.i(TAG, "now millis: " + millisNow);
            }
            for (ScheduledAlarm sa : scheduledAlarms) {
                if (SunAlarmApp.DO_LOG) {
                    FileLog.i(TAG, "alarm id: " + sa.getId() + " millis: " + sa.getAlarmMillis());
                }
                // Example: with now = 10,000 ms, an alarm at 6,000 ms is 4,000 ms late and is
                // deleted, while one at 8,000 ms is only 2,000 ms late and is re-registered.
                if ( ( ( millisNow - sa.getAlarmMillis() ) > 3000 )
                        && ( sa.getId().longValue() != DataModel.getDataModel().getPendingAlarmId() ) ) { //missed alarm! but not the pendingAlarm!
                    if (SunAlarmApp.DO_LOG) {
                        FileLog.i(TAG, "deleting old scheduled alarm with id = " + sa.getId());
                    }
                    sa.delete();
                    deleteCounter++;
                } else {
                    scheduleWithAlarmManager(ad, sa);
                }
            }
            // Also true when the definition had no stored alarms, since 0 equals 0;
            // scheduleAlarm() then creates the next one for an active definition.
            if (deleteCounter == scheduledAlarms.size()) {
                scheduleAlarm(ad);
                if (SunAlarmApp.DO_LOG) {
                    FileLog.i(TAG, "no scheduled alarm found for alarm definiiton: id = " + ad.getId());
                    FileLog.i(TAG, "-> scheduled one");
                }
            }
        }

        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "updateScheduledAlarms( ) - done");
        }
    }
}
