package com.welbelia.sunalarm;

import androidx.activity.result.ActivityResultCallback;

import com.welbelia.sunalarm.logging.FileLog;

class AlarmFragmentClosure3 implements ActivityResultCallback<Boolean> {

    final AlarmFragment alarmFragment;

    AlarmFragmentClosure3(AlarmFragment fragment) {
        this.alarmFragment = fragment;
    }

    @Override
    public void onActivityResult(Boolean bool) {
        if (bool) {
            if (SunAlarmApp.DO_LOG) {
                FileLog.i("AlarmFragment", "got permission for ringtone: " + AlarmFragment.getPendingRingtone(this.alarmFragment).toString());
            }
            if (AlarmFragment.getPermittedAction(this.alarmFragment) == AlarmFragment$Action.ACTION_SET_SOUND_URI) {
                AlarmFragment.applySoundName(this.alarmFragment, AlarmFragment.getPendingRingtone(this.alarmFragment));
                AlarmFragment.applySoundUriString(this.alarmFragment, AlarmFragment.getPendingRingtone(this.alarmFragment));
                return;
            }
            return;
        }
        if (SunAlarmApp.DO_LOG) {
            FileLog.i("AlarmFragment", "permission not granted");
        }
    }
}
