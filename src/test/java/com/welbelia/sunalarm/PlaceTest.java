/*
 * Checks how the current Place is set and used: coordinates typed into GeoCoordinatesActivity, a
 * location update from the drawer with a reverse-geocoded name, the permission asked for when only
 * GPS exists, Place equality and zone lookup, and a tap on the map in MapActivity. Before each
 * test the model's place is set to New York, so a save that changes nothing fails the checks.
 * assertPlace also expects the Europe/Berlin zone after a change. The saving test schedules a
 * sunrise first and compares its time before and after the save.
 */
package com.welbelia.sunalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.ModelTestBase;
import com.welbelia.sunalarm.model.Place;
import com.welbelia.sunalarm.model.ScheduledAlarm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlaceTest extends ModelTestBase {

    /** Geocoder naming every point Potsdam (ShadowGeocoder's addresses belong to one Geocoder; the task makes its own). */
    @Implements(Geocoder.class)
    public static class PotsdamGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The same address is returned for any coordinates, so the test can expect Potsdam as
            // the place name.
            Address address = new Address(Locale.GERMANY);
            address.setLocality("Potsdam");
            address.setCountryName("Deutschland");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setNewYork() {
        // New York differs from every place the tests set in both its position and its zone.
        Place newYork = new Place(40.71, -74.01);
        newYork.setTimezone(TimeZone.getTimeZone("America/New_York"));
        DataModel.getDataModel().setPlace(newYork);
    }

    private static void assertPlace(double latitude, double longitude, String name) {
        Place place = DataModel.getDataModel().getPlace();
        // The 1e-4 degree tolerance leaves room for the float touch coordinates of the map test.
        assertEquals(latitude, place.getLatitude(), 1e-4);
        assertEquals(longitude, place.getLongitude(), 1e-4);
        assertEquals(name, place.getName());
        // Every caller sets a point in Germany, so this shows that the place took a zone matching
        // its new position instead of keeping America/New_York.
        assertEquals("Europe/Berlin", place.getTimezone().getID());
    }

    private static long scheduledSunrise(AlarmDefinition ad) {
        // Reads the first scheduled alarm; savedSunrise schedules one, so the list is not empty.
        return ScheduledAlarm.findByAlarmId(ad.getId()).get(0).getAlarmMillis();
    }

    private static void enter(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savingBerlinSetsThePlaceItsTimeZoneAndReschedules() {
        AlarmDefinition ad = savedSunrise();
        long newYorkSunrise = scheduledSunrise(ad);
        Activity activity = Robolectric.buildActivity(GeoCoordinatesActivity.class).setup().get();
        enter(activity, R.id.name_value, "Berlin");
        // A degree-minute-second latitude and a decimal longitude can be mixed in one save.
        enter(activity, R.id.latitude_value, "52°31'12\"N");
        enter(activity, R.id.longitude_value, "13.405");
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertPlace(52.52, 13.405, "Berlin");
        assertTrue(activity.isFinishing());
        long berlinSunrise = scheduledSunrise(ad);
        // The rescheduled sunrise must differ from the New York one and fall between 4 and 9 local
        // Berlin time, which sunrise in Berlin does all year.
        assertNotEquals(newYorkSunrise, berlinSunrise);
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        local.setTimeInMillis(berlinSunrise);
        assertTrue(local.get(Calendar.HOUR_OF_DAY) >= 4 && local.get(Calendar.HOUR_OF_DAY) < 9);
    }

    private static AlarmDefinition savedSunrise() {
        AlarmDefinition ad = saved("Morning", AlarmEventType.SUNRISE);
        // Scheduling here creates the New York sunrise that the saving test compares against.
        AlarmScheduler.getAlarmScheduler().rescheduleAllAlarms();
        return ad;
    }

    @Test
    public void invalidOrOutOfRangeCoordinatesShowTheirErrorAndKeepThePlace() {
        Activity activity = Robolectric.buildActivity(GeoCoordinatesActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.error_message);
        enter(activity, R.id.latitude_value, "abc");
        // Each bad input sets its own message, and the activity stays open with the place
        // unchanged.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.coordinate_invalid), error.getText().toString());

        // 95 parses but exceeds the latitude range, so the message changes to
        // coordinate_out_of_range.
        enter(activity, R.id.latitude_value, "95");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.coordinate_out_of_range), error.getText().toString());
        assertFalse(activity.isFinishing());
        // Still the New York latitude set by setNewYork.
        assertEquals(40.71, DataModel.getDataModel().getPlace().getLatitude(), 1e-9);
    }

    @Test
    @Config(shadows = PotsdamGeocoder.class)
    public void gpsLocationUpdatesThePlaceAndItsName() throws Exception {
        // The location permissions are granted so the update goes ahead without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.menu_update_location, 0);
        assertEquals(40.71, DataModel.getDataModel().getPlace().getLatitude(), 1e-9); // kept until a fix comes

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.40);
        location.setLongitude(13.06);
        location.setTime(System.currentTimeMillis());
        // Provider, time and elapsed realtime are all set so the Location counts as complete.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        TextView textLocation = activity.findViewById(R.id.text_location);
        // The name arrives asynchronously, so the loop polls up to 200 times at 50 ms, about 10
        // seconds, and idles the main looper on each pass to run what was posted back. It stops
        // once Potsdam is shown.
        for (int i = 0; i < 200 && !"Potsdam".equals(textLocation.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertPlace(52.40, 13.06, "Potsdam");
        assertEquals("Potsdam", textLocation.getText().toString());
    }

    @Test
    public void aDeviceWithGpsAloneAsksForTheLocationPermission() {
        // With the network provider removed only GPS is left, and the permission requested must be
        // fine location.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .removeProvider(LocationManager.NETWORK_PROVIDER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_update_location, 0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void placesFromCoordinatesCompareByPositionAndAZoneIdGivesItsZone() {
        // Places built from coordinates are equal exactly when their latitude and longitude match.
        assertFalse(new Place(52.52, 13.405).equals(new Place(48.14, 11.58)));
        assertTrue(new Place(52.52, 13.405).equals(new Place(52.52, 13.405)));
        Place place = new Place();
        // setTimezoneId turns the id into the TimeZone that getTimezone returns.
        place.setTimezoneId("Asia/Tokyo");
        assertEquals("Asia/Tokyo", place.getTimezone().getID());
    }

    @Test
    public void tapOnTheMapThenSaveSetsThePlace() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.theMap).getView();
        // A 360 by 180 view makes one pixel match one degree under the mapping described below.
        map.layout(0, 0, 360, 180);
        // the stand-in maps the view onto the world: x = longitude + 180, y = 90 - latitude here
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 193.405f, 37.48f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 193.405f, 37.48f, 0));
        // Shown in degrees, minutes and seconds: 0.52° is 31.2' = 31'12", and 0.405° is 24.3' =
        // 24'18".
        assertEquals("52°31'12\" N   13°24'18\" E", ((TextView) activity.findViewById(R.id.selected_location)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // A map selection saves an empty name, and the zone still follows the position.
        assertPlace(52.52, 13.405, "");
        assertTrue(activity.isFinishing());
    }
}
