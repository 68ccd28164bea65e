/*
 * Holds the app's one shared model: the current place and its time zone, location-provider
 * handling, stored settings, and the sun, moon and season event times that alarms are scheduled
 * on. load(context) has to run first, because it supplies the context, the location manager, the
 * stored settings and a background load of the time-zone database. Position updates run
 * checkPosition, then checkAndInitLocationServices, then startGPS, then onLocationChanged, which
 * moves the place, refreshes its time zone, saves, reschedules every alarm and signals observers
 * through a LiveData before stopping updates. doCalc turns the calculators' decimal-hour results
 * into UTC Calendars for one day and one alarm type, and finds lower culminations with a bisection
 * search.
 */
package com.welbelia.sunalarm.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.welbelia.geo2timezone.timezonefinder.TimeZoneFinder;
import com.welbelia.lunasolcallibrary.AltitudeTimes;
import net.iharder.Base64;
import com.welbelia.lunasolcallibrary.Calculator;
import com.welbelia.lunasolcallibrary.CelestialCalculator;
import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet;
import com.welbelia.lunasolcallibrary.CelestialSeasons;
import com.welbelia.lunasolcallibrary.MoonInfo;
import com.welbelia.lunasolcallibrary.SunInfo;
import com.welbelia.lunasolcallibrary.timezones.TimeZoneDBUpdater;
import com.welbelia.lunasolcallibrary.timezones.ZoneInfoDB;
import com.welbelia.sunalarm.Helpers;
import com.welbelia.sunalarm.R;
import com.welbelia.sunalarm.SunAlarmApp;
import com.welbelia.sunalarm.logging.FileLog;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Process-wide singleton reached through getDataModel. It registers itself as the LocationListener
 * whenever startGPS requests updates, so stopGPS must remove this same instance.
 */
public class DataModel implements LocationListener {
    private static final String TAG = "DataModel";

    /**
     * Request code that checkAndInitLocationServices passes to ActivityCompat.requestPermissions
     * when asking for fine location.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 1;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 2;

    /**
     * PREFS_VERSION is the key under which save stores prefsVersion. load clears the whole
     * "SunAlarm" preferences file whenever the stored number differs, so raising prefsVersion
     * discards all stored settings.
     */
    private static final String PREFS_VERSION = "VERSION";
    private static final int prefsVersion = 2;
    /**
     * Keys in the private "SunAlarm" preferences file written by save and read back in load.
     */
    private static final String CURRENT_PLACE = "CURRENT_PLACE";
    private static final String MUST_FIX_TWILIGHT_ALARMS = "MUST_FIX_TWILIGHT_ALARMS";
    private static final String CHECK_BATTERY_OPTIMIZATION = "CHECK_BATTERY_OPTIMIZATION";
    private static final String LAST_NOTIFICATION_SOUND_TYPE = "LAST_NOTIFICATION_SOUND_TYPE";
    private static final String PRO_VERSION = "PRO_VERSION";
    private static final String MUST_MIGRATE_URIS = "MUST_MIGRATE_URIS";

    /**
     * Every Calendar built by the convert and millis helpers uses this zone, so computed event
     * times are UTC instants.
     */
    private final TimeZone mTimeZoneUTC;
    /**
     * The instance keeps the Context handed to load, hence the lint suppression for a static
     * field.
     */
    @SuppressLint("StaticFieldLeak")
    private static DataModel theDataModel = null;

    /**
     * mDateFormat is a FULL date style. mTimeFormat stays null until initTimeFormat receives a
     * context, and formatDateTime and formatTime fall back to fixed "%02d:%02d" output while it is
     * null.
     */
    private final DateFormat mDateFormat;
    private DateFormat mTimeFormat;
    /**
     * Keeps startPositionCheckTimer from queuing a second check while one is pending. It is
     * cleared by stopPositionCheckTimer or through setPositionCheckTimerActive.
     */
    private boolean mPositionCheckTimerActive = false;
    /**
     * mShowingGPSAlert stops startGPS from stacking location-settings dialogs. Either dialog
     * button clears it, so the alert can appear again later.
     */
    private boolean mShowingPositionAlert = false;
    private boolean mShowingGPSAlert = false;
    /**
     * These three flags default to true and are replaced by the stored values in load. Resetting
     * them does not persist anything until save runs.
     */
    private boolean mMustCheckBatteryOptimization = true;

    /**
     * True once requestLocationUpdates has succeeded for at least one provider. startGPS will not
     * request again while it is set, and stopGPS only calls removeUpdates when it is set.
     */
    private boolean mStartedGPS = false;
    /**
     * Set only after stored settings were read with a matching version. After a version mismatch
     * it stays false, so each later load call reruns the whole first-time block, timezone thread
     * included, until save has written the current version.
     */
    private boolean mLoaded = false;
    /**
     * Last coordinates taken from a fix. startGPS copies them back into the place when no cached
     * fix exists and the place has no valid position. Both start at 0.0, so that fallback still
     * counts as invalid until a real fix arrives.
     */
    private double mLastGPSLatitude;
    private double mLastGPSLongitude;
    private boolean  mMustFixTwilightAlarms = true;
    /**
     * Assigned by initLocationProviders. load calls that before setting mContext, so
     * isPositioningDisabled, which requires mContext, can query providers through it.
     */
    private LocationManager mLocationManager;
    /**
     * Written once by the loadTimeZoneDB worker thread and read by updateTimeZone on other
     * threads, hence volatile. It stays null until loading succeeds, and updateTimeZone then uses
     * platform time zones instead.
     */
    private volatile ZoneInfoDB mZoneInfoDB;
    private TimeZoneFinder mTimeZoneFinder;
    private GeoCoordinateFormatter mGeoCoordFormatter;
    /**
     * Created lazily on the main looper, so position checks always run on the main thread.
     */
    private Handler mPositionCheckHandler;
    /**
     * Kept in the current place's time zone by setPlace. getCurrentTimezone uses it to decide
     * whether daylight time applies to the displayed name.
     */
    private Calendar mCurrentDate;
    private Context mContext;
    /**
     * Results of the last provider probe. startGPS reads its cached fix from GPS when available,
     * otherwise from network, but requests updates from every provider that exists.
     */
    private boolean mHasGPSProvider = false;
    private boolean mHasNetworkProvider = false;
    /**
     * Null until load restores a stored place, setPlace is called, or startGPS creates an empty
     * one.
     */
    private Place mCurrentPlace;
    private final Calculator mCalculator = new Calculator();
    private final CelestialCalculator mCelestialCalculator = new CelestialCalculator();

    private boolean mIsProVersion = false;
    /**
     * Called by setProVersion after the new state has been saved.
     */
    private IProStateChangeListener mIProVersionStateChangeListener;
    // Set while stored sound uris still have to be migrated
    private boolean mMustMigrateUris = true;
    private long mPendingAlarmId = 0;

    private static final String LAST_RINGTONE_URI = "LAST_RINGTONE_URI";
    private static final String LAST_MUSIC_URI = "LAST_MUSIC_URI";
    private static final String LAST_MUSIC_TITLE = "LAST_MUSIC_TITLE";
    private static final String KEY_USE_DARK_THEME = "COLOR_SCHEME";
    /**
     * Replaced in load by the stored value, which defaults to integer 1 through fromInteger.
     */
    private AlarmDefinition.NotificationSoundType mLastNotificationSoundType = AlarmDefinition.NotificationSoundType.RINGTONE;

    /**
     * Stored by save and read back in load, where a missing key gives an empty string.
     */
    private String mLastRingtoneUri;
    private String mLastMusicUri;
    private String mLastMusicTitle;

    /**
     * These three keys live in the default SharedPreferences, not in the "SunAlarm" file, and each
     * defaults to true when absent.
     */
    private static final String REPEAT_RINGTONE = "REPEAT_RINGTONE";
    private static final String REPEAT_MUSIC = "REPEAT_MUSIC";
    private static final String REPEAT_VOICE = "REPEAT_VOICE";

    /**
     * Version string passed to TimeZoneDBUpdater.checkAndUpdate when the time-zone database is
     * loaded.
     */
    private static final String tzdataVersion = "2023c";

    /**
     * Pure change signal: notifyDataChanged always posts null, so observers react only to the
     * emission and not to a value.
     */
    private final MutableLiveData dataChanged = new MutableLiveData();

    /**
     * Same as startGPS(context, true), so a location-settings alert is offered when positioning is
     * disabled.
     */
    public void startGPS(Context context) {
        startGPS(context, true);
    }

    /**
     * If positioning is disabled and showAlert is set, this only shows a settings dialog, and only
     * for an Activity context. Otherwise, when updates are not yet running, it seeds the place
     * from the provider's cached fix, reschedules all alarms, requests updates from each available
     * provider every 60 s or 100 m, and queues a 5 s position check if the place is still invalid.
     */
    public void startGPS(Context context, boolean showAlert) {
        if (SunAlarmApp.DO_LOG)
            FileLog.i( TAG, "DataModel::startGPS");

        // With showAlert false this branch is skipped even when positioning is disabled, so the
        // provider start below is still attempted.
        if (isPositioningDisabled() && showAlert) {
            // AlertDialog.Builder needs an Activity context. The flag keeps repeated calls from
            // opening a second dialog while one is visible.
            if( !mShowingGPSAlert && context instanceof Activity ) {
                mShowingGPSAlert = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.alertLocationService)
                        .setPositiveButton(R.string.alertChangeSettings, (dialog, id) -> {
                            try {
                                // Cleared before launching settings so the alert can reappear even
                                // if starting the settings activity throws.
                                mShowingGPSAlert = false;
                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } catch( Exception e ) {
                                Log.e(TAG, String.format("exception in AlertDialog::onClick() - %s",
                                        e.getMessage()));
                            }
                        });
                builder.setNegativeButton(R.string.alertCancelSettings, (dialog, id) -> mShowingGPSAlert = false);
                builder.show();
            }
        } 
        else if( !mStartedGPS && mLocationManager != null ) {
            // Only decides where the cached fix is read from. GPS wins when both providers exist.
            String provider = null;
            if( mHasGPSProvider )
                provider = LocationManager.GPS_PROVIDER;
            else if( mHasNetworkProvider )
                provider = LocationManager.NETWORK_PROVIDER;

            if( provider != null ) {
                try {
                    // Created empty so coordinates have somewhere to go before any place has been
                    // stored.
                    if (mCurrentPlace == null)
                        mCurrentPlace = new Place();

                    Location loc = mLocationManager.getLastKnownLocation(provider);
                    if (loc != null) {
                        double lat = loc.getLatitude();
                        double lon = loc.getLongitude();
                        mCurrentPlace.setLatitude(lat);
                        mCurrentPlace.setLongitude(lon);
                        mLastGPSLatitude = lat;
                        mLastGPSLongitude = lon;

                        new ReverseGeocodingTask().execute(this);

                        // A time zone the user picked is kept. Otherwise it is derived again from
                        // the new coordinates.
                        if (!mCurrentPlace.isTimezoneSetByUser())
                            updateTimeZone( mCurrentPlace);

                    } else if (!hasValidPosition()) {
                        mCurrentPlace.setLatitude(mLastGPSLatitude);
                        mCurrentPlace.setLongitude(mLastGPSLongitude);
                    }

                    // Runs whether or not a fix was found, so alarms always follow the place as it
                    // stands now.
                    AlarmScheduler.getAlarmScheduler().rescheduleAllAlarms();

                    // Both providers are registered when both exist. Any successful registration
                    // sets mStartedGPS so stopGPS will remove this listener.
                    if( mHasGPSProvider ) {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                60*1000,
                                100,
                                this);
                        mStartedGPS = true;
                    }

                    if( mHasNetworkProvider ) {
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                60*1000,
                                100,
                                this);
                        mStartedGPS = true;
                    }
                } catch( SecurityException e ) {
                    Log.e( TAG, "Failed to get position due to a security exception: "+e.getMessage());
                }

                // Still no usable coordinates: schedule mPositionCheckTimeTask in 5 seconds.
                // startPositionCheckTimer ignores this if a check is already pending.
                if( !hasValidPosition() ) {
                    startPositionCheckTimer( 5 );
                }
            }
        }

        if (SunAlarmApp.DO_LOG)
            FileLog.i( TAG, "DataModel::startGPS - done");

    }

    /**
     * Returns the UTC instant of the given local hour on cal's date. For example, a date of the
     * 10th, hour 0 and offset +2 gives 00:00 UTC on the 10th minus 120 minutes, which is 22:00 UTC
     * on the 9th, local midnight. Hour 24 rolls over to the next day because Calendar is lenient.
     * The date fields are read in cal's own zone.
     */
    private Calendar createCalendarForHour(Calendar cal, int hour, double tzOffsetHrs) {
        Calendar result = Calendar.getInstance(mTimeZoneUTC);
        result.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        result.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        result.set(Calendar.DATE, cal.get(Calendar.DATE));
        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.add(Calendar.MINUTE, -(int)(tzOffsetHrs*60.0));
        return result;
    }

    /**
     * Places v decimal UTC hours on cal's date as seen in UTC, which can differ from its local
     * date. A negative v means the previous day: v = -1.5 moves back one day and uses 22.5, giving
     * 22:30:00. Helpers.hoursToTimeComps splits the value into hours, minutes and seconds.
     */
    Calendar convert2Calendar( Calendar cal, double v) {
        Calendar result = (Calendar)cal.clone();
        result.setTimeZone(mTimeZoneUTC);

        if (v < 0.0) {
            result.add(Calendar.DATE, -1);
            v += 24.0;
        }

        TimeComps timeComps = Helpers.hoursToTimeComps(v);
        result.set(Calendar.HOUR_OF_DAY, timeComps.hours);
        result.set(Calendar.MINUTE, timeComps.minutes);
        result.set(Calendar.SECOND, timeComps.seconds);
        return result;
    }

    /**
     * Sets hour and minute on the clone's UTC date and zeroes the seconds. Out-of-range values
     * roll over because Calendar is lenient, which doCalc's TIME_OF_DAY branch relies on.
     */
    private Calendar convert2Calendar(Calendar cal, int hour, int minute) {
        Calendar result = (Calendar)cal.clone();
        result.setTimeZone(mTimeZoneUTC);
        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, 0);
        return result;
    }

    /**
     * Converts decimal UTC hours to a Calendar, rounding only at the hour boundary and otherwise
     * truncating minutes. For v = 7.9975, minutes are 59.85, which becomes hour 8 with minutes
     * -0.15, cast to 0, giving 08:00. For v = 7.2583, minutes 15.5 become 15. When v plus the zone
     * offset passes 24, the result moves back one day: with offset +9 and v = 20.5, the sum is
     * 29.5.
     */
    private Calendar convert2Calendar(Calendar cal, double v, double tzOffsetHrs) {
        int hours = (int) v;
        double minutes = (v - hours) * 60.0;

        // minutes that round up to 60 belong to the next hour
        if( minutes >= 59.5 ) {
            hours++;
            minutes -= 60.0;
        }

        Calendar result = convert2Calendar( cal, hours, (int) minutes );
        if( v + tzOffsetHrs > 24.0 ) {
            result.add(Calendar.DAY_OF_YEAR, -1);
        }

        return result;
    }

    /**
     * Private so getDataModel is the only way in. today() runs while theDataModel is still null,
     * so it uses a default-zone calendar and does not touch mTimeZoneUTC, which is assigned
     * afterwards.
     */
    private DataModel() {
        today();

        mTimeZoneUTC = TimeZone.getTimeZone("UTC");
        mDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        mTimeFormat = null;
    }

    /**
     * API S and later only. An unknown provider name raises IllegalArgumentException, which is
     * logged and turned into null.
     */
    private ProviderProperties getProviderProperties(String provider)
    {
        ProviderProperties properties = null;
        try {
            properties = mLocationManager.getProviderProperties( provider );
        } catch (IllegalArgumentException e) {
            FileLog.e(TAG, "Failed to get provider: " + provider);
            FileLog.e(TAG, e.getMessage());
        }
        return properties;
    }

    /**
     * Probes provider existence with the API suited to the running Android version. A
     * SecurityException counts as the provider being absent.
     */
    private boolean hasProvider(String provider)
    {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                result = getProviderProperties( provider ) != null;
            } else {
                result = mLocationManager.getProvider( provider ) != null;
            }
        } catch (SecurityException e) {
            FileLog.e(TAG, "Failed to get provider: " + provider);
            FileLog.e(TAG, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Only the first non-null context sets the time format. Later calls keep that instance.
     */
    private void initTimeFormat(Context context) {
        if( mTimeFormat == null && context != null ) {
            mTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
        }
    }

    /**
     * Both provider checks dereference mLocationManager, so initLocationProviders must have run
     * first.
     */
    private boolean isGPSProviderEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isNetworkProviderEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Runs on a background thread. The ZoneInfoDB singleton is published to the volatile field
     * only after init, so readers never see an uninitialised database. When the update installed a
     * new database, the current place's zone is resolved again on the main thread. On failure
     * mZoneInfoDB stays null.
     */
    private void loadTimeZoneDB(Context context) {
        new Thread(() -> {
            if (SunAlarmApp.DO_LOG)
                Log.i(TAG, "loadTimeZoneDB");

            TimeZoneDBUpdater timeZoneDBUpdater = new TimeZoneDBUpdater();

            if (timeZoneDBUpdater.checkAndUpdate(context, tzdataVersion)) {
                ZoneInfoDB zoneInfoDB = ZoneInfoDB.getZoneInfoDB();
                zoneInfoDB.init(context);
                mZoneInfoDB = zoneInfoDB;

                if (timeZoneDBUpdater.hasUpdatedTimeZoneDB()) {
                    // the place belongs to the main thread
                    new Handler(Looper.getMainLooper()).post(() -> updateTimeZone(mCurrentPlace));
                }
            } else {
                Log.e(TAG, "Failed to load timezone DB");
            }

            if (SunAlarmApp.DO_LOG)
                Log.i(TAG, "loadTimeZoneDB - done ");
        }).start();
    }

    /**
     * Same instant seen in the place's zone. Without a place the input Calendar itself is
     * returned, not a copy.
     */
    private Calendar local2selectedTz( Calendar date) {
        Calendar result;
        if( mCurrentPlace != null ) {
            TimeZone tz = mCurrentPlace.getTimezone();
            result = Calendar.getInstance(tz);
            result.setTimeInMillis(date.getTimeInMillis());
        } else
            result = date;

        return result;
    }

    private Calendar millis2Calendar(long millis) {
        Calendar result = Calendar.getInstance(mTimeZoneUTC);
        result.setTimeInMillis(millis);
        return result;
    }

    /**
     * Converts a Julian date to a UTC Calendar with the usual integer steps. Adding 0.5 moves the
     * day boundary from noon to midnight, and temp1 and temp2 apply the Gregorian correction.
     * cMonth maps month values 4 to 15 onto 1 to 12, and cYear subtracts 4715 for January and
     * February and 4716 otherwise. Minutes are rounded. If they reach 60, the hour is bumped: h =
     * 13.995 gives round(59.7) = 60, then h = 14.995, set as 14:00.
     */
    private Calendar seasonDate2CalendarUTC( double julianDate )
    {
        double newJulianDate = julianDate + 0.5;

        double dJulianDate = Math.floor(newJulianDate);
        double temp1 = Math.floor((dJulianDate - 1867216.25)/36524.25);
        double temp2 = Math.floor(temp1/4.0);
        double temp3 = dJulianDate + temp1 - temp2 + 1525;
        double year = Math.floor((temp3 - 122.1)/365.25);
        double temp4 = 365.0 * year + Math.floor(year/4.0);
        double month = Math.floor((temp3 - temp4)/30.6001);
        double day = Math.floor(temp3 - temp4 - Math.floor(30.6001 * month) + 0.5);

        final double temp5 = Math.floor(month / 14.0);
        double cMonth = month - 1 - 12 * temp5;
        double cYear = year - 4715 - Math.floor((7 + cMonth) / 10.0);

        double h = (newJulianDate - dJulianDate) * 24.0;
        double hrs = h - Math.floor(h);
        double minutes = Math.round(hrs * 60.0);
        minutes = Math.floor(Math.abs(minutes));

        if( minutes == 60.0 ) {
            h += 1.0;
            minutes = 0;
        }

        Calendar res = Calendar.getInstance();
        res.setTimeZone(TimeZone.getTimeZone("UTC"));
        res.set(Calendar.YEAR, (int)cYear);
        res.set(Calendar.MONTH, (int)cMonth - 1);
        res.set(Calendar.DATE, (int)day);
        res.set(Calendar.HOUR_OF_DAY, (int)h);
        res.set(Calendar.MINUTE, (int)minutes);
        res.set(Calendar.SECOND, 0);

        return res;
    }

    /**
     * Removing before posting guarantees a single queued instance of the task. The delay is
     * seconds * 1000 ms.
     */
    void startPositionCheckTimer(int seconds) {
        if( !mPositionCheckTimerActive ) {
            if (SunAlarmApp.DO_LOG)
                FileLog.i( TAG, "startPositionCheckTimer()");
            getPositionCheckHandler().removeCallbacks(mPositionCheckTimeTask);
            getPositionCheckHandler().postDelayed(mPositionCheckTimeTask, seconds * 1000L);
            mPositionCheckTimerActive = true;
        }
    }

    private void stopPositionCheckTimer() {
        if (SunAlarmApp.DO_LOG)
            FileLog.i(TAG, "stopPositionCheckTimer()");
        getPositionCheckHandler().removeCallbacks(mPositionCheckTimeTask);
        mPositionCheckTimerActive = false;
    }

    /**
     * Called only from the constructor here. Once the singleton exists it would use the place's
     * zone through createCalendar.
     */
    private void today()
    {
        mCurrentDate =  (theDataModel != null) ? getDataModel().createCalendar() : local2selectedTz(Calendar.getInstance(TimeZone.getDefault()));
    }

    /**
     * Tries the March then the September equinox of cal's year and moves to the next year when
     * neither lies strictly after cal. For a cal in October both equinoxes have passed, so the
     * result is the March equinox of the following year.
     */
    Calendar calcNextEquinox(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        Calendar result = null;

        while( result == null ) {
            Calendar march = seasonDate2CalendarUTC(CelestialSeasons.calcMarchEquinox( year ));
            Calendar september = seasonDate2CalendarUTC(CelestialSeasons.calcSeptemberEquinox( year ));

            if( march.after(cal)) {
                result = march;
            }
            else if( september.after(cal)) {
                result = september;
            }
            else
                ++year;
        }

        return result;
    }

    /**
     * Same search as calcNextEquinox for the June and December solstices, returning the first one
     * strictly after cal.
     */
    Calendar calcNextSolstice(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        Calendar result = null;

        while( result == null ) {
            Calendar june = seasonDate2CalendarUTC(CelestialSeasons.calcJuneSolstice( year ));
            Calendar december = seasonDate2CalendarUTC(CelestialSeasons.calcDecemberSolstice( year ));

            if( june.after(cal)) {
                result = june;
            }
            else if( december.after(cal)) {
                result = december;
            }
            else
                ++year;
        }

        return result;
    }

    /**
     * Starts the search at the midpoint of t1 and t2, for the moon.
     */
    private TimeAltitude calcMoonLowerCulmination( long t1, long t2 )
    {
        long guessTime = t1 + (long)(((double)(t2-t1))/2.0);
        return calcLowerCulmination( guessTime, t1, t2, false );
    }

    /**
     * Searches for the moon's lowest point within the local day, from local midnight to the next
     * local midnight expressed in UTC, restricted to stretches where the moon is down. If the rise
     * comes before the set, both the window before the rise and the window after the set are
     * searched. Otherwise only the window from set to rise is searched. With no events the whole
     * day is searched.
     */
    private long calcMoonLowerCulmination(CalculatedAlarmEvents events, Calendar cal, double tzOffsetHrs)
    {
        Calendar t1 = createCalendarForHour(cal, 0, tzOffsetHrs);
        Calendar t2 = createCalendarForHour(cal, 24, tzOffsetHrs);

        List<TimeAltitude> lowerCulminations = new ArrayList<>();

        if (events.moonriseValid) {
            long moonrise = events.moonrise.getTimeInMillis();

            if (events.moonsetValid) {
                long moonset = events.moonset.getTimeInMillis();
                if (moonrise < moonset) {
                    lowerCulminations.add( calcMoonLowerCulmination(t1.getTimeInMillis(), moonrise) );
                    lowerCulminations.add( calcMoonLowerCulmination(moonset, t2.getTimeInMillis()) );
                } else {
                    lowerCulminations.add( calcMoonLowerCulmination(moonset, moonrise) );
                }
            } else {
                lowerCulminations.add( calcMoonLowerCulmination(t1.getTimeInMillis(), moonrise) );
            }
        } else {
            if (events.moonsetValid) {
                long moonset = events.moonset.getTimeInMillis();
                long t2m = t2.getTimeInMillis();
                lowerCulminations.add( calcMoonLowerCulmination(moonset, t2m) );
            } else {
                long t1m = t1.getTimeInMillis();
                long t2m = t2.getTimeInMillis();
                lowerCulminations.add( calcMoonLowerCulmination(t1m, t2m) );
            }
        }

        // Sentinel at time 0 and 90 degrees. If no candidate is lower, 0 is returned, which doCalc
        // treats as no valid lower culmination.
        TimeAltitude lowerCulmination = new TimeAltitude(0, 90.0);
        for( TimeAltitude time : lowerCulminations ) {
            if( time.getAltitude() < lowerCulmination.getAltitude() ) {
                lowerCulmination = time;
            }
        }

        return lowerCulmination.getTime();
    }

    /**
     * Bisection toward a minimum altitude. Each pass compares the altitude at guess with both
     * ends. If the right end is lower it moves right, unless the left end is lower too and no
     * higher than the right. If only the left end is lower it moves left. If neither is lower,
     * both halves shrink around the guess. For example, window 0 to 8 h with guess 4 h and a lower
     * right end becomes 4 to 8 h with guess 6 h. Needs a non-null current place.
     */
    private TimeAltitude calcLowerCulmination( long guessTime, long t1, long t2, boolean isSun )
    {
        double dAltitude = 0.0;
        double lat = mCurrentPlace.getLatitude();
        double lon = mCurrentPlace.getLongitude();
        Calendar guess = millis2Calendar(guessTime);
        Calendar tStart = millis2Calendar(t1);
        Calendar tEnd = millis2Calendar(t2);

        for( ;; ) {
            // the altitude returned is the one computed for the previous guess
            if( (t2 - guessTime) <= 1000 ) {
                break;
            }

            double altitude_l;
            double altitude_r;

            if( isSun ) {
                dAltitude = mCelestialCalculator.calcSunCelestialObjectPosition(guess, lat, lon).altitude;
                altitude_r = mCelestialCalculator.calcSunCelestialObjectPosition(tEnd, lat, lon).altitude;
                altitude_l = mCelestialCalculator.calcSunCelestialObjectPosition(tStart, lat, lon).altitude;
            } else {
                dAltitude = mCelestialCalculator.calcMoonCelestialObjectPosition(guess, lat, lon).altitude;
                altitude_r = mCelestialCalculator.calcMoonCelestialObjectPosition(tEnd, lat, lon).altitude;
                altitude_l = mCelestialCalculator.calcMoonCelestialObjectPosition(tStart, lat, lon).altitude;
            }

            RecursionDirection direction = RecursionDirection.SPLIT;
            if( altitude_r < dAltitude ) {
                direction = RecursionDirection.RECURSE_RIGHT;

                if( altitude_l < dAltitude && altitude_r >= altitude_l ) {
                    direction = RecursionDirection.RECURSE_LEFT;
                }
            } else if( altitude_l < dAltitude ) {
                direction = RecursionDirection.RECURSE_LEFT;
            }

            // RECURSE_LEFT keeps the window from t1 to the old guess and RECURSE_RIGHT keeps the
            // window from the old guess to t2, each placing the new guess at the midpoint. SPLIT
            // keeps the guess and halves the distance to each end.
            long newGuessTime = 0;
            switch( direction ) {
                case RECURSE_LEFT:
                    newGuessTime = guessTime - (long)(((double)(guessTime-t1))/2.0);
                    guess.setTimeInMillis(newGuessTime);
                    tEnd.setTimeInMillis(guessTime);
                    t2 = guessTime;
                    break;

                case RECURSE_RIGHT:
                    newGuessTime = guessTime + (long)(((double)(t2-guessTime))/2.0);
                    guess.setTimeInMillis(newGuessTime);
                    tStart.setTimeInMillis(guessTime);
                    t1 = guessTime;
                    break;

                case SPLIT:
                    t2 = guessTime + (long)(((double)(t2-guessTime))/2.0);
                    t1 = guessTime - (long)(((double)(guessTime-t1))/2.0);
                    tStart.setTimeInMillis(t1);
                    tEnd.setTimeInMillis(t2);
                    newGuessTime = guessTime;
                    break;
            }

            guessTime = newGuessTime;
        }

        return new TimeAltitude(guessTime,dAltitude);
    }

    /**
     * Returns true when no provider is known, and otherwise only when fine and coarse permission
     * are both granted and providers initialise. If permission is missing, only fine location is
     * requested, and nothing is requested when a rationale should be shown. It then returns false.
     */
    private boolean checkAndInitLocationServices( Activity activity ) {
        boolean result = true;

        if( mHasGPSProvider || mHasNetworkProvider ) {
            result = false;

            if ((ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                result = initLocationProviders(activity);
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_LOCATION);
            }
        }

        return result;
    }

    boolean isShowingPositionAlert() {
        return mShowingPositionAlert;
    }

    void setPositionCheckTimerActive(boolean active) {
        mPositionCheckTimerActive = active;
    }

    void setShowingPositionAlert(boolean active) {
        mShowingPositionAlert = active;
    }

    /**
     * Created lazily on first call.
     */
    public static DataModel getDataModel() {
        if( theDataModel == null ) {
            theDataModel = new DataModel();
        }
        return theDataModel;
    }

    private Handler getPositionCheckHandler() {
        if( mPositionCheckHandler == null )
            mPositionCheckHandler = new Handler(Looper.getMainLooper());

        return mPositionCheckHandler;
    }

    /**
     * One Runnable per instance, so removeCallbacks always matches the task that postDelayed
     * queued.
     */
    private final Runnable mPositionCheckTimeTask = new PositionCheckTask(this);

    /**
     * A latitude or longitude of exactly 0.0 counts as no position, the same test load and
     * onLocationChanged apply to coordinates.
     */
    public boolean hasValidPosition() {
        return (mCurrentPlace != null) &&
               (mCurrentPlace.getLatitude() != 0.0) &&
               (mCurrentPlace.getLongitude() != 0.0);
    }

    /**
     * Must run before any provider query or startGPS, since it sets mLocationManager and both
     * provider flags.
     */
    public boolean initLocationProviders( Context context )
    {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mHasGPSProvider = hasProvider(LocationManager.GPS_PROVIDER);
        mHasNetworkProvider = hasProvider(LocationManager.NETWORK_PROVIDER);

        return mHasGPSProvider || mHasNetworkProvider;
    }

    /**
     * True before load has set mContext, when fine location permission is missing, or when both
     * GPS and network providers are switched off.
     */
    public boolean isPositioningDisabled() {
        boolean result = true;
        if (mContext != null) {
            boolean permissionGranted = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);

            boolean gpsEnabled = isGPSProviderEnabled();
            boolean locationEnabled = isNetworkProviderEnabled();
            result = !permissionGranted || (!gpsEnabled && !locationEnabled);
        }

        return result;
    }

    /**
     * Without a time format, the date text and the hour and minute fields of the Helpers calendar
     * are used directly. Otherwise the shared formatter instances are switched to the place's
     * zone, or the default zone, before formatting.
     */
    public String formatDateTime( long millis ) {
        Calendar cal = Helpers.getCalendarFromMillis(millis);

        TimeZone tz = (mCurrentPlace != null) ? mCurrentPlace.getTimezone() : null;
        if( tz == null )
            tz = TimeZone.getDefault();

        if( mTimeFormat == null ) {
            return String.format(Locale.getDefault(), "%s %02d:%02d",
                    mDateFormat.format(cal.getTime()),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE));
        }

        mTimeFormat.setTimeZone(tz);
        mDateFormat.setTimeZone(tz);

        Date d = cal.getTime();
        return mDateFormat.format(d) + " " + mTimeFormat.format(d);
    }

    /**
     * time is in decimal hours with minutes rounded to the nearest whole minute, so 7.75 becomes
     * 07:45. The formatted path uses the place's zone, or the default zone when there is no place.
     */
    public String formatTime( double time ) {
        if( mTimeFormat == null ) {
            return String.format( Locale.getDefault(), "%02d:%02d", (int) time, (int) (60.0 * (time - (int) time) + 0.5));
        }

        int hours = (int) time;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, (int) (60.0 * (time - (int) time) + 0.5));
        cal.set(Calendar.SECOND, 0);

        TimeZone tz = (mCurrentPlace != null) ? mCurrentPlace.getTimezone() : null;
        if( tz == null )
            tz = TimeZone.getDefault();

        cal.setTimeZone(tz);
        mTimeFormat.setTimeZone(tz);

        Date d = cal.getTime();
        return mTimeFormat.format(d);
    }

    /**
     * Fills only the fields of CalculatedAlarmEvents that belong to the alarm's type, with every
     * time as a UTC Calendar. tzOffsetHrs is the place's UTC offset on that day. Each branch
     * except time of day reads the current place, so it must be set.
     */
    CalculatedAlarmEvents doCalc(Calendar day, AlarmDefinition alarm) {
        if (SunAlarmApp.DO_LOG)
            FileLog.i(TAG, "DataModel::doCalc()");

        CalculatedAlarmEvents result = new CalculatedAlarmEvents();

        double tzOffsetHrs = TimeFormatter.getUTCDiff( mCurrentPlace, day );

        AlarmDefinition.AlarmEventType type = alarm.getType();
        if( AlarmDefinition.AlarmEventType.isSunEvent(type)) {
            switch (type) {
                case SOLSTICE:
                    result.solstice = calcNextSolstice(day);
                    break;

                case EQUINOX:
                    result.equinox = calcNextEquinox(day);
                    break;

                case ALTITUDE_MORNING:
                case ALTITUDE_EVENING: {
                    // Both the morning and the evening crossing of the alarm's altitude are
                    // computed whichever of the two types was asked for. One valid flag covers
                    // both.
                    AltitudeTimes altitudeTimes = mCalculator.calcTimesOfAltitude(alarm.getAltitude(), mCurrentPlace.getLatitude(), mCurrentPlace.getLongitude(), day, tzOffsetHrs);
                    result.altitudeMorning = convert2Calendar(day, altitudeTimes.rise, tzOffsetHrs);
                    result.altitudeEvening = convert2Calendar(day, altitudeTimes.set, tzOffsetHrs);
                    result.altitudeValid = altitudeTimes.valid;
                    break;
                }

                default: {
                    SunInfo sunInfo = mCalculator.calcSunInfo(mCurrentPlace.getLatitude(), mCurrentPlace.getLongitude(), day, tzOffsetHrs);
                    result.sunrise = convert2Calendar(day, sunInfo.events.getEventTime(CelestialObjectRiseSet.EventType.RISE), tzOffsetHrs);
                    result.sunriseValid = sunInfo.events.hasEventType(CelestialObjectRiseSet.EventType.RISE);

                    result.sunnoon = convert2Calendar(day, sunInfo.events.getEventTime(CelestialObjectRiseSet.EventType.TRANSIT), tzOffsetHrs);
                    result.sunnoonValid = sunInfo.events.hasEventType(CelestialObjectRiseSet.EventType.TRANSIT);

                    result.sunset = convert2Calendar(day, sunInfo.events.getEventTime(CelestialObjectRiseSet.EventType.SET), tzOffsetHrs);
                    result.sunsetValid = sunInfo.events.hasEventType(CelestialObjectRiseSet.EventType.SET);

                    result.astronomicalTwilightStart = convert2Calendar(day, sunInfo.astronomicalTwilightMorning, tzOffsetHrs);
                    result.astronomicalTwilightEnd = convert2Calendar(day, sunInfo.astronomicalTwilightEvening, tzOffsetHrs);
                    result.astronomicalTwilightValid = sunInfo.astronomicalTwilightValid;

                    result.nauticalTwilightStart = convert2Calendar(day, sunInfo.nauticalTwilightMorning, tzOffsetHrs);
                    result.nauticalTwilightEnd = convert2Calendar(day, sunInfo.nauticalTwilightEvening, tzOffsetHrs);
                    result.nauticalTwilightValid = sunInfo.nauticalTwilightValid;

                    result.civilTwilightStart = convert2Calendar(day, sunInfo.civilTwilightMorning, tzOffsetHrs);
                    result.civilTwilightEnd = convert2Calendar(day, sunInfo.civilTwilightEvening, tzOffsetHrs);
                    result.civilTwilightValid = sunInfo.civilTwilightValid;

                    // Golden hours share the sunrise and sunset Calendar objects, so changing one
                    // also changes the other.
                    result.goldenHourMorningStart = result.sunrise;
                    result.goldenHourMorningEnd = convert2Calendar(day, sunInfo.goldenHourMorning, tzOffsetHrs);
                    result.goldenHourMorningValid = sunInfo.goldenHourMorningValid;

                    result.goldenHourEveningStart = convert2Calendar(day, sunInfo.goldenHourEvening, tzOffsetHrs);
                    result.goldenHourEveningEnd = result.sunset;
                    result.goldenHourEveningValid = sunInfo.goldenHourEveningValid;

                    result.blueHourMorningStart = convert2Calendar(day, sunInfo.blueHourMorningBegin, tzOffsetHrs);
                    result.blueHourMorningEnd = convert2Calendar(day, sunInfo.blueHourMorningEnd, tzOffsetHrs);
                    result.blueHourMorningValid = sunInfo.blueHourMorningValid;

                    result.blueHourEveningStart = convert2Calendar(day, sunInfo.blueHourEveningBegin, tzOffsetHrs);
                    result.blueHourEveningEnd = convert2Calendar(day, sunInfo.blueHourEveningEnd, tzOffsetHrs);
                    result.blueHourEveningValid = sunInfo.blueHourEveningValid;

                    // Solar midnight is searched between tonight's sunset and the next day's
                    // sunrise, starting at their midpoint. Next-day times come from calcSunRiseSet
                    // as UTC hours and go through the two-argument convert2Calendar.
                    Calendar nextDay = (Calendar) day.clone();
                    nextDay.add(Calendar.DAY_OF_YEAR, 1);

                    CelestialObjectRiseSet nextDaySunRiseSet = mCelestialCalculator.calcSunRiseSet( nextDay, mCurrentPlace.getLatitude(), mCurrentPlace.getLongitude());
                    if( nextDaySunRiseSet.type == CelestialObjectRiseSet.RiseSetType.Normal ) {
                        Calendar sunRiseTime = convert2Calendar(nextDay, nextDaySunRiseSet.events.getEventTime( CelestialObjectRiseSet.EventType.RISE ) );
                        long sunset = result.sunset.getTimeInMillis();
                        long sunrise = sunRiseTime.getTimeInMillis();
                        long duration = (long)(((double)(sunrise-sunset))/2.0);
                        long guess = sunset + duration;
                        TimeAltitude lowerCulmination = calcLowerCulmination( guess, sunset, sunrise, true );
                        result.solarMidnight = millis2Calendar(lowerCulmination.getTime());
                        result.solarMidnightValid = true;
                    } else {
                        Calendar sunRiseTime = convert2Calendar(nextDay, nextDaySunRiseSet.events.getEventTime( CelestialObjectRiseSet.EventType.TRANSIT ) );
                        long sunnoon = result.sunnoon.getTimeInMillis();
                        long sunrise = sunRiseTime.getTimeInMillis();
                        long duration = (long)(((double)(sunrise-sunnoon))/2.0);
                        long guess = sunnoon + duration;
                        TimeAltitude lowerCulmination = calcLowerCulmination( guess, sunnoon, sunrise, true );
                        result.solarMidnight = millis2Calendar(lowerCulmination.getTime());
                        result.solarMidnightValid = true;
                    }
                    break;
                }
            }
        } else {
            if( type == AlarmDefinition.AlarmEventType.TIME_OF_DAY ) {
                // Local decimal hours become UTC hours. 7.5 with offset +2 gives 5.5, which is
                // 05:30. Negative values roll back through the lenient Calendar: -1.5 gives hours
                // -1 and minutes -30, which lands on 22:30 of the previous day.
                double tod = alarm.getTimeOfDay() - tzOffsetHrs;
                int hours = (int) tod;
                int minutes = (int) Math.round(60.0 * (tod - (int) tod));
                result.timeOfDay = convert2Calendar(day, hours, minutes);
            } else {
                MoonInfo moonInfo = mCalculator.calcMoonInfo(mCurrentPlace.getLatitude(), mCurrentPlace.getLongitude(), day, tzOffsetHrs);
                result.moonrise = convert2Calendar(day, moonInfo.events.getEventTime(CelestialObjectRiseSet.EventType.RISE), tzOffsetHrs);
                result.moonriseValid = moonInfo.events.hasEventType(CelestialObjectRiseSet.EventType.RISE);

                result.moontransit = convert2Calendar(day, moonInfo.events.getEventTime(CelestialObjectRiseSet.EventType.TRANSIT), tzOffsetHrs);
                result.moontransitValid = moonInfo.events.hasEventType(CelestialObjectRiseSet.EventType.TRANSIT);

                result.moonset = convert2Calendar(day, moonInfo.events.getEventTime(CelestialObjectRiseSet.EventType.SET), tzOffsetHrs);
                result.moonsetValid = moonInfo.events.hasEventType(CelestialObjectRiseSet.EventType.SET);

                result.moonPhases = moonInfo.phases;

                // A return of 0 means no candidate was lower than 90 degrees, so the moon's lower
                // culmination is marked invalid.
                long lct = calcMoonLowerCulmination(result, day, tzOffsetHrs);
                result.lowerCulminationMoon = millis2Calendar(lct);
                result.lowerCulminationMoonValid = lct != 0;
            }
        }

        if (SunAlarmApp.DO_LOG)
            FileLog.i(TAG, "DataModel::doCalc() - done");

        return result;
    }

    /**
     * "Now" in the place's zone, or the device zone without a place.
     */
    Calendar createCalendar() {
        return Calendar.getInstance((mCurrentPlace != null) ? mCurrentPlace.getTimezone() : TimeZone.getDefault());
    }

    /**
     * Starts location only when the place is unusable or a restart is forced, and only if
     * checkAndInitLocationServices returns true.
     */
    public void checkPosition(Activity activity, boolean bForceInitLocationManager) {
        if ( !hasValidPosition() || bForceInitLocationManager ) {
            if (checkAndInitLocationServices(activity))
                startGPS(activity);
        }
    }

    void markAsChanged() {
        notifyDataChanged();
    }

    /**
     * Each repeat setting is read from the default preferences through mContext, so load must have
     * run. A missing key means repeat.
     */
    public boolean repeatRingtoneAlarm() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return (preferences != null) ? preferences.getBoolean(REPEAT_RINGTONE, true) : true;
    }

    public boolean repeatMusicAlarm() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return (preferences != null) ? preferences.getBoolean(REPEAT_MUSIC, true) : true;
    }

    public boolean repeatVoiceAlarm() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return (preferences != null) ? preferences.getBoolean(REPEAT_VOICE, true) : true;
    }

    /**
     * initTimeFormat and initLocationProviders run on every call, while everything else runs only
     * until mLoaded is set. A stored place is deserialised from Base64, copied, and adopted only
     * with non-zero coordinates. A deserialisation error also skips reading PRO_VERSION, but the
     * remaining settings are still read.
     */
    public void load(Context context) {
        if (SunAlarmApp.DO_LOG)
            FileLog.i(TAG, "DataModel load()");

        initTimeFormat(context);
        initLocationProviders(context);

        if( !mLoaded ) {
            loadTimeZoneDB(context);

            mContext = context;
            mTimeZoneFinder = new TimeZoneFinder(context);
            mGeoCoordFormatter = new GeoCoordinateFormatter(context);

            SharedPreferences prefs = context.getSharedPreferences("SunAlarm", Context.MODE_PRIVATE);
            int storedVersion = prefs.getInt(PREFS_VERSION, 0);
            // Version mismatch: the stored settings are wiped and nothing is loaded, so the
            // defaults stay in place.
            if( storedVersion != prefsVersion ) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
            } else {
                try {
                    Place place = null;
                    String placeEnc = prefs.getString(CURRENT_PLACE, "");
                    if (!placeEnc.isEmpty()) {
                        place = new Place((Place) Base64.decodeToObject(placeEnc));
                        if (place.getLatitude() != 0 && place.getLongitude() != 0) {
                            setPlace( place );
                        }
                    }

                    mIsProVersion = prefs.getBoolean(PRO_VERSION, false);
                } catch (ClassNotFoundException | IOException e) {
                    e.printStackTrace();
                }
                mMustFixTwilightAlarms = prefs.getBoolean(MUST_FIX_TWILIGHT_ALARMS, true);
                mMustCheckBatteryOptimization = prefs.getBoolean(CHECK_BATTERY_OPTIMIZATION, true);
                mMustMigrateUris = prefs.getBoolean(MUST_MIGRATE_URIS, true);
                mLastRingtoneUri = prefs.getString(LAST_RINGTONE_URI, "");
                mLastMusicUri = prefs.getString(LAST_MUSIC_URI, "");
                mLastMusicTitle = prefs.getString(LAST_MUSIC_TITLE, "");
                mLastNotificationSoundType = AlarmDefinition.NotificationSoundType.fromInteger(prefs.getInt(LAST_NOTIFICATION_SOUND_TYPE, 1));

                mLoaded = true;
            }
        }

        // Make sure the class loader is set correctly
        Thread.currentThread().setContextClassLoader( DataModel.class.getClassLoader());

        if (SunAlarmApp.DO_LOG)
            FileLog.i(TAG, "DataModel load() - done");
    }

    /**
     * A fix with a zero coordinate is ignored. A move of more than 0.001 degrees on either axis,
     * about 111 m of latitude, updates the place, its time zone, the saved state and every alarm,
     * and signals observers. Any accepted fix then stops the check timer and the updates, so one
     * fix ends the session. Exceptions are swallowed and logged only when DO_LOG is set.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            if( lat != 0 && lon != 0 ) {
                if( (Math.abs(mCurrentPlace.getLatitude()-lat) > 0.001) || (Math.abs(mCurrentPlace.getLongitude()-lon) > 0.001)) {
                    mCurrentPlace.setLatitude(lat);
                    mCurrentPlace.setLongitude(lon);

                    new ReverseGeocodingTask().execute(this);

                    if( !mCurrentPlace.isTimezoneSetByUser() )
                        updateTimeZone( mCurrentPlace );

                    mLastGPSLatitude = lat;
                    mLastGPSLongitude = lon;
                    save();

                    AlarmScheduler.getAlarmScheduler().rescheduleAllAlarms();
                    notifyDataChanged();
                }

                stopPositionCheckTimer();
                stopGPS();
            }
        } catch (Exception e) {
            if (SunAlarmApp.DO_LOG)
                Log.e(TAG, String.format(Locale.getDefault(), "exception in onLocationChanged() - %s",
                    e.getMessage()));
        }
    }

    /**
     * Provider status and enable or disable events are ignored. Only fixes are handled.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * LiveData.setValue has to be called on the main thread, so this and markAsChanged must be
     * too.
     */
    void notifyDataChanged() {
         dataChanged.setValue(null);
    }

    public LiveData getDataChanged() {
        return dataChanged;
    }

    /**
     * Does nothing before load has set mContext. If serialising the place throws, the values
     * already put are still applied. The write is asynchronous through apply.
     */
    public void save() {
        if( mContext != null ) {
            SharedPreferences prefs = mContext.getSharedPreferences("SunAlarm", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            try {
                editor.putInt(PREFS_VERSION, prefsVersion);
                editor.putBoolean(PRO_VERSION, mIsProVersion);
                editor.putBoolean(MUST_FIX_TWILIGHT_ALARMS, mMustFixTwilightAlarms);
                editor.putBoolean(MUST_MIGRATE_URIS, mMustMigrateUris);
                editor.putBoolean(CHECK_BATTERY_OPTIMIZATION, mMustCheckBatteryOptimization);
                editor.putString(CURRENT_PLACE, Base64.encodeObject( mCurrentPlace ));
                editor.putString(LAST_RINGTONE_URI, mLastRingtoneUri);
                editor.putString(LAST_MUSIC_URI, mLastMusicUri);
                editor.putString(LAST_MUSIC_TITLE, mLastMusicTitle);
                editor.putInt(LAST_NOTIFICATION_SOUND_TYPE, AlarmDefinition.NotificationSoundType.fromNotificationSoundType(mLastNotificationSoundType));
            } catch ( Exception e ) {
                FileLog.e(TAG, String.format(Locale.getDefault(),"exception in save() - %s", e.getMessage()));
            }

            editor.apply();
        }
    }

    public Place getPlace() {
        return mCurrentPlace;
    }

    /**
     * place must not be null, because its zone is copied onto mCurrentDate right away.
     */
    public void setPlace(Place place ) {
        mCurrentPlace = place;
        mCurrentDate.setTimeZone(mCurrentPlace.getTimezone());
    }

    public String getCurrentLocation() {
        return (mCurrentPlace != null) ? mCurrentPlace.getFormattedLocation() : "-";
    }

    /**
     * Long zone name, daylight-aware for mCurrentDate, or "-" when there is no valid position.
     */
    public String getCurrentTimezone() {
        if( mCurrentPlace != null && mCurrentDate != null && hasValidPosition() ) {
            TimeZone tz = mCurrentPlace.getTimezone();
            if( tz != null )
                return tz.getDisplayName(tz.inDaylightTime(mCurrentDate.getTime()), TimeZone.LONG);
        }
        return "-";
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Requires a known provider and both fine and coarse permission, the same test
     * checkAndInitLocationServices uses.
     */
    public boolean hasLocationPermission(Activity activity) {
        return (mHasGPSProvider || mHasNetworkProvider)
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Safe to call repeatedly: updates are removed only while mStartedGPS is set, and the flag is
     * cleared even if removal throws.
     */
    public void stopGPS() {
        if (SunAlarmApp.DO_LOG)
            FileLog.i(TAG, "DataModel::stopGPS");

        if (mStartedGPS) {
            try {
                mLocationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Log.e(TAG, "Failed to stop GPS: " + e.getMessage());
            }
            mStartedGPS = false;
        }

        if (SunAlarmApp.DO_LOG)
            FileLog.i(TAG, "DataModel::stopGPS - done");
    }

    /**
     * Returns 0 when the manager gives a null list.
     */
    public int getSunEventAlarmCount() {
        List<AlarmDefinition> alarmDefinitions = AlarmDefinitionManager.getAlarmDefinitions();
        return alarmDefinitions != null ? alarmDefinitions.size() : 0;
    }

    public boolean isProVersion() { return mIsProVersion; }

    /**
     * Saves before notifying, so a listener that reads stored settings already sees the new state.
     */
    public void setProVersion(boolean isProVersion) {
         mIsProVersion = isProVersion;
         save();

         if( mIProVersionStateChangeListener != null) {
             mIProVersionStateChangeListener.onProStateChanged(mIsProVersion);
         }
    }

    public void setIProVersionStateChangeListener(IProStateChangeListener proVersionStateChangeListener) {
        mIProVersionStateChangeListener = proVersionStateChangeListener;
    }

    public void setPendingAlarmId(long id) {
        mPendingAlarmId = id;
    }

    long getPendingAlarmId() {
        return mPendingAlarmId;
    }

    String getLastMusicUri() {
        return mLastMusicUri;
    }

    void setLastMusicUri(String uri) {
        mLastMusicUri = uri;
    }


    void setLastRingtoneUri(String uri) {
        mLastRingtoneUri = uri;
    }

    String getLastRingtoneUri() {
        return mLastRingtoneUri;
    }

    String getLastMusicTitle() {
        return mLastMusicTitle;
    }

    void setLastMusicTitle(String name) {
        mLastMusicTitle = name;
    }

    boolean mustFixTwilightAlarms() {
        return mMustFixTwilightAlarms;
    }

    /**
     * Only clears the flag in memory. It persists on the next save.
     */
    void resetMustFixTwilightAlarms() {
        mMustFixTwilightAlarms = false;
    }

    public boolean mustCheckBatteryOptimization() {
        return mMustCheckBatteryOptimization;
    }

    public void setMustCheckBatteryOptimization(boolean checkBatteryOpts) {
        mMustCheckBatteryOptimization = checkBatteryOpts;
        save();
    }

    void setLastNotificationSoundType(AlarmDefinition.NotificationSoundType notificationSoundType) {
        mLastNotificationSoundType = notificationSoundType;
    }

    AlarmDefinition.NotificationSoundType getLastNotificationSoundType() {
        return mLastNotificationSoundType;
    }

    /**
     * The theme is stored as a numeric string, and only "1" selects dark.
     */
    public boolean useDarkTheme(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
        return preferences != null && Integer.parseInt(preferences.getString(KEY_USE_DARK_THEME, "0")) == 1;
    }

    public boolean mustMigrateUris() {
        return mMustMigrateUris;
    }

    /**
     * Like resetMustFixTwilightAlarms, this persists only when save runs next.
     */
    public void resetMustMigrateUris() {
        mMustMigrateUris = false;
    }

    /**
     * The zone id comes from the coordinates. A null or empty id gives the device default,
     * otherwise the loaded database is used if present and platform zones if not. A null zone
     * leaves the place untouched. Any zone found is marked as not chosen by the user. An
     * IOException from the lookup is only logged.
     */
    public void updateTimeZone(Place place)
    {
        try {
            if (mTimeZoneFinder != null && place != null) {
                String tzId = mTimeZoneFinder.findTimeZone(place.getLatitude(), place.getLongitude());

                TimeZone timeZone = null;
                if (tzId == null || tzId.isEmpty() ) {
                    timeZone = TimeZone.getDefault();
                } else if (mZoneInfoDB != null) {
                    timeZone = mZoneInfoDB.getTimeZone(tzId);
                } else {
                    timeZone = TimeZone.getTimeZone(tzId);
                }

                if( timeZone != null ) {
                    place.setTimezone(timeZone);
                    place.setTimezoneSetByUser(false);
                }
            }
        } catch( IOException e ) {
            Log.e(TAG, "Failed to update time zone: " + e.getMessage());
        }
    }

    GeoCoordinateFormatter getGeoCoordFormatter() {
        return mGeoCoordFormatter;
    }
}
