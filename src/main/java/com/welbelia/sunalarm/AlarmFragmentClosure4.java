package com.welbelia.sunalarm;

import android.view.View;
import android.widget.AdapterView;

class AlarmFragmentClosure4 implements AdapterView.OnItemSelectedListener {
    final AlarmFragment alarmFragment;

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    AlarmFragmentClosure4(AlarmFragment fragment) {
        this.alarmFragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        int offsetMinutes = AlarmFragment.getAlarmDefinition(this.alarmFragment).getOffsetMinutes();
        // Position 0 means a negative offset, position 1 a positive one
        if ((position != 0 || offsetMinutes <= 0) && (position != 1 || offsetMinutes >= 0)) {
            return;
        }
        AlarmFragment.getAlarmDefinition(this.alarmFragment).setOffsetMinutes(offsetMinutes * -1);
        AlarmFragment.refreshPreview(this.alarmFragment);
    }
}
