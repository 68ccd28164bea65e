package com.welbelia.sunalarm;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

import com.welbelia.sunalarm.model.AlarmDefinition;

class AlarmFragmentClosure implements MenuProvider {
    final AlarmFragment alarmFragment;

    AlarmFragmentClosure(AlarmFragment fragment) {
        this.alarmFragment = fragment;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_alarm, menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_item_delete) {
            return false;
        }
        AlarmDefinition alarmDefinition = AlarmFragment.getAlarmDefinition(this.alarmFragment);
        alarmDefinition.delete();
        Activity activity = this.alarmFragment.getActivity();
        if (activity == null) {
            return true;
        }
        activity.finish();
        return true;
    }
}
