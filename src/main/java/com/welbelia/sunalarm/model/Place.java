package com.welbelia.sunalarm.model;

import android.util.Log;

import com.welbelia.lunasolcallibrary.timezones.ZoneInfoDB;

import java.io.IOException;
import java.io.Serializable;
import java.util.TimeZone;

/**
 * Represents a single place with location data.
 */
public class Place implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = Place.class.getName();

    private String mKey;
    private String mName;
    private String mCountry;
    private String mState;
    private String mCity;
    private double mLatitude;
    private double mLongitude;
    /**
     * -1 stays only for a place built by the no-argument constructor. Every other constructor and
     * setter splits the coordinates.
     */
    private int mLatDeg = -1;
    private int mLatMin = -1;
    private int mLatSec = -1;
    private int mLonDeg = -1;
    private int mLonMin = -1;
    private int mLonSec = -1;
    private String mTimezoneId;
    private TimeZone mTimezone;
    private boolean mTimezoneSetByUser;
    private boolean mIsSet;


	/**
	 * Constructor.
	 */
	public Place() {
        mName = "";
        mCountry = "";
        mCity = "";
        mState = "";
        mTimezoneId = "";
        // Until a timezone or timezone ID is set, getTimezone() returns the device default even
        // though mTimezoneId is empty.
        mTimezone = TimeZone.getDefault();
        mTimezoneSetByUser = false;
		mIsSet = false;
	}

    /**
     * Constructor.
     *
     * @param country place country
     * @param state place state
     * @param city place city
     * @param latitude place latitude in decimal degrees
     * @param longitude place longitude in decimal degrees
     * @param name place name
     * @param timezoneId timezone ID
     * @param timezone timezone
     * @param isSet <b>true</b> if the place latitude and longitude have been set
     * @param timezoneSetByUser true if the place timezone was set by the user
     */
    private Place(String country, String state, String city, double latitude, double longitude,
                  String name, String timezoneId, TimeZone timezone, boolean isSet, boolean timezoneSetByUser) {
        mName = name;
        mCountry = country;
        mState = state;
        mCity = city;
        mLatitude = latitude;
        splitLat(latitude);
        mLongitude = longitude;
        splitLon(longitude);
        mTimezoneId = timezoneId;
        mTimezone = timezone;
        mTimezoneSetByUser = timezoneSetByUser;
        mIsSet = isSet;
    }

    /**
     * Copy Constructor.
     * @param rhs the place to be copied.
     */
    public Place(final Place rhs) {
        // The key is not passed on, so the copy has a null key. Calling rhs.getTimezone() may
        // resolve and cache rhs's timezone as a side effect.
        this(rhs.getCountry(), rhs.getState(), rhs.getCity(),
                rhs.getLatitude(), rhs.getLongitude(),
                rhs.getName(), rhs.getTimezoneId(), rhs.getTimezone(), rhs.isSet(), rhs.isTimezoneSetByUser());
    }

    /**
     * Constructor.
     * @param latitude place latitude in decimal degrees
     * @param longitude place longitude in decimal degrees
     */
    public Place(double latitude, double longitude) {
        // Names, timezone ID and timezone stay null here, and mIsSet stays false.
        // getFormattedLocation() tolerates the null names, and getTimezone() returns null for this
        // place.
        mLatitude = latitude;
        splitLat(latitude);
        mLongitude = longitude;
        splitLon(longitude);
    }

    /**
     * Formats latitude in degrees/minutes/seconds using the formatter of the current data model.
     * @return formatted latitude
     */
    private String formatLatitude() {
        GeoCoordinateFormatter formatter = DataModel.getDataModel().getGeoCoordFormatter();
        return formatter.formatLatitude(mLatitude, GeoCoordinateFormatter.Format.DMS);
    }

    /**
     * Formats longitude in degrees/minutes/seconds using the formatter of the current data model.
     * @return formatted longitude
     */
	private String formatLongitude() {
        GeoCoordinateFormatter formatter = DataModel.getDataModel().getGeoCoordFormatter();
        return formatter.formatLongitude(mLongitude, GeoCoordinateFormatter.Format.DMS);
    }

    /**
     * Getter for place country
     * @return place country
     */
    private String getCountry() {
        return mCountry;
    }

    /**
     * Getter for latitude degrees
     * @return latitude degrees
     */
    private int getLatDeg() {
        return mLatDeg;
    }

    /**
     * Getter for latitude minutes
     * @return latitude minutes
     */
    private int getLatMin() {
        return mLatMin;
    }

    /**
     * Getter for latitude seconds
     * @return latitude seconds
     */
    private int getLatSec() {
        return mLatSec;
    }

    /**
     * Getter for longitude degrees
     * @return longitude degrees
     */
    private int getLonDeg() {
        return mLonDeg;
    }

    /**
     * Getter for longitude minutes
     * @return longitude minutes
     */
    private int getLonMin() {
        return mLonMin;
    }

    /**
     * Getter for longitude seconds
     * @return longitude seconds
     */
    private int getLonSec() {
        return mLonSec;
    }

    /**
     * Getter for place state
     * @return place state
     */
    private String getState() {
        return mState;
    }

    /**
     * Getter for {@link #mIsSet}.
     * @return {@link #mIsSet}
     */
    private boolean isSet() {
        return mIsSet;
    }

    /**
     * Resets the place names to default values.
     */
    private void resetNames() {
        mName = "";
        mCountry = "";
        mState = "";
        mCity = "";
    }

    /**
     * Splits latitude into degrees, minutes and seconds.
     * @param latitude Latitude in decimal degrees
     */
    private void splitLat(double latitude) {
        // Only the magnitude is split, so the sign survives only in mLatitude. For example,
        // 48.2583 gives 48°, then 0.2583 * 60 = 15.498 gives 15', then 0.498 * 60 = 29.88 rounds
        // to 30".
        latitude = Math.abs(latitude);
        mLatDeg = (int) Math.floor(latitude);
        mLatMin = (int) Math.floor((latitude - mLatDeg) * 60);

        // the seconds are rounded to catch floating point errors
        mLatSec = (int) Math.round((((latitude - mLatDeg) * 60) - mLatMin) * 60);
    }

    /**
     * Splits longitude into degrees, minutes and seconds.
     * @param longitude Longitude in decimal degrees
     */
    private void splitLon(double longitude) {
        // Only the magnitude is split, so the sign survives only in mLongitude. West and east
        // values give the same degrees, minutes and seconds.
        longitude = Math.abs(longitude);
        mLonDeg = (int) Math.floor(longitude);
        mLonMin = (int) Math.floor((longitude - mLonDeg) * 60);
        
        // the seconds are rounded to catch floating point errors
        mLonSec = (int) Math.round((((longitude - mLonDeg) * 60) - mLonMin) * 60);
    }

    /**
     * Checks latitude and longitude for equality.
     * @param rhs the right hand site to compare to.
     * @return true, when the passed Place has the same Latitudes and Longitudes
     */
    public boolean equals(Place rhs) {
        if (rhs == null)
            return false;
            
        // Only the integer degrees, minutes and seconds are compared. Positions that round to the
        // same second are equal, and names, key and timezone are ignored.
        return (mLatDeg == rhs.getLatDeg() && mLatMin == rhs.getLatMin() && mLatSec == rhs.getLatSec() && 
                mLonDeg == rhs.getLonDeg() && mLonMin == rhs.getLonMin() && mLonSec == rhs.getLonSec());
    }

    /**
     * Getter for place city name.
     * @return place city name as string.
     */
    public String getCity() {
        return mCity;
    }

    /**
     * Formats the current latitude and longitude as string in degrees/minutes/seconds.
     * @return The location formatted as latitude and longitude
     */
	public String getFormattedLatLon() {
        return formatLatitude() + "   " + formatLongitude();
	}
	
    /**
     * Creates a formatted string with the location name ready for output.
     * @return formatted string containing the location
     */
	public String getFormattedLocation() {

        // The position 0/0 is treated as "no location" and yields an empty string, even when a
        // name is set.
        if (mLatitude == 0 && mLongitude == 0)
            return "";

        String formattedLocation = "";
        // A non-empty name takes precedence over city, state and country. Otherwise the parts are
        // joined with ", ", and the state is skipped when it equals the city.
        if (mName != null && mName.length() > 0) {
            formattedLocation = mName;
        } else {
            if (mCity != null && mCity.length() > 0)
                formattedLocation = "" + mCity;
            if (mState != null && mState.length() > 0 && !mState.equals(mCity)) {
                formattedLocation += (formattedLocation.length() > 0 ? ", " : "") + mState;
            }
            if (mCountry != null && mCountry.length() > 0) {
                formattedLocation += (formattedLocation.length() > 0 ? ", " : "") + mCountry;
            }
        }
        if (formattedLocation.isEmpty()) {
            // This falls back to the DMS coordinates, which needs the DataModel's formatter to be
            // available.
            formattedLocation = getFormattedLatLon();
        }

		return formattedLocation;
	}

    /**
     * Getter for place key.
     * @return place key as string.
     */
    public String getKey() {
        return mKey;
    }


    /**
     * Getter for latitude.
     * @return latitude in decimal degrees.
     */
    public double  getLatitude() {
        return mLatitude;
    }

    /**
     * Getter for longitude.
     * @return longitude in decimal degrees.
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Getter for place Name.
     * @return place name as string.
     */
    public String getName() {
        return mName;
    }

    /**
     * Getter for timezone
     * @return the timezone
     */
    public TimeZone getTimezone() {
        try {
            // The timezone is resolved lazily from the ID after setTimezoneId() clears it. If the
            // lookup fails, it stays null, null is returned, and the next call tries again.
            if (mTimezone == null && mTimezoneId != null)
                mTimezone = ZoneInfoDB.getZoneInfoDB().getTimeZone(mTimezoneId);
        } catch (IOException ex) {
            Log.e(TAG, "Failed to get time zone: " + ex.getMessage());
        }
        return mTimezone;
    }

    /**
     * Getter for the timezone ID
     * @return the timezone ID
     */
    public String getTimezoneId() {
        return mTimezoneId;
    }

    /**
     * True when the place has a timezone set by the user.
     * @return true if the timezone was set by the user
     */
    public boolean isTimezoneSetByUser() {
        return mTimezoneSetByUser;
    }

    /**
     * Gets the hemisphere.
     *
     * @return true for northern hemisphere,
     * false for southern hemisphere.
     *
     */
    public boolean northernHemisphere() {
        // A latitude of exactly 0 counts as northern.
        if (mLatitude >= 0)
            return true;
        else
            return false;
    }

    /**
     * Resets the position.
     */
    public void reset() {
        // mTimezone and mTimezoneSetByUser are kept, so after a reset the cached timezone no
        // longer matches the empty ID.
        resetNames();
        mLatitude = 0.0;
        // The coordinates are re-split so that equals() sees 0°0'0" rather than the previous
        // position.
        splitLat(mLatitude);
        mLongitude = 0.0;
        splitLon(mLongitude);
        mTimezoneId = "";
        mIsSet = false;
    }

    /**
     * Setter for the place city.
     * @param city place city
     */
    public void setCity(String city) {
        mCity = city;
    }

    /**
     * Setter for the place country.
     * @param country place country
     */
    public void setCountry(String country) {
        mCountry = country;
    }

    /**
     * Setter for the place key.
     * @param key place key
     */
    public void setKey(String key) {
        mKey = key;
    }

    /**
     * Setter for the latitude.
     * @param latitude latitude in decimal degrees
     */
    public void setLatitude(double latitude) {
        mLatitude = latitude;
        splitLat(mLatitude);
        // Setting either coordinate alone marks the place as set.
        mIsSet = true;
    }

    /**
     * Setter for the longitude.
     * @param longitude longitude in decimal degrees
     */
    public void setLongitude(double longitude) {
        mLongitude = longitude;
        splitLon(mLongitude);
        mIsSet = true;
    }

    /**
     * Setter for the place name.
     * @param name place name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Setter for the place state.
     * @param state place state
     */
    public void setState(String state) {
        mState = state;
    }

    /**
     * Setter for the time zone.
     * @param timeZone place time zone
     */
    public void setTimezone(TimeZone timeZone) {
        mTimezone = timeZone;
        // timeZone must not be null, because its ID is read immediately.
        mTimezoneId = timeZone.getID();
    }

    /**
     * Setter for the time zone ID.
     * @param timezoneId place time zone ID
     */
    public void setTimezoneId(String timezoneId) {
        mTimezoneId = timezoneId;
        // Clearing the cached zone forces getTimezone() to look up the new ID.
        mTimezone = null;
    }

    /**
     * Setter for {@link #mTimezoneSetByUser}
     * @param timezoneSetByUser <b>true</b> if the user has selected the timezone explicitly,
     *                              <b>false</b> if timezone has been set from place or
     *                              device location
     */
    public void setTimezoneSetByUser(boolean timezoneSetByUser) {
        mTimezoneSetByUser = timezoneSetByUser;
    }
}
