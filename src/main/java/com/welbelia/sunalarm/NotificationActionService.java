/*
 * Started with an ACTION_SNOOZE or ACTION_DISMISS intent that carries the alarm ids, the service
 * runs the matching static method at once and then stops that start request. Both methods look up
 * the alarm, call into the shared AlarmController and finally broadcast ACTION_CLOSE to the app's
 * own package so the alarm screen closes. Because snooze and dismiss are static and
 * package-private, they can also be called directly with any Context.
 */
package com.welbelia.sunalarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.orm.SugarRecord;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmController;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.ScheduledAlarm;

/**
 * Carries out the Snooze and Dismiss actions of the alarm notification (and of the {@link AlarmActivity}).
 */
public class NotificationActionService extends Service {
    private static final String TAG = "NotificationActionService";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra gives -1, which is passed on unchanged.
            long alarmDefinitionId = intent.getLongExtra("AlarmDefinitionId", -1L);
            if ("ACTION_SNOOZE".equals(intent.getAction())) {
                snooze(this, alarmDefinitionId, intent.getLongExtra("ScheduledAlarmId", -1L));
            } else if ("ACTION_DISMISS".equals(intent.getAction())) {
                dismiss(this, alarmDefinitionId);
            }
        }
        // The work above runs synchronously, so the start request is stopped right after it; a
        // null intent or an unknown action only stops it. START_NOT_STICKY keeps the system from
        // restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Stop the sound and re-arm the alarm after the SNOOZE time.
     */
    static void snooze(Context context, long alarmDefinitionId, long scheduledAlarmId) {
        AlarmDefinition alarmDefinition = AlarmDefinitionManager.findById(alarmDefinitionId);
        ScheduledAlarm scheduledAlarm = SugarRecord.findById(ScheduledAlarm.class, scheduledAlarmId);
        // Both records must be found; otherwise only an error is logged, and the alarm screen is
        // still closed below.
        if (alarmDefinition != null && scheduledAlarm != null) {
            AlarmController alarmController = AlarmController.getTheAlarmController(context);
            // The ringing alarm is dismissed first and then armed again, with the delay taken from
            // the SNOOZE preference, which is 10 when it was never set.
            alarmController.dismiss(context, alarmDefinition, false, false);
            alarmController.snooze(context, alarmDefinition, scheduledAlarm,
                    PreferenceManager.getDefaultSharedPreferences(context).getInt("SNOOZE", 10));
        } else {
            FileLog.e(TAG, "snooze - no alarm found for id = " + alarmDefinitionId + " / " + scheduledAlarmId);
        }
        close(context);
    }

    /**
     * Stop the sound, cancel the notification and schedule the next alarm.
     */
    static void dismiss(Context context, long alarmDefinitionId) {
        AlarmDefinition alarmDefinition = AlarmDefinitionManager.findById(alarmDefinitionId);
        AlarmController alarmController = AlarmController.getTheAlarmController(context);
        // dismissSnoozing is used only while snoozing and with a found definition; every other
        // case, including a null definition, goes to dismiss with both flags true.
        if (alarmController.isSnoozing() && alarmDefinition != null) {
            alarmController.dismissSnoozing(context, alarmDefinition);
        } else {
            alarmController.dismiss(context, alarmDefinition, true, true);
        }
        close(context);
    }

    private static void close(Context context) {
        // close the alarm screen
        context.sendBroadcast(new Intent("ACTION_CLOSE").setPackage(context.getPackageName()));
    }
}
