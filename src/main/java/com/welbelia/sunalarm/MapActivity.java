/*
 * A map and a search button let the user choose a place; a map tap and a successful name search
 * both end in select, which keeps the chosen Place and shows its name or its coordinates. The name
 * search runs the Geocoder on a worker thread and hands the result back to the UI thread. The Save
 * menu item writes the selected place into the shared DataModel, reschedules the alarms and closes
 * the screen; while no place is selected, Save does nothing.
 */
package com.welbelia.sunalarm;

import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.welbelia.sunalarm.databinding.FragmentMapBinding;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.Place;

import java.io.IOException;
import java.util.List;

/**
 * Lets the user pick the current place on the map or find it by its name.
 */
public class MapActivity extends ThemedActivity implements OnMapReadyCallback {
    private static final String TAG = MapActivity.class.getName();

    private FragmentMapBinding binding;
    /**
     * Null until the user taps the map or a search succeeds, and set back to null when a search
     * finds nothing.
     */
    private Place selectedPlace;

    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            toolbar.setNavigationOnClickListener(view -> finish());
        }
        binding.addressSearch.setOnClickListener(view -> showSearchDialog());

        // A fragment already present under theMap, such as one kept across recreation, is reused;
        // a new one is created and committed only when none is found.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.theMap);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.theMap, mapFragment).commit();
        }
        // onMapReady is called once the map is ready, so map taps are handled only from then on.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // binding has to be set before initViews, which uses binding.addressSearch.
        binding = FragmentMapBinding.bind(findViewById(R.id.map_fragment));
        initViews();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Map taps pass an empty name, so the label shows the formatted coordinates instead.
        googleMap.setOnMapClickListener(point -> select(point.latitude, point.longitude, ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void select(double latitude, double longitude, String name) {
        selectedPlace = new Place(latitude, longitude);
        selectedPlace.setName(name);
        // With an empty name the label falls back to getFormattedLatLon, while the Place keeps the
        // empty name.
        binding.selectedLocation.setText(name.isEmpty() ? selectedPlace.getFormattedLatLon() : name);
    }

    private void showSearchDialog() {
        EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.search_place)
                .setView(input)
                .setPositiveButton(R.string.ok_button, (dialog, which) -> search(input.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void search(String name) {
        Geocoder geocoder = new Geocoder(this);
        // getFromLocationName can block on network I/O, so it runs off the UI thread, and at most
        // one result is requested.
        new Thread(() -> {
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocationName(name, 1);
            } catch (IOException | IllegalArgumentException ex) {
                Log.e(TAG, "Failed to find place: " + ex.getMessage());
            }
            Address address = (addresses != null && !addresses.isEmpty()) ? addresses.get(0) : null;
            // selectedPlace and the views are changed only on the UI thread.
            runOnUiThread(() -> {
                if (address != null) {
                    String locality = address.getLocality();
                    // When the address has no locality, the text the user typed becomes the place
                    // name.
                    select(address.getLatitude(), address.getLongitude(), locality != null ? locality : name);
                } else {
                    selectedPlace = null;
                    binding.selectedLocation.setText(R.string.place_not_found);
                }
            });
        }).start();
    }

    /**
     * Makes the selected place the current place, as GeoCoordinatesFragment.save does.
     */
    protected void save() {
        // With nothing selected, or after a failed search, Save keeps the screen open and changes
        // nothing.
        if (selectedPlace == null) {
            return;
        }
        DataModel dataModel = DataModel.getDataModel();
        // The time zone is updated from the new place before it is stored; rescheduleAllAlarms is
        // called only after the model has been set and saved, and finish comes last.
        dataModel.updateTimeZone(selectedPlace);
        dataModel.setPlace(selectedPlace);
        dataModel.save();
        AlarmScheduler.getAlarmScheduler().rescheduleAllAlarms();
        finish();
    }
}
