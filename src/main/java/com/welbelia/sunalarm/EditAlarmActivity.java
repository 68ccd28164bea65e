/*
 * Hosts the alarm editing screen: onCreate inflates the view binding, sets up the toolbar in
 * initViews and then sets the content view. The toolbar's up arrow and the system back key both
 * ask the fragment tagged "alarm_fragment" whether leaving is allowed, and the screen stays open
 * when it refuses.
 */
package com.welbelia.sunalarm;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.welbelia.sunalarm.databinding.ActivityEditAlarmBinding;

public class EditAlarmActivity extends ThemedActivity {

    private ActivityEditAlarmBinding binding;

    /**
     * Returns true when no fragment with that tag is attached, so only a present fragment can
     * block back navigation.
     */
    private boolean canGoBack() {
        boolean canGoBack = true;
        AlarmFragment frag = (AlarmFragment) this.getSupportFragmentManager().findFragmentByTag("alarm_fragment");
        if (frag != null) {
            canGoBack = frag.canGoBack();
        }
        return canGoBack;
    }

    protected void initViews() {
        setSupportActionBar(binding.toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            binding.toolbar.setNavigationOnClickListener((View view) -> {
                if (canGoBack()) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        if (canGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditAlarmBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
    }

}
