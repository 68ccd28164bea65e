/*
 * Handles the broadcast for a due alarm. The "id" extra is a ScheduledAlarm record id, which is
 * loaded with Sugar ORM and then resolved to its AlarmDefinition. AlarmController notifies the
 * user only when that definition exists and is active; the other cases are logged, and the
 * receiver returns.
 */
package com.welbelia.sunalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarRecord;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmController;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.ScheduledAlarm;

import startup.ContextInitializer;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the broadcast carries no "id" extra.
        long id = intent.getLongExtra("id", -1L);
        if (SunAlarmApp.DO_LOG) {
            FileLog.d(TAG, "onReceive: id = " + id);
            AlarmDefinitionManager.dumpAlarmDefinitions(AlarmDefinitionManager.getAlarmDefinitions());
        }
        // Called before any database lookup in this method.
        ContextInitializer.initialize(context);
        ScheduledAlarm scheduledEvent = SugarRecord.findById(ScheduledAlarm.class, id);
        AlarmDefinition alarmDefinition = null;
        if (scheduledEvent != null) {
            alarmDefinition = AlarmDefinitionManager.findById(scheduledEvent.getAlarmDefinitionId());
        } else {
            FileLog.e(TAG, "No alarm found for scheduled event id: " + id);
            // The Crashlytics call is wrapped so a failure there is only written to the file log
            // and cannot break the receiver.
            try {
                FirebaseCrashlytics.getInstance().log("AlarmReceiver::onReceive - could not find alarm for event id = " + id);
            } catch (Exception e) {
                FileLog.e(TAG, "failed to log crashlytics message: " + e.getMessage());
            }
            return;
        }
        // A missing or inactive definition skips the notification and ends in the error log below.
        if (alarmDefinition != null && alarmDefinition.isActive()) {
            AlarmController.getTheAlarmController(context).notifyUser(context, scheduledEvent);
            return;
        }
        FileLog.e(TAG, "Failed to find alarm definition for alarm event");
    }
}
