/*
 * Lets the user view and replace the stored place by name, latitude and longitude. The fields are
 * filled from the data model's current place when the view is created, and the Save menu action
 * parses them. On success the new place gets its time zone updated, is stored and saved, all
 * alarms are rescheduled and the hosting activity finishes; on a parse error the message is shown
 * in the error field.
 */
package com.welbelia.sunalarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welbelia.sunalarm.GeoCoordParser.CoordinateParseUtils;
import com.welbelia.sunalarm.GeoCoordParser.CoordinateParseUtils.ParseResult;
import com.welbelia.sunalarm.databinding.FragmentGeoCoordinatesBinding;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.Place;

import java.util.Locale;

public class GeoCoordinatesFragment extends Fragment {

    private FragmentGeoCoordinatesBinding binding;

    protected void initViews() {
        Place place = DataModel.getDataModel().getPlace();
        if (place != null) {
            String name = place.getName();
            // An empty or missing name falls back to the city, and the field stays blank when both
            // are absent.
            if ((name == null) || name.isEmpty()) {
                name = place.getCity();
            }
            binding.nameValue.setText((name != null) && !name.isEmpty() ? name : "");

            // Coordinates are formatted with the default locale, which may use a decimal comma; %f
            // shows six decimal places.
            binding.latitudeValue.setText(String.format(Locale.getDefault(), "%f", place.getLatitude()));
            binding.longitudeValue.setText(String.format(Locale.getDefault(), "%f", place.getLongitude()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        binding = FragmentGeoCoordinatesBinding.inflate(inflater, container, false);

        initViews();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding because the fragment can outlive its view; save and initViews must
        // only run while a view exists.
        binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        return false;
    }

    protected void save() {
        binding.errorMessage.setText("");
        String nameStr = binding.nameValue.getText().toString();
        String latitudeStr = binding.latitudeValue.getText().toString();
        String longitudeStr = binding.longitudeValue.getText().toString();

        // Output array that the parser fills; its two entries become the Place coordinates on
        // success.
        Double[] coord = new Double[2];
        ParseResult result = CoordinateParseUtils.parseLatLng(latitudeStr, longitudeStr, coord);

        switch (result) {
            case SUCCESS:
                Place place = new Place(coord[0], coord[1]);
                place.setName(nameStr);

                DataModel dataModel = DataModel.getDataModel();
                // The time zone is updated before the place is stored and saved, and alarms are
                // rescheduled only after saving, so rescheduling runs with the new place already
                // in the model.
                dataModel.updateTimeZone(place);
                dataModel.setPlace(place);
                dataModel.save();
                AlarmScheduler.getAlarmScheduler().rescheduleAllAlarms();

                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;

            case ERROR_COORDINATE_INVALID:
                binding.errorMessage.setText(R.string.coordinate_invalid);
                break;

            case ERROR_COORDINATE_OUT_OF_RANGE:
                binding.errorMessage.setText(R.string.coordinate_out_of_range);
                break;

            // Any other parse result leaves the error message empty and the screen open.
            default:
                break;
        }

    }
}
