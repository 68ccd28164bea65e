/*
 * Finds the next lunar eclipse whose contacts put the Moon above the horizon at a given place,
 * using rows of precomputed eclipse elements read from a database cursor. getNextEvent works only
 * after init() has opened the database, and delegates to getNextEvents. getNextEvents turns the
 * date into a day number, queries the rows, computes the Moon's altitude at every contact through
 * createCircumstance, and skips rows with no visible contact. It then filters by type and converts
 * contact hours into UTC Calendars through getTime and getDateTime.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class LunarEclipseCalculator {
	/**
	 * Array index constants to access the database elements by name.
	 */
	private static final int 
		JULIAN_DATE = 0,
		TIME_ZONE_CORRECTION = 1,
		DELTA_T = 2,
		TIME_CORRECTION = 4,
		ECLIPSE_TYPE = 5,
		GREENWICH_SIDERAL_TIME = 6,
		MOON_PARALLAX = 7,
		MOON_SEMIDIAMETER = 8,
		
		// Event times
		PENUMBRAL_BEGIN = 9,
		PARTIAL_BEGIN = 10,
		TOTAL_BEGIN = 11,
		MAXIMUM_ECLIPSE = 12,
		TOTAL_END = 13,
		PARTIAL_END = 14,
		PENUMBRAL_END = 15,
		SIDERAL_ZERO = 16,
		SIDERAL_LINEAR = 17,
		SIDERAL_SQUARE = 18,
		MOON_DECL_ZERO = 19,
		MOON_DECL_LINEAR = 20,
		MOON_DECL_SQUARE = 21;

	/**
	 * Columns copied from each row, indices 0 to 21, so the cursor's column order must match the
	 * constants above.
	 */
	private static final int ELEMENTS_COUNT = 22;
	
	private final EclipseDatabase lunarEclipseDB;
	/**
	 * Stays false until init() succeeds, and getNextEvent returns null while it is false.
	 */
	private boolean initialized = false;
	private static final String TAG = "LunarEclipseCalculator";
	private final TimeZone UTC = TimeZone.getTimeZone("UTC");
	
	/**
	 * Instantiates an new instance of the Lunar Eclipse Calculator.
	 * 
	 * @param context needed for access to the databases.
	 */
	public LunarEclipseCalculator(final Context context) {
		// The database is only created here; init() must run before any search.
		lunarEclipseDB = new LunarEclipseDatabase(context);
	}
	
	// latitude and longitude are expected in radians
	private LunarCircumstance createCircumstance(double[] ele, int eventIndex, double latitude,
			double longitude) {
		// Gets the Moon's topocentric altitude at the row's event hour c.t: it evaluates the two
		// quadratics in t, forms an hour angle, applies the standard altitude formula, then
		// subtracts parallax.
		LunarCircumstance c = new LunarCircumstance();
		
		c.t = ele[eventIndex];
			
		// Quadratic in c.t written in Horner form, (a·t + b)·t + c, using the three SIDERAL
		// columns.
		double mGMST = (ele[SIDERAL_SQUARE] * c.t +
				ele[SIDERAL_LINEAR]) * c.t +
				ele[SIDERAL_ZERO];
			
		double m_delta = ((ele[MOON_DECL_SQUARE] * c.t + ele[MOON_DECL_LINEAR])
				* c.t + ele[MOON_DECL_ZERO]) * Math.PI / 180.0;

		// DELTA_T is in seconds, so /3600 turns it into hours. The elapsed hours are scaled by
		// 1.00273791 and multiplied by 15 to give degrees.
		double H = (ele[GREENWICH_SIDERAL_TIME] + ((c.t - ele[DELTA_T] / 3600.0) 
				* 1.00273791)) * 15.0 - mGMST;
		H = H * Math.PI / 180.0;
		// The caller passes a negated longitude, so this step adds the given longitude to the hour
		// angle.
		H -= longitude;
		double h = Math.asin(Math.sin(latitude) * Math.sin(m_delta) + Math.cos(latitude)
				* Math.cos(m_delta) * Math.cos(H));
		// Parallax in altitude, asin(sin π · cos h), with π as the MOON_PARALLAX column in
		// degrees.
		double p = Math.asin(Math.sin(ele[MOON_PARALLAX] * Math.PI / 180.0) * Math.cos(h));
		h = (h - p) * 180.0 / Math.PI;
		c.altitude = h;
	
		double altCorrection = -(ele[MOON_SEMIDIAMETER])  - (0.56670);
		// Example: a semidiameter of 0.25 gives a cut-off of −0.8167°. At h = −0.5 the Moon counts
		// as above the horizon and its altitude is clamped to 0, while at h = −0.9 it is below.
		if (h < altCorrection) {
			c.visibility = LunarCircumstance.Visibility.BELOW_HORIZON;
		} else if (h < 0.0) {
			c.altitude = 0.0;
			c.visibility = LunarCircumstance.Visibility.ABOVE_HORIZON;
		} else {
			c.visibility = LunarCircumstance.Visibility.ABOVE_HORIZON;
		}
		
		return c;
	}

	
	/**
	 * Puts the event hour currentTime on the calendar day of date, in UTC. Only whole hours are
	 * compared with the maximum's hour t0. For a start event, a later hour means the previous day,
	 * for example a maximum at 00:30 and a start at 22:10. For an end event, an earlier hour means
	 * the next day.
	 */
	private Calendar getDateTime(Calendar date, double t0, double currentTime, final double[] elements, boolean start) {
		int[] currentHours = getHourMinutes(t0, elements);
		int[] hours = getHourMinutes(currentTime, elements);
		
		Calendar c = Calendar.getInstance(UTC);
		c.set(Calendar.YEAR, date.get(Calendar.YEAR));
		c.set(Calendar.MONTH, date.get(Calendar.MONTH));
		c.set(Calendar.DATE, date.get(Calendar.DATE));
		c.set(Calendar.HOUR_OF_DAY, hours[0]);
		c.set(Calendar.MINUTE, hours[1]);
		c.set(Calendar.SECOND, 0);
		
		if (start) {
			if (hours[0] > currentHours[0])
				c.add(Calendar.DAY_OF_MONTH, -1);
		} else {
			if (hours[0] < currentHours[0])
				c.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return c;
	}


	private int[] getHourMinutes(double t0, final double[] elements) {
		// Subtracting (DELTA_T − 30) seconds takes off DELTA_T and adds 30 s, so the floors below
		// round to the nearest minute.
		double result = t0 + elements[TIME_ZONE_CORRECTION] - 0.0 - (elements[DELTA_T] - 30.0) / 3600.0;
		
		// Only one wrap is applied, so the input must lie within a day either side of [0, 24).
		if (result < 0.0)
			result += 24.0;
		
		if (result >= 24.0)
			result -= 24.0;
			
		int[] rc = new int[2];
		
		rc[0] = (int) Math.floor(result);
		// Example: 23.9 h gives hour 23 and minute floor(1434 − 1380) = 54.
		rc[1] = (int) Math.floor(result * 60.0 - rc[0] * 60.0);
		return rc;
	}

	
	private List<LunarEclipse> getNextEvents(double latitude, double longitude, Calendar date,
			int numberOfEvents, LunarEclipse.Type type) {
		List<LunarEclipse> list = new ArrayList<LunarEclipse>();
		
		// Degrees to radians. The longitude is negated so that createCircumstance adds it to the
		// hour angle.
		double phi = latitude * Math.PI / 180.0;
		double lambda = -1.0 * longitude * Math.PI / 180.0;
		
		LunarCircumstance c1, c2, c3, c4, c5, c6;

		// Calendar months start at 0, while jdate expects 1 to 12.
		double julianDate = jdate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH));
		Cursor cursor = lunarEclipseDB.searchElements(julianDate);
		
		// A null cursor yields an empty list.
		if (cursor == null)
			return list;

		int resultCount = 0;
		double[] elements = new double[ELEMENTS_COUNT];
		
		// The loop ends after two results whatever numberOfEvents says, so larger requests still
		// return at most two.
		while (cursor.moveToNext() && (resultCount < 2)) {
			// The same array is overwritten for every row.
			for (int i = 0; i < ELEMENTS_COUNT; i++)
				elements[i] = cursor.getDouble(i);
			
			c2 = createCircumstance(elements, PENUMBRAL_BEGIN, phi, lambda);
			LunarCircumstance c3a = createCircumstance(elements, PENUMBRAL_END, phi, lambda);
			c3 = createCircumstance(elements, MAXIMUM_ECLIPSE, phi, lambda);			
			
			// below 3 the eclipse has partial phases, below 2 also total phases
			if (elements[ECLIPSE_TYPE] < 3.0) {
				c1 = createCircumstance(elements, PARTIAL_BEGIN, phi, lambda);
				c5 = createCircumstance(elements, PARTIAL_END, phi, lambda);
				
				if (elements[ECLIPSE_TYPE] < 2.0) {
					c4 = createCircumstance(elements, TOTAL_BEGIN, phi, lambda);
					c6 = createCircumstance(elements, TOTAL_END, phi, lambda);
				} else {
					// Type values from 2 up to below 3 have partial phases but no total phase, so
					// the total contacts become placeholders.
					c4 = new LunarCircumstance();
					c4.visibility = LunarCircumstance.Visibility.NO_EVENT;
					c6 = new LunarCircumstance();
					c6.visibility = LunarCircumstance.Visibility.NO_EVENT;
				}
			} else {
				c1 = new LunarCircumstance();
				c1.visibility = LunarCircumstance.Visibility.NO_EVENT;
				c4 = new LunarCircumstance();
				c4.visibility = LunarCircumstance.Visibility.NO_EVENT;
				c6 = new LunarCircumstance();
				c6.visibility = LunarCircumstance.Visibility.NO_EVENT;
				c5 = new LunarCircumstance();
				c5.visibility = LunarCircumstance.Visibility.NO_EVENT;
			}
				
			// When no contact has the Moon above the horizon, the maximum is marked NO_EVENT so
			// that the check below skips this row.
			if ((c2.visibility != LunarCircumstance.Visibility.ABOVE_HORIZON)
					&& (c1.visibility != LunarCircumstance.Visibility.ABOVE_HORIZON)
					&& (c4.visibility != LunarCircumstance.Visibility.ABOVE_HORIZON)
					&& (c3.visibility != LunarCircumstance.Visibility.ABOVE_HORIZON) 
					&& (c6.visibility != LunarCircumstance.Visibility.ABOVE_HORIZON) 
					&& (c5.visibility != LunarCircumstance.Visibility.ABOVE_HORIZON) 
					&& (c3a.visibility != LunarCircumstance.Visibility.ABOVE_HORIZON))
				c3.visibility = LunarCircumstance.Visibility.NO_EVENT;
				
			// c4 is the total begin and c1 the partial begin: a total begin makes the eclipse
			// TOTAL, otherwise a partial begin makes it PARTIAL, otherwise it is PENUMBRAL.
			LunarEclipse.Type eventType = getType(c4, c1);
			// A null type accepts every eclipse type.
			if ((c3.visibility != LunarCircumstance.Visibility.NO_EVENT) && ((type == null) || (type == eventType))) {
				LunarEclipse e = new LunarEclipse();
				e.setType(eventType);
	            // The maximum's calendar is the reference day for every other contact.
	            Calendar maxEclipseCalendar = getTime(c3.t, elements);
				e.setDate(maxEclipseCalendar);
				e.setPenumbralBegin(getDateTime(maxEclipseCalendar, c3.t, c2.t, elements, true));
				e.setPenumbralEnd(getDateTime(maxEclipseCalendar, c3.t, c3a.t, elements, false));
				if (c1.visibility != LunarCircumstance.Visibility.NO_EVENT)
					e.setPartialBegin(getDateTime(maxEclipseCalendar, c3.t, c1.t, elements, true));
				if (c5.visibility != LunarCircumstance.Visibility.NO_EVENT)
					e.setPartialEnd(getDateTime(maxEclipseCalendar, c3.t, c5.t, elements, false));
				if (c4.visibility != LunarCircumstance.Visibility.NO_EVENT)
					e.setTotalBegin(getDateTime(maxEclipseCalendar, c3.t, c4.t, elements, true));
				if (c6.visibility != LunarCircumstance.Visibility.NO_EVENT)
					e.setTotalEnd(getDateTime(maxEclipseCalendar, c3.t, c6.t, elements, false));
				e.setMid(getTime(c3.t, elements));
				e.setPenumbralBeginAlt(c2.altitude);
				e.setPenumbralEndAlt(c3a.altitude);
				e.setPartialBeginAlt(c1.altitude);
				e.setPartialEndAlt(c5.altitude);
				e.setTotalBeginAlt(c4.altitude);
				e.setTotalEndAlt(c6.altitude);
				e.setMidAlt(c3.altitude);
			
				list.add(e);
				
				resultCount++;
				if (resultCount == numberOfEvents)
					break;
			}
		}
		cursor.close();
		
		return list;
	}


	/**
	 * Turns an event hour into a Calendar on the row's JULIAN_DATE day, shifted by the time-zone
	 * column and TIME_CORRECTION seconds. Example: time 23.8, tz 0.5 and correction 60 give about
	 * 24.2835 h, which becomes 00:17 on the next day.
	 */
	private Calendar getTime(double time, double[] elements) {
		double tz = elements[TIME_ZONE_CORRECTION];
        double deltaT = elements[TIME_CORRECTION];
        
        // Fixed at zero, so this term has no effect.
        double dtEphem = 0.0;
        double t0 = time + tz - (dtEphem / 3600.0) -
                (deltaT - 0.5) / 3600.0;
        
        int dayShift = 0;
        if (t0 < 0.0) {
                t0 += 24.0;
                dayShift = -1;
        }
        
        if (t0 >= 24.0) {
                t0 -= 24.0;
                dayShift = 1;
        }
        
        int hour = (int) Math.floor(t0);
        int minute = (int) Math.floor(t0 * 60.0 - hour * 60.0);
        
        Calendar c = jd2Calendar(elements[JULIAN_DATE]);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, dayShift);
        return c;
	}


	private LunarEclipse.Type getType(LunarCircumstance c1, LunarCircumstance c2) {
		LunarEclipse.Type type;
		
		if (c1.visibility != LunarCircumstance.Visibility.NO_EVENT) 
			type = LunarEclipse.Type.TOTAL;
		else if (c2.visibility != LunarCircumstance.Visibility.NO_EVENT)
			type = LunarEclipse.Type.PARTIAL;
		else
			type = LunarEclipse.Type.PENUMBRAL;
		
		return type;
	}
	
    /**
     * Converts a Julian date to a UTC Calendar. Example: 2451545.0 passes the Gregorian branch
     * (jalpha 15), and kc 6715, ke 14 and kd 1 give 1 January 2000 at 12:00:00.
     */
    static Calendar jd2Calendar(double jd) {
    	Calendar c;
    	
    	final double IGREG = 2299161.0;

    	double ja;
    	
    	double jalpha, ka, kb, kc, kd, ke, ialpha, year;
    	ja = Math.floor(jd);
    	double temp = jd - Math.floor(jd);
    	// Day numbers at or after IGREG receive the Gregorian century correction.
    	if (ja >= IGREG) {
    		jalpha = Math.floor(((ja - 1867216.0) - 0.25) / 36524.25);
    		ja = (ja + 1 + jalpha) - Math.floor(0.25 * jalpha);
    	}
    	// Julian days begin at noon; adding half a day moves the fraction to a midnight base, with
    	// any carry added to the day.
    	temp += 0.5;
    	if (temp >= 1.0) {
    		ja++;
    		temp -= 1.0;
    	}
    	kb = ja + 1524.0;
    	kc = Math.floor(((kb - 2439870.0) - 122.1) / 365.25 + 6680.0);
    	kd = Math.floor(365.25 * kc);
    	ke = Math.floor((kb - kd) / 30.6001);
    	kd = Math.floor(kb - kd - Math.floor(30.6001 * ke));
    	ka = Math.floor(ke - 1.0);
    	if (ka > 12.0)
    		ka = ka - 12.0;
    	year = Math.floor(kc - 4715.0);
    	if (ka > 2.0)
    		year--;
    	// Years up to zero are decremented, so there is no year 0.
    	if (year <= 0.0)
    		year--;

    	// The day fraction becomes hours, minutes and seconds, and the seconds are rounded when
    	// the remainder exceeds 0.5.
    	temp *= 24.0;
    	ialpha = Math.floor(temp);
    	temp -= ialpha;
    	temp *= 60.0;
    	ke = Math.floor(temp);
    	temp -= ke;
    	temp *= 60.0;
    	jalpha = Math.floor(temp);
    	if (temp - jalpha > 0.5)
    		jalpha += 1.0;
    	
    	if (year < 0)
    		year = -year;
    	c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar months start at 0, hence ka − 1.
        c.set((int) year, (int) ka - 1, (int) kd, (int) ialpha, (int) ke, (int) jalpha);
    	return c;
    }

	
	/**
	 * Integer day number for a Gregorian date on a year that starts in March. Example: 1 January
	 * 2000 gives m1 10, y1 1999, then 693960 + 36159 + 306 + 1 + 1721119 = 2451545.
	 */
	private int jdate(int y, int m, int d)
	{	
		int c, m1, y1;
		y1 = y;
		
		if (m > 2)
			m1 = m - 3;
		else {
			m1 = m + 9;
			y1--;
		}

		c = y1/100;
		y1 -= 100*c;

		return (((((146097*c)/4)+((1461*y1)/4))+((153*m1+2)/5))+d)+1721119;
	}

	
	/**
	 * Takes latitude and longitude in degrees. Returns null before a successful init() or when no
	 * matching visible eclipse is found.
	 */
	public LunarEclipse getNextEvent(double latitude, double longitude, Calendar date, LunarEclipse.Type type) {
		LunarEclipse nextEclipse = null;
		if (initialized) {
			List<LunarEclipse> list = getNextEvents(latitude, longitude, date, 1, type);
			if ((list != null) && (list.size() > 0))
					nextEclipse = list.get(0);
		}
		return nextEclipse;
	}

	
	public void init() {
		// Each call replaces the flag with the database's latest init result.
		initialized = lunarEclipseDB.init(false);
	}
}
