/*
 * Hosts the geographic coordinates screen: onCreate inflates the view binding, sets up the toolbar
 * and then sets the content view. The toolbar shows a close icon as its up indicator, and tapping
 * it finishes the activity with no further checks.
 */
package com.welbelia.sunalarm;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.welbelia.sunalarm.databinding.ActivityGeoCoordinatesBinding;

public class GeoCoordinatesActivity extends ThemedActivity {

    private ActivityGeoCoordinatesBinding binding;

    protected void initViews() {
        setSupportActionBar(binding.toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            binding.toolbar.setNavigationOnClickListener((View view) -> {
                finish();
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGeoCoordinatesBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
    }

}
