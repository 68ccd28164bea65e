package com.welbelia.sunalarm.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.welbelia.sunalarm.Helpers;
import com.welbelia.sunalarm.MapActivity;
import com.welbelia.sunalarm.R;

import java.util.Locale;

class DataModelClosure implements Runnable {
    final DataModel dataModel;

    DataModelClosure( DataModel dm) {
        this.dataModel = dm;
    }

    @Override
    public void run() {
        DataModel.setPositionCheckTimerActive(dataModel, false);
        if ( !DataModel.isShowingPositionAlert(dataModel) && !dataModel.hasValidPosition() ) {
            DataModel.setShowingPositionAlert(dataModel, true);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(DataModel.contextOf(dataModel));
                builder.setMessage(R.string.instructions_set_position);
                if (Helpers.checkGooglePlayServicesAvailable( DataModel.contextOf(dataModel))) {
                    builder.setPositiveButton(R.string.button_position_alert_map, (dialogInterface, i) -> {
                        //Start the map activity
                        try {
                            dataModel.stopGPS();
                            DataModel.setShowingPositionAlert(dataModel, false);
                            Intent newActivity = new Intent(DataModel.contextOf(dataModel), MapActivity.class);
                            DataModel.contextOf(dataModel).startActivity(newActivity);
                        } catch (Exception exFromStartActivity) {
                            Log.e("DataModel", String.format("exception in AlertDialog::onClick() - %s", exFromStartActivity.getMessage()));
                        }
                    });
                }
                else {
                    builder.setPositiveButton(R.string.button_position_alert_location_service, (dialogInterface, i) -> {
                        DataModel.setShowingPositionAlert(dataModel, false);
                        DataModel.startPositionCheckTimerOf(dataModel, 10);
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        DataModel.contextOf(dataModel).startActivity(intent);
                    });
                }

                builder.setNegativeButton(R.string.button_position_alert_later, (dialog, which) -> {
                    DataModel.setShowingPositionAlert(dataModel, false);
                    DataModel.startPositionCheckTimerOf(dataModel, 10);
                });
                builder.setTitle(R.string.app_short_name);
                builder.show();
            } catch (Exception exAtDialogCreation) {
                DataModel.setShowingPositionAlert(dataModel, false);
                Log.e("DataModel", String.format( Locale.getDefault(), "exception in position alert dialog - %s", exAtDialogCreation.getMessage()));
            }
        }
    }
}
