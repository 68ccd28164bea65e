/*
 * Resolves the stored place's coordinates to a city, state and country name on a background
 * thread, writes them into the model's place and saves it, then posts a change notification to the
 * main thread. Each execute call queues one lookup on the same worker.
 */
package com.welbelia.sunalarm.model;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welbelia.sunalarm.SunAlarmApp;
import com.welbelia.sunalarm.logging.FileLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Looks up the names of the current place in the background and notifies the data model
 * on the main thread when done.
 */
public class ReverseGeocodingTask {
    private static final String TAG = ReverseGeocodingTask.class.getName();

    /**
     * A single worker thread runs queued lookups one at a time, keeping the blocking geocoder call
     * off the main thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void execute(final DataModel dataModel) {
        executor.execute(() -> {
            if (SunAlarmApp.DO_LOG)
                FileLog.d(TAG, "executing");

            Geocoder geocoder = new Geocoder(dataModel.getContext());
            Place place = dataModel.getPlace();
            double lat = place.getLatitude();
            double lon = place.getLongitude();
            if (SunAlarmApp.DO_LOG) {
                FileLog.d(TAG, "latitude = " + place.getLatitude());
                FileLog.d(TAG, "longitude = " + place.getLongitude());
            }

            List<Address> addresses = null;
            try {
                // Only the first match is requested; an IOException leaves addresses null, which
                // falls through to clearing the fields.
                addresses = geocoder.getFromLocation(lat, lon, 1);
            } catch (IOException ex) {
                Log.e(TAG, "Failed to geo code location: " + ex.getMessage());
            }
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String locality = address.getLocality();
                place.setCity(locality);
                place.setState(address.getAdminArea());
                place.setCountry(address.getCountryName());
                // The name falls back to an empty string when there is no locality, while the city
                // may stay null.
                place.setName(locality != null ? locality : "");
            } else {
                // No match or a failed lookup clears every name field to an empty string.
                place.setCity("");
                place.setState("");
                place.setCountry("");
                place.setName("");
            }
            // Saving happens before the notification is posted, so listeners see the stored
            // values.
            dataModel.save();

            handler.post(() -> {
                dataModel.notifyDataChanged();
            });

            if (SunAlarmApp.DO_LOG)
                FileLog.d(TAG, "done");
        });
    }

}
