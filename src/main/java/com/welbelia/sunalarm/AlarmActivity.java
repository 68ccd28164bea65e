/*
 * Shows the alarm that fired, identified by the ScheduledAlarm id in the intent, and offers snooze
 * and dismiss, both handed to NotificationActionService. While the screen is open the data model's
 * pending alarm id is that id, and it is reset to 0 on destroy. Any ACTION_CLOSE broadcast from
 * within the app closes the screen. If the scheduled alarm or its definition cannot be found, the
 * activity finishes at once.
 */
package com.welbelia.sunalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.orm.SugarRecord;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionFormatter;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.ScheduledAlarm;

/**
 * Full screen alarm screen (also over the lock screen) with Snooze and Dismiss.
 * Extra "id": the id of the {@link ScheduledAlarm} that fired.
 */
public class AlarmActivity extends ThemedActivity {

    private long scheduledAlarmId;
    private long alarmDefinitionId;

    /**
     * Lets other parts of the app close this screen with an ACTION_CLOSE broadcast.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        // A missing extra gives -1.
        scheduledAlarmId = getIntent().getLongExtra("id", -1L);
        // Registered before any early finish, because onDestroy always unregisters it.
        ContextCompat.registerReceiver(this, closeReceiver, new IntentFilter("ACTION_CLOSE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        DataModel.getDataModel().setPendingAlarmId(scheduledAlarmId);

        ScheduledAlarm scheduledAlarm = SugarRecord.findById(ScheduledAlarm.class, scheduledAlarmId);
        AlarmDefinition alarmDefinition = null;
        if (scheduledAlarm != null) {
            alarmDefinitionId = scheduledAlarm.getAlarmDefinitionId();
            alarmDefinition = AlarmDefinitionManager.findById(alarmDefinitionId);
        }
        // A missing scheduled alarm leaves alarmDefinition null too, so both cases end here;
        // onDestroy still runs afterwards.
        if (alarmDefinition == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.alarm_name)).setText(alarmDefinition.getName());
        ((TextView) findViewById(R.id.alarm_event)).setText(
                AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(alarmDefinition));
        ((TextView) findViewById(R.id.alarm_time)).setText(
                DataModel.getDataModel().formatDateTime(scheduledAlarm.getEventMillis()));

        View snoozeButton = findViewById(R.id.snooze_button);
        // A SNOOZE setting of 0 or less hides the button; the default when unset is 10.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("SNOOZE", 10) > 0) {
            snoozeButton.setOnClickListener(view ->
                    NotificationActionService.snooze(this, alarmDefinitionId, scheduledAlarmId));
        } else {
            snoozeButton.setVisibility(View.GONE);
        }
        // Dismiss needs only the definition id, while snooze also passes the scheduled alarm.
        findViewById(R.id.dismiss_button).setOnClickListener(view ->
                NotificationActionService.dismiss(this, alarmDefinitionId));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        // Cleared to 0 so the data model no longer sees this alarm as pending.
        DataModel.getDataModel().setPendingAlarmId(0);
        super.onDestroy();
    }
}
