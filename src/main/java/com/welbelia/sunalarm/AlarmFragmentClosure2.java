package com.welbelia.sunalarm;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.welbelia.sunalarm.model.AlarmDefinition$AlarmEventType;
import com.welbelia.sunalarm.model.AlarmDefinitionFormatter;

class AlarmFragmentClosure2 implements ActivityResultCallback<ActivityResult> {
    final AlarmFragment alarmFragment;

    AlarmFragmentClosure2(AlarmFragment fragment) {
        this.alarmFragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            if (data == null) {
                return;
            }
            double altitude = data.getDoubleExtra("Altitude", 0.0d);
            AlarmFragment.getAlarmDefinition(this.alarmFragment).setAltitude(altitude);
            double timeOfDay = data.getDoubleExtra("TimeOfDay", 12.0d);
            AlarmFragment.getAlarmDefinition(this.alarmFragment).setTimeOfDay(timeOfDay);
            AlarmDefinition$AlarmEventType eventType = AlarmDefinition$AlarmEventType.fromInteger(data.getIntExtra("SelectedEventType", 0));
            AlarmFragment.getAlarmDefinition(this.alarmFragment).setType(eventType);
            String eventName = AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(AlarmFragment.getAlarmDefinition(this.alarmFragment));
            AlarmFragment.getBinding(this.alarmFragment).cardAlarmNew.selectEventButton.setText(eventName);
            AlarmFragment.getBinding(this.alarmFragment).cardAlarmNew.nameValue.setText(AlarmFragment.getAlarmDefinition(this.alarmFragment).getName());
            AlarmFragment.refreshPreview(this.alarmFragment);
        }
    }
}
