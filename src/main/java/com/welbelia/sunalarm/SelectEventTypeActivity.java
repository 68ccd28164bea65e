/*
 * Shows a screen whose toolbar up button closes it, building the views through view binding in
 * onCreate.
 */
package com.welbelia.sunalarm;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.welbelia.sunalarm.databinding.ActivitySelectEventTypeBinding;

import androidx.navigation.ui.AppBarConfiguration;

public class SelectEventTypeActivity extends ThemedActivity {

    public static final String SELECTED_EVENT_TYPE = "SelectedEventType";
    public static final String ALTITUDE = "Altitude";
    public static final String TIME_OF_DAY = "TimeOfDay";

    private ActivitySelectEventTypeBinding binding;
    private AppBarConfiguration appBarConfiguration;

    protected void initViews() {
        // Toolbar
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // The navigation click only finishes this activity, so the user returns to whatever
            // screen started it; this listener is added only when an action bar exists.
            binding.toolbar.setNavigationOnClickListener(v -> finish());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before initViews runs, because initViews reads binding.toolbar
        // and would fail on a null binding.
        binding = ActivitySelectEventTypeBinding.inflate(getLayoutInflater());
        initViews();

        setContentView(binding.getRoot());
    }

}
