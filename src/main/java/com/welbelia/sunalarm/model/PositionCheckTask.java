/*
 * Runs when the position check timer fires. If no valid position is known and no position alert is
 * open, it shows a dialog asking the user to set one. With Google Play services available the
 * dialog offers the map screen; otherwise it opens the system location settings. The data model's
 * showing-alert flag keeps a second dialog from stacking; every button, and any failure, clears
 * it. The settings and later buttons start the check timer again with 10.
 */
package com.welbelia.sunalarm.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.welbelia.sunalarm.Helpers;
import com.welbelia.sunalarm.MapActivity;
import com.welbelia.sunalarm.R;

import java.util.Locale;

class PositionCheckTask implements Runnable {
    final DataModel dataModel;

    PositionCheckTask( DataModel dm) {
        this.dataModel = dm;
    }

    @Override
    public void run() {
        // Cleared on every run, even when no dialog ends up shown.
        dataModel.setPositionCheckTimerActive(false);
        if ( !dataModel.isShowingPositionAlert() && !dataModel.hasValidPosition() ) {
            // Set before building the dialog so an overlapping run does not open a second alert.
            dataModel.setShowingPositionAlert(true);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(dataModel.getContext());
                builder.setMessage(R.string.instructions_set_position);
                if (Helpers.checkGooglePlayServicesAvailable( dataModel.getContext())) {
                    builder.setPositiveButton(R.string.button_position_alert_map, (dialogInterface, i) -> {
                        //Start the map activity
                        try {
                            // GPS is stopped before the map screen opens; a failure to open it is
                            // only logged.
                            dataModel.stopGPS();
                            dataModel.setShowingPositionAlert(false);
                            Intent newActivity = new Intent(dataModel.getContext(), MapActivity.class);
                            dataModel.getContext().startActivity(newActivity);
                        } catch (Exception exFromStartActivity) {
                            Log.e("DataModel", String.format("exception in AlertDialog::onClick() - %s", exFromStartActivity.getMessage()));
                        }
                    });
                }
                else {
                    builder.setPositiveButton(R.string.button_position_alert_location_service, (dialogInterface, i) -> {
                        dataModel.setShowingPositionAlert(false);
                        dataModel.startPositionCheckTimer(10);
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        dataModel.getContext().startActivity(intent);
                    });
                }

                builder.setNegativeButton(R.string.button_position_alert_later, (dialog, which) -> {
                    dataModel.setShowingPositionAlert(false);
                    dataModel.startPositionCheckTimer(10);
                });
                builder.setTitle(R.string.app_short_name);
                builder.show();
            } catch (Exception exAtDialogCreation) {
                dataModel.setShowingPositionAlert(false);
                Log.e("DataModel", String.format( Locale.getDefault(), "exception in position alert dialog - %s", exAtDialogCreation.getMessage()));
            }
        }
    }
}
