/*
 * Hosts the add-alarm screen and lets the alarm fragment veto leaving it. Both the toolbar's up
 * button and the system back press call canGoBack first. canGoBack defers to the fragment tagged
 * alarm_fragment and allows leaving when no such fragment exists.
 */
package com.welbelia.sunalarm;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.welbelia.sunalarm.databinding.ActivityAddAlarmBinding;

public class AddAlarmActivity extends ThemedActivity
{
    private ActivityAddAlarmBinding binding;

    private boolean canGoBack() {
        AlarmFragment alarmFrag = (AlarmFragment)getSupportFragmentManager().findFragmentByTag("alarm_fragment");
        if (alarmFrag != null) {
            return alarmFrag.canGoBack();
        }
        return true;
    }

    protected void initViews() {
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The up button and its listener are set up only when an action bar exists. Up then
        // finishes directly instead of going through onBackPressed.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // set up navigation action
            binding.toolbar.setNavigationOnClickListener(view -> {
                if (canGoBack()) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (canGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAddAlarmBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
    }
}
