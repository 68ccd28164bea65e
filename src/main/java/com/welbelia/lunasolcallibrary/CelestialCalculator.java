/*
 * Computes Sun and Moon positions, rise, set and twilight times, Moon phase dates, age and lit
 * fraction, lunar apogee and perigee, and Earth perihelion and aphelion from Calendar dates.
 * Public calc methods turn the date into a day number, a Julian date or a modified Julian date,
 * then run closed-form series through degree-based trig helpers. Times come back either as UTC
 * Calendar objects or as decimal hours. Sun and Moon position calls write into two shared
 * CelestialObjectPosition fields and return them, and the Moon position call also overwrites the
 * Sun one. Perihelion and aphelion need loadEarthPath to have parsed the VSOP87 Earth series asset
 * into planetEarth first.
 */
package com.welbelia.lunasolcallibrary;

import android.content.Context;
import android.util.Log;

import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet.EventType;
import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet.RiseSetType;
import com.welbelia.lunasolcallibrary.meeus.MoonPosition;
import com.welbelia.lunasolcallibrary.meeus.SunPosition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class CelestialCalculator {
    private final double pi = Math.PI; // pi to machine precision
    private final double RADEG = (180.0 / pi);
    private final double DEGRAD = (pi / 180.0);
    /**
     * Used by meanphase, truephase and calcMoonAge, and as the one-month step in phasehunt's
     * search loop.
     */
    private final double synmonth = 29.53058868; /* Synodic month (new Moon to new Moon) */
    private final double rads =(0.0174532925); /* Radians per degree */
    private final double p2 = (6.283185307); /* 2*PI */
    private final double arc = (206264.8062);
    private final double coseps = (0.91748);
    private final double sineps = (0.39778);
    /**
     * Refilled by each findNextMoonPhaseDates call with fresh Calendar objects for the nine phase
     * times from phasehunt; slot 8 holds the following lunation's new moon.
     */
    private final Calendar[] mMoonPhaseCandidates = new Calendar[9];
    private final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
    private final char VSOPFileVersion = '2';
    /**
     * Each name is padded to seven characters because parse_lines compares it with the
     * seven-column body field of a header line; the index is parse_lines' coord argument, so Earth
     * is 2.
     */
    private final String[] bodyNames = {
        "MERCURY",
        "VENUS  ",
        "EARTH  ",
        "MARS   ",
        "JUPITER",
        "SATURN ",
        "URANUS ",
        "NEPTUNE"};
    /**
     * Paired with ec_b: each periodic correction in ap uses the angle ec_a[i] + ec_b[i] * d in
     * degrees, where d is ap's whole or half-integer orbit count.
     */
    private final double[] ec_a = {328.41,316.13,346.20,136.95,249.52};
    private final double[] ec_b = {132.788585,584.903153,450.380738,659.306737,329.653368};
    /**
     * Scale from the lunation count k to the time argument T that createApsisArguments and
     * meanApsis use.
     */
    private final double ck = 0.0007544038323714685;
    private final double p = 0.017453292519943295;
    /**
     * Null until loadEarthPath succeeds; calcNextAphelion and calcNextPerihelion read it through
     * ap2 and Position2000.
     */
    private V87Planet planetEarth;
    /**
     * Returned by calcSunCelestialObjectPosition and overwritten on every call, so a result kept
     * from an earlier call changes with the next one, including the call made inside
     * calcMoonCelestialObjectPosition.
     */
    private final CelestialObjectPosition sunPosition = new CelestialObjectPosition();
    /**
     * Returned by calcMoonCelestialObjectPosition and overwritten on every call, so callers that
     * keep a result see it change on the next call.
     */
    private final CelestialObjectPosition moonPosition = new CelestialObjectPosition();

    public CelestialCalculator() {
    }

    /**
     * Logs the fields in the calendar's own zone as day, month and year run together, then the
     * time; 5 March 2024 14:07:09 prints 05032024 - 140709 and then the zone's display name. A
     * null date logs nothing.
     */
    public static void DumpDate(String title, Calendar date) {
        if(date == null) return;

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        int second = date.get(Calendar.SECOND);

        String s = date.getTimeZone().getDisplayName();
        Log.i("CelestialCalculator", title + " " + String.format("%02d%02d%d - %02d%02d%02d %s", day, month, year, hour, minute, second, s));
    }

    /**
     * Finds the turning point of the parabola through the three samples in len3: dx = -(a+b)/(2c)
     * is the offset from the middle sample in sample spacings, so xmax = midpoint + dx * (x3 -
     * x1)/2 and v = y[1] - (a+b)^2/(8c). A flat second difference (c == 0) or an offset outside
     * -1..1 gives (0, 0). Example: y = 1, 3, 2 gives a = 2, b = -1, c = -3, dx = 1/6 and v = 3 +
     * 1/24.
     */
    private ExtremumResult Extremum(Len3 len3) {
        double xmax = 0;
        double v;
        if (len3.c == 0) {
            v = 0;
            xmax = 0;
        }
        else {
            double dx = len3.abSum / (-2 * len3.c);
            if (dx < -1 || dx > 1) {
                return new ExtremumResult(0, 0);
            }
            xmax = (len3.xSum + len3.xDiff * dx) * 0.5;
            v = len3.y[1] - len3.abSum * len3.abSum / (8 * len3.c);
        }
        return new ExtremumResult(xmax, v);
    }

    /**
     * Takes a day number, not a Julian date, and returns degrees in [0, 360) via rev;
     * doCalcSunRiseSet adds 180 and the longitude to this to get local sidereal time in degrees.
     */
    private double GMST0(double date) {
        double ut , ts;
        ut = date;
        ts = 818.9874 + 0.985647352 * ut;
        return rev (ts);
    }

    /**
     * Adding 0.5 moves the day boundary from noon to midnight. The Gregorian date is then rebuilt
     * from the integer part, and hours and whole minutes come from the fraction. Seconds are set
     * to 0, so anything under a minute is dropped. Example: 2451545.0 gives z = 2451545, alpha =
     * 15, c = 6715, d = 429, e = 14, so 1 January 2000 12:00 UTC.
     */
    private Calendar JDToCalendarUTC(double jd) {
        double ijd = jd + 0.5;
        double z, alpha, b, c, d, e, dd, month, year, f, minutes;

        z = Math.floor(ijd);
        alpha = Math.floor((z - 1867216.25) / 36524.25);
        b = z + alpha - Math.floor(alpha / 4.0) + 1525;
        c = Math.floor((b - 122.1) / 365.25);
        d = b - (365 * c + Math.floor(c / 4.0));
        e = Math.floor(d / 30.6001);
        dd = Math.floor(d + 0.5) - Math.floor(30.6001 * e);
        month = e - 1 - 12 * Math.floor(e / 14.0);
        year = c - 4715 - Math.floor((7 + month) / 10.0);

        f = (ijd - z) * 24.0; /* hours of the day */
        minutes = Math.floor((Math.abs(f) - Math.floor(Math.abs(f))) * 60);
        // Carries a full 60 minutes from the fraction into the hour so the minute field stays
        // below 60.
        if(minutes == 60) {
            f+=1.0;
            minutes = 0;
        }
        // The zone is switched to UTC before any field is set, so the fields below are read as
        // UTC.
        Calendar rc = Calendar.getInstance();
        rc.setTimeZone(TimeZone.getTimeZone("UTC"));
        rc.set(Calendar.YEAR, (int)year);
        rc.set(Calendar.MONTH, (int)month - 1);
        rc.set(Calendar.DAY_OF_MONTH, (int)dd);
        rc.set(Calendar.HOUR_OF_DAY, (int)f);
        rc.set(Calendar.MINUTE, (int)minutes);
        rc.set(Calendar.SECOND, 0);
        return rc;
    }

    /**
     * Precomputes the first differences a and b, the second difference c, and the sums that
     * Extremum needs for samples at x1, the midpoint and x3. Returns null when there are not
     * exactly three values or the end points coincide, which ap2 reports as an error. The y values
     * are copied, so later triad shifts in ap2 leave it unchanged.
     */
    private Len3 NewLen3(double a, double b, double[] vals3) {
        if(vals3.length != 3) return null;
        if(b == a) return null;

        Len3 len3 = new Len3();
        len3.x1 = a;
        len3.x3 = b;
        len3.y = Arrays.copyOf(vals3, vals3.length);
        len3.a = len3.y[1] - len3.y[0];
        len3.b = len3.y[2]- len3.y[1];
        len3.c = len3.b - len3.a;
        len3.abSum = len3.a + len3.b;
        len3.xSum = len3.x3 + len3.x1;
        len3.xDiff = len3.x3 - len3.x1;
        return len3;
    }

    /**
     * Remainder that never goes negative for a positive modulus: -30 % 360 gives -30, then 330.
     */
    private double PMod(double interval, double modulus) {
        double rem = interval % modulus;
        if (rem < 0) rem += modulus;
        return rem;
    }

    /**
     * theta is Julian millennia from 2451545.0 (days / 36525 * 0.1). The longitude, latitude and
     * radius series are each summed in the shared lbr scratch array. Only the radius sum is
     * returned, and that is the value ap2 compares to find the distance extremes.
     */
    private double Position2000(V87Planet planet, double ad) {
        double[] lbr = new double[6];
        double theta = (ad - 2451545.0) / 36525.0 * 0.1;

        PMod(sum(lbr, planet.l, theta), 2 * pi);
        sum(lbr, planet.b, theta);
        return sum(lbr, planet.r, theta);
    }

    /**
     * Sum of periodic terms in D, M and F, which are in radians, with two T-dependent amplitudes;
     * calcApogee adds it to meanApsis to get the apogee instant as a Julian day.
     */
    private double ac(ApsisArguments p) {
        double apogee ;
        apogee = 0.4392 * Math.sin (2 * p.D)
                + 0.0684 * Math.sin (4 * p.D)
                + (0.0456 - 0.00011 * p.T) * Math.sin (p.M)
                + (0.0426 - 0.00011 * p.T) * Math.sin (2 * p.D - p.M)
                + 0.0212 * Math.sin (2 * p.F)
                - 0.0189 * Math.sin (p.D)
                + 0.0144 * Math.sin (6 * p.D)
                + 0.0113 * Math.sin (4 * p.D - p.M)
                + 0.0047 * Math.sin (2 * (p.D + p.F))
                + 0.0036 * Math.sin (p.D + p.M)
                + 0.0035 * Math.sin (8 * p.D)
                + 0.0034 * Math.sin (6 * p.D - p.M)
                - 0.0034 * Math.sin (2 * (p.D - p.F))
                + 0.0022 * Math.sin (2 * (p.D - p.M))
                - 0.0017 * Math.sin (3 * p.D)
                + 0.0013 * Math.sin (4 * p.D + 2 * p.F)
                + 0.0011 * Math.sin (8 * p.D - p.M)
                + 0.0010 * Math.sin (4 * p.D - 2 * p.M)
                + 0.0009 * Math.sin (10 * p.D)
                + 0.0007 * Math.sin (3 * p.D + p.M)
                + 0.0006 * Math.sin (2 * p.M)
                + 0.0005 * Math.sin (2 * p.D + p.M)
                + 0.0005 * Math.sin (2 * (p.D + p.M))
                + 0.0004 * Math.sin (6 * p.D + 2 * p.F)
                + 0.0004 * Math.sin (6 * p.D - 2 * p.M)
                + 0.0004 * Math.sin (10 * p.D - p.M)
                - 0.0004 * Math.sin (5 * p.D)
                - 0.0004 * Math.sin (4 * p.D - 2 * p.F)
                + 0.0003 * Math.sin (2 * p.F + p.M)
                + 0.0003 * Math.sin (12 * p.D)
                + 0.0003 * Math.sin (2 * p.D + 2 * p.F - p.M)
                - 0.0003 * Math.sin (p.D - p.M);
        return apogee;
    }

    private double acosd(double x) {
        return Math.acos(x) * RADEG;
    }

    /**
     * Appends to the list for eventType and creates and stores that list on first use, so repeated
     * times for one type build up in call order.
     */
    private void addEvent(Map<EventType, ArrayList<Double>> events, EventType eventType, Double doubleVal) {
        ArrayList<Double> eventTimes = events.get(eventType);
        if(eventTimes != null) {
            eventTimes.add(doubleVal);
        }
        else {
            eventTimes = new ArrayList<>();
            eventTimes.add(doubleVal);
            events.put(eventType, eventTimes);
        }
    }

    /**
     * Turns a decimal year into an orbit count d from 2000: whole for perihelion, ending in .5 for
     * aphelion. It takes a mean instant as a quadratic in d via horner, then adds five sine
     * corrections whose amplitudes depend on which extreme is sought. Example: 2024.1 with
     * is_aphelion gives floor(24.09 * 0.99997) = 24 and d = 24.5; 2024.5 for perihelion gives
     * floor(24.4893 + 0.5) = 24 and d = 24.
     */
    private double ap(double y, boolean is_aphelion) {
        double y_2000 = Math.floor((y - 2000.01) * 0.99997 + (is_aphelion ? 0 : 0.5));
        double d = y_2000 + (is_aphelion ? 0.5 : 0);
        double ap = horner (d,new double[]{2451547.507,365.2596358, 0.0000000156});

        double[] eccentricity_aphelion_correction = {1.278, -0.055, -0.091, -0.056, -0.045};

        if (is_aphelion) {
            eccentricity_aphelion_correction = new double[]{-1.352, 0.061, 0.062, 0.029, 0.031};
        }
        for(int i=0; i<5; i++) {
            double a = ec_a[i];
            double b = ec_b[i];
            double c = eccentricity_aphelion_correction[i];
            ap += c * Math.sin ((a + b * d) * pi / 180.0);
        }
        return ap;
    }

    /**
     * Starts from ap's estimate and samples the distance at a - f, a and a + f, with f in days. It
     * walks the triad one step f per pass until the middle value is a peak (findMax) or a trough,
     * then interpolates with Extremum. The loop exits only by returning, and each shift reuses two
     * samples and evaluates the series once more.
     */
    private ExtremumResult ap2(double date, double f, V87Planet earthPath, boolean findMax) {
        double a = ap(date, findMax);
        double x3 = a + f;
        double x1 = a - f;
        double[] y3 = new double[3];
        y3[0] = Position2000(earthPath, x1);
        y3[1] = Position2000(earthPath, a);
        y3[2] = Position2000(earthPath, x3);
        boolean isIncreasing = false;
        boolean condition;
        while(true) {
            if(findMax) condition = (y3[1] > y3[0] && y3[1] > y3[2]);
            else condition = (y3[1] < y3[0] && y3[1] < y3[2]);

            if(condition) {
                Len3 len3 = NewLen3(x1, x3, y3);
                if(len3 == null) {
                    System.out.println("Unexpected error calculating Len3");
                    return null;
                }

                return Extremum(len3);
            }

            //
            // Advance triad.
            //
            double oldX3 = x3;
            double oldY0 = y3[0];
            double oldY2 = y3[2];
            // isIncreasing is reset after every shift, so it reflects only the current triad's
            // ends. When the trend and the wanted extreme agree (rising while seeking a maximum,
            // falling while seeking a minimum), the extreme lies to the right.
            if(oldY0 < oldY2) isIncreasing = true;
            if(isIncreasing == findMax) {
                // Shift to the right.
                x3 = oldX3 + f;
                // The old middle becomes the left sample and the old right becomes the middle;
                // only the new right end is computed.
                y3[0] = y3[1];
                y3[1] = oldY2;
                y3[2] = Position2000(earthPath, x3);
                isIncreasing = false;
                x1 = a;
                a = oldX3;
            }
            else {
                // Shift to the left.
                double newX1 = x1 - f;
                // The mirror of the right shift: the old middle moves right, the old left becomes
                // the middle, and only the new left end is evaluated.
                y3[2] = y3[1];
                y3[1] = oldY0;
                y3[0] = Position2000(earthPath, newX1);
                isIncreasing = false;
                x3 = a;
                a = x1;
                x1 = newX1;
            }
        }
    }

    private double asind(double x) {
        return Math.asin(x) * RADEG;
    }

    private double atan2d(double y, double x) {
        return Math.atan2(y, x) * RADEG;
    }

    private double atand(double y) {
        return Math.atan(y) * RADEG;
    }

    /**
     * deltaK 0.5 makes the lunation count k end in .5, which selects apogee instants; the result
     * may fall before date, which calcNextApogee checks.
     */
    private Calendar calcApogee(Calendar date) {
        double decimalYear = date2YearFraction(date);
        ApsisArguments p = createApsisArguments(decimalYear, 0.5);
        double ad = meanApsis(p.T) + ac(p);
        return JDToCalendarUTC(ad);
    }

    /**
     * deltaK 0 gives a whole k for perigee; otherwise this works like calcApogee, with the pc
     * correction.
     */
    private Calendar calcPerigee(Calendar date) {
        double decimalYear = date2YearFraction(date);
        ApsisArguments p = createApsisArguments(decimalYear, 0.0);
        double ad = meanApsis(p.T) + pc(p);
        return JDToCalendarUTC(ad);
    }

    /**
     * Day count in which 1 January 2000 at 0h is 1.0, built from the calendar's own fields, so the
     * calendar's zone decides the instant. Calendar.MONTH is zero-based, hence month + 10 and
     * month + 1. Check: year 2000, month 0, day 1 gives 734000 - 3500 + 30 + 1 - 730530 = 1. With
     * ignoreTime the time of day is dropped; otherwise hours/24 is added.
     */
    private double convertDateToDayNumber(Calendar d, boolean ignoreTime) {
        double timeForDay = 0;
        if(!ignoreTime) {
            double hour = d.get(Calendar.HOUR_OF_DAY);
            double minute = d.get(Calendar.MINUTE);
            double second = d.get(Calendar.SECOND);
            timeForDay = (hour + minute/60.0 + second/3600.0);
        }
        int year = d.get(Calendar.YEAR);
        int month = d.get(Calendar.MONTH);
        int day = d.get(Calendar.DAY_OF_MONTH);
        return 367*year - Math.floor(7*(year+Math.floor((month+10)/12.0))/4.0) + Math.floor((275*(month+1))/9.0) + day -730530 + timeForDay/24.0;
    }

    private double cosd(double x) {
        return Math.cos((x) * DEGRAD);
    }

    /**
     * k is the snapped lunation count and T = k * ck. D, M and F are polynomials in T evaluated by
     * horner, in radians, since ac and pc pass them straight to Math.sin.
     */
    private ApsisArguments createApsisArguments(double year, double deltaK) {
        ApsisArguments p = new ApsisArguments();
        double k = snap(year, deltaK);
        p.k = k;
        p.T = k * ck;

        // Moon's mean elongation
        p.D = horner (p.T,
                new double[]{3.0005333981143596,
                        7771.363016814572,
                        -0.0001752013863029468,
                        -0.0000002017600615305445,
                        0.0000000009599310885968814,
                });

        // Sun's mean anomaly
        p.M = horner (p.T, new double[]{6.0623610142295075,
                628.3008122602706,
                -1.41895268187139e-05,
                -1.7453292519943295e-08});

        // Moon's argument of latitude
        p.F = horner (p.T, new double[]{5.525902652702515,
                8433.450825680378,
                -0.0002182586589496469,
                -0.0000002583087292951608,
        });
        return p;
    }

    /**
     * Year plus day-of-year over the number of days in that year, ignoring the time of day: 1
     * January 2023 gives 2023 + 1/365, and 31 December 2024 gives 2025.0.
     */
    private double date2YearFraction(Calendar date)
    {
        int year = date.get(Calendar.YEAR);
        double dayCount = date.getActualMaximum(Calendar.DAY_OF_YEAR);
        double dayNum = date.get(Calendar.DAY_OF_YEAR);
        return year + (dayNum / dayCount);
    }

    /**
     * d is the day number of local noon at the longitude; east longitudes move it earlier, so lng
     * 90 subtracts 0.25 day. The Sun's position comes from a one-step eccentric anomaly
     * approximation. The transit t_sun in hours comes from rev180 of sidereal time minus right
     * ascension, which keeps it within 12 hours of noon. Rise and set are t_sun minus and plus the
     * hour angle at which the Sun reaches the target altitude.
     */
    private CelestialObjectRiseSet doCalcSunRiseSet(Calendar date, double lat, double lng,
                                                                       double degreesBelowHorizon, int adjustForElevation) {
        double d = convertDateToDayNumber(date, true) + 0.5 - (lng / 360.0);
        double sidtime = rev(GMST0(d) + 180.0 + lng);

        // Compute Sun's mean anomaly
        double M_sun = rev(356.0470 + 0.9856002585 * d);

        // Compute eccentricity
        double ecc_sun = 0.016709 - 1.151e-9 * d;
        double etr_sun, xv_sun, yv_sun, v_sun;

        // Compute eccentric anomaly and true anomaly
        etr_sun = M_sun + RADEG * ecc_sun * sind(M_sun) * (1.0 + ecc_sun * cosd(M_sun));
        xv_sun = cosd(etr_sun) - ecc_sun;
        yv_sun = Math.sqrt(1.0 - ecc_sun * ecc_sun) * sind(etr_sun);
        double r_sun = Math.sqrt(xv_sun * xv_sun + yv_sun * yv_sun);		// Heliocentric distance (AU)
        v_sun = atan2d(yv_sun, xv_sun);

        // Compute Sun's ecliptic longitude (from True Anomaly)
        double lonSun = v_sun + (282.9404 + 4.70935e-5 * d);
        if (lonSun >= 360.0) lonSun -= 360;

        // Compute Sun's rectangular coordinates
        double xs = r_sun * cosd(lonSun);
        double ys = r_sun * sind(lonSun);

        // Rotate to equatorial coordinates using the obliquity of the ecliptic
        double oblecl = 23.4393 - 3.563e-7 * d;
        double xe = xs;
        double ye = ys * cosd(oblecl);
        double ze = ys * sind(oblecl);

        double RA = atan2d(ye, xe);
        double declination = atan2d(ze, Math.sqrt(xe * xe + ye * ye));

        // Time of transit
        double t_sun = 12.0 - rev180(sidtime - RA) / 15.0;

        // Account for the Sun's apparent radius
        double altitude = adjustForElevation > 0 ? degreesBelowHorizon - 0.2666 / r_sun : degreesBelowHorizon;

        // The target altitude loses the Sun's radius over distance only when adjustForElevation is
        // positive: at r_sun = 1 the -0.5833 degrees of calcSunRiseSet becomes about -0.85. cosH
        // outside -1..1 means the Sun never crosses that altitude on this day.
        double cosH = (sind(altitude) - sind(lat) * sind(declination)) / (cosd(lat) * cosd(declination));

        CelestialObjectRiseSet so = new CelestialObjectRiseSet();
        so.distance = r_sun;

        // cosH >= 1: the Sun stays below the target altitude, and no events are recorded.
        if(cosH >= 1) {
            so.type = RiseSetType.AllDayBelowHorizon;
            return so;
        }
        else if(cosH <= -1) {
            // The Sun stays above the target altitude, so only the transit time is recorded.
            so.type = RiseSetType.AllDayAboveHorizon;
            so.events.addEvent(EventType.TRANSIT, t_sun);
            return so;
        }

        // acosd gives the half arc in degrees, and /15 turns it into hours: cosH 0 gives 6 hours
        // on each side of transit. The resulting times can fall outside 0..24.
        double H_cosH = acosd(cosH) / 15.0;

        so.type = RiseSetType.Normal;
        so.events.addEvent(EventType.RISE, t_sun - H_cosH);
        so.events.addEvent(EventType.SET, H_cosH + t_sun);
        so.events.addEvent(EventType.TRANSIT, t_sun);
        return so;
    }

    /**
     * Logs each event time per type; the date line joins year, zero-based month and day with no
     * separators.
     */
    private void dump(Calendar calendar, CelestialObjectRiseSet so, String title) {
        Log.i("CALC", title);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Log.i("CALC", "date: " + year + month + day);

        for(EventType key : so.events.getTypes()) {
            ArrayList<Double> eventTimes = so.events.getEventTimes(key);
            if(eventTimes == null) continue;

            for (Double dv : eventTimes) {
                Log.i("CALC", "type: " + key);
                Log.i("CALC", "time: " + dv);
            }
        }
    }

    /**
     * Runs phasehunt around approxDate and converts all nine phase times into new UTC calendars
     * stored in mMoonPhaseCandidates. Slot i of the eight returned gets candidate i only if
     * phaseFound[i] is false and the candidate is after baseDate. phaseFound is updated in place,
     * so a later call fills only what is still missing; unfilled slots are null.
     */
    private Calendar[] findNextMoonPhaseDates(Calendar baseDate, double approxDate, boolean[] phaseFound) {
        double[] phaseInJulian = new double[9];
        // Find time of phases
        phasehunt(approxDate + 0.5, phaseInJulian);
        for(int i=0; i<9; i++) {
            mMoonPhaseCandidates[i] = Calendar.getInstance(utcTimeZone);
            jyear(phaseInJulian[i], mMoonPhaseCandidates[i]);
            jhms(phaseInJulian[i], mMoonPhaseCandidates[i]);
        }

        Calendar[] fullNewMoonDates = new Calendar[8];
        for(int i=0; i<8; i++) {
            if(!phaseFound[i]) {
                if(baseDate.before(mMoonPhaseCandidates[i])) {
                    fullNewMoonDates[i] = mMoonPhaseCandidates[i];
                    phaseFound[i] = true;
                }
            }
            // Slot 0 falls back to candidate 8, the next lunation's new moon, when this lunation's
            // new moon is already past.
            if(i==0) {
                if(!phaseFound[i]) {
                    if(baseDate.before(mMoonPhaseCandidates[8])) {
                        fullNewMoonDates[i] = mMoonPhaseCandidates[8];
                        phaseFound[i] = true;
                    }
                }
            }
        }
        return fullNewMoonDates;
    }

	/**
	 * Scans the local day in two-hour windows centred on odd hours. yz, ym and yp are the Moon's
	 * sine altitude minus the reference at hour - 1, hour and hour + 1, and quad returns the
	 * crossings as offsets in -1..1 from hour. Event times are therefore local hours counted from
	 * local midnight.
	 */
	private CelestialObjectRiseSet find_moonrise_set(double mjd, double timezone, double lat, double lng) {
        boolean found_rise = false, found_set = false, already_up;
        double h, ym, yz, yp, ye;
        double x1, x2;
        double rize, sett;
        int nroot;
        double hour;

        CelestialObjectRiseSet so = new CelestialObjectRiseSet();
        h = Math.sin(0.0023271056666666666); // sine of the reference altitude (8 arc minutes)
        double slat = Math.sin(rads * lat);	// sin(latitude)
        double clat = Math.cos(rads * lat);	// cos(latitude)
        mjd -= timezone / 24.0; // start searching 00:00:00 local time

        // Step through the day in two-hour intervals. A parabola is fitted through
        // the Moon's altitude at hour-1, hour and hour+1 (quad()) and its roots
        // give the rise and set times within that interval.

        yz = sin_alt(mjd, 0.0, lng, clat, slat) - h;
        // Remembered so that a day with no crossings can be classed as all above or all below the
        // horizon.
        already_up = yz > 0.0;

        for (hour = 1; hour < 25; hour += 2) {
            ym = sin_alt(mjd, hour, lng, clat, slat) - h;

            yp = sin_alt(mjd, hour + 1.0, lng, clat, slat) - h;

            // rise set system
            double[] quad_out = quad(yz, ym, yp);
            nroot = (int) quad_out[0];
            x1 = quad_out[1];
            x2 = quad_out[2];
            ye = quad_out[4];

            // One crossing: if the window starts below the horizon it is a rise, otherwise a set.
            if (nroot == 1) {
                if (yz < 0.0) {
                    rize = hour + x1;
                    found_rise = true;
                    so.events.addEvent(EventType.RISE, rize);
                }
                else {
                    sett = hour + x1;
                    found_set = true;
                    so.events.addEvent(EventType.SET, sett);
                }
            }
            // Two crossings: when the parabola's extreme is below the horizon the Moon dipped
            // under, so the first root is the set and the second the rise; otherwise it rose first
            // and then set.
            if (nroot == 2) {
                if (ye < 0.0) {
                    rize = hour + x2;
                    sett = hour + x1;
                }
                else {
                    rize = hour + x1;    // "rise" event is passed first
                    sett = hour + x2;
                }
                found_rise = found_set = true;
                so.events.addEvent(EventType.RISE, rize);
                so.events.addEvent(EventType.SET, sett);
            }

            // The end of this window is the start of the next, so each sample is computed only
            // once.
            yz = yp;

        } // for hour

        // A day with only sets is marked RiseInvalid, and a day with only rises is marked
        // SetInvalid.
        if(found_rise || found_set) {
            so.type = RiseSetType.Normal;
            if(!found_rise) so.type = RiseSetType.RiseInvalid;
            if(!found_set) so.type = RiseSetType.SetInvalid;
        }
        else if (already_up){
            so.type = RiseSetType.AllDayAboveHorizon;
        } else{
            so.type = RiseSetType.AllDayBelowHorizon;
        }

        return so;
    }

	/**
	 * Maps any angle into [0, 360): -30 gives 330 and 725 gives 5.
	 */
	private double fixangle(double a) {
        return a - 360.0 * (Math.floor(a / 360.0));
    }

	/**
	 * Fractional part in [0, 1), negatives included: -0.25 gives 0.75.
	 */
	private double frac(double x) {
        x = x - Math.floor(x);
        if (x < 0) x += 1.0;
        return x;
    }

	/**
	 * Evaluates array[0] + array[1] x + array[2] x^2 + ... from the highest coefficient down; the
	 * array must not be empty. Example: x = 2 with {1, 2, 3} gives (3*2 + 2)*2 + 1 = 17.
	 */
	private double horner(double x, double[] array) {
        double d;
        int j;

        j = array.length - 1;

        d = array[j];
        for (j--; j >= 0; j--) {
            d = d * x + array[j];
        }
        return d;
    }

	/**
	 * Truncates toward zero: -2.7 gives -2 and 2.7 gives 2.
	 */
	private int ipart(double x) {
        int ne;
        ne = (int) (x > 0 ? Math.floor(x) : Math.ceil(x));
        return (ne);
    }

	/**
	 * Julian date at 0h of a Gregorian date; January and February count as months 13 and 14 of the
	 * previous year. Example: 2000-01-01 becomes year 1999, month 13, a = 19, b = -13, giving
	 * 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5.
	 */
	private double jdate(int year, int month, int day) {
        int a;
        double temp;
        if (month <= 2) {
            month += 12;
            year -= 1;
        }

        a = year / 100;

        double b = 2 - a + (Math.floor(a / 4.0));
        temp = Math.floor(365.25 * (year + 4716));
        temp += Math.floor(30.6001 * (month + 1));
        return (temp + day + b - 1524.5);
    }

	/**
	 * Sets only hour, minute and second, from the fraction of the day after moving the day start
	 * to midnight; 2451545.0 gives 12:00:00. The date fields are set separately by jyear.
	 */
	private void jhms(double j, Calendar greg) {
        double ij;

        j += 0.5;				/* Astronomical to civil */
        ij = (j - Math.floor(j)) * 86400.0;	/* Fractional part of a day */
        greg.set(Calendar.HOUR_OF_DAY, (int)(ij / 3600.0));		/* Hours */
        greg.set(Calendar.MINUTE, ((int) (ij / 60.0)) % 60);	/* Minutes */
        greg.set(Calendar.SECOND, (int)(ij % 60.0));		/* Seconds */
    }

	/**
	 * Julian date of the calendar's field values including the time of day; the inverse of jyear
	 * plus jhms.
	 */
	private double jtime(Calendar c) {
        double t;

        t = jdate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) - 0.5 + (c.get(Calendar.SECOND) + (c.get(Calendar.MINUTE) + c.get(Calendar.HOUR_OF_DAY) * 60.0) * 60.0)/ 86400.0;
        return (t);
    }

	/**
	 * Sets year, month and day from the integer part of a Julian date moved to a midnight day
	 * start. It counts months from March so that leap days fall at the end: indices below 10 map
	 * to March to December, and the rest to January and February of the next year. Example:
	 * 2451545.0 gives y = 19, j = 99, m = 10, day 1, so 2000-01-01.
	 */
	private void jyear(double td, Calendar date) {
        double j, d, y, m;
        td += 0.5;           /* Astronomical to civil */
        td = Math.floor(td);		/* Retain only integer part */
        j = 4 * (td - 1721119.0);
        y = Math.floor((j - 1) / 146097.0);
        d = Math.floor((j - (146097.0 * y + 1)) / 4);
        j = Math.floor((4 * d + 3) / 1461);
        d = Math.floor((4 * d + 3) - 1461 * j);
        d = Math.floor((d + 4) / 4);
        m = Math.floor((5 * d - 3) / 153);
        d = Math.floor((5 * d - 3) - 153 * m);
        d = Math.floor((d + 5) / 5);
        y = 100 * y + j;

        if (m < 10) m += 3;
        else {
            m -= 9;
            y += 1;
        }

        date.set(Calendar.YEAR, (int)y);
        date.set(Calendar.MONTH, (int)m - 1);
        date.set(Calendar.DAY_OF_MONTH, (int)d);
    }

	/**
	 * Newton iteration on E - ecc sin E = M, with M given in degrees; returns the eccentric
	 * anomaly in radians once the last residual is at most 1e-6.
	 */
	private double kepler(double m, double ecc) {
        double Eo, E, delta, F = 1e-6;

        Eo = m * DEGRAD;
        E = Eo;
        do {
            delta = E - ecc * Math.sin(E) - Eo;
            E = E - delta / (1 - ecc * Math.cos(E));
        }
        while (Math.abs(delta) > F);

        return (E);
    }

	/**
	 * Takes a modified Julian date, on which 51544.5 is J2000 noon, and returns local mean
	 * sidereal time in hours. The longitude term is added after wrapping, so values can leave
	 * 0..24; sin_alt only takes a cosine of the result.
	 */
	private double lmst(double jd, double lng) {
        double d, gmst;

        d = jd - 51544.5;
        gmst = 280.46061837 + 360.98564736629 * d + 0.000387933 * (d / 36525.0) * (d / 36525.0) - ((d / 36525.0) * (d / 36525.0) * (d / 36525.0)) / 38710000.0;
        return range(gmst) / 15.0 + lng / 15.0;
    }

	/**
	 * Mean apsis instant as a Julian day, a quartic in T.
	 */
	private double meanApsis(double x) {
        return (horner (x, new double[]{2451534.6698, 36524.9336066895, -0.0006691, -0.000001098, 0.0000000052}));
    }

	/**
	 * Mean new moon instant for lunation k counted from 1900, as a Julian date; date feeds only
	 * the small t-dependent terms.
	 */
	private double meanphase(double date, double k) {
        double t, t2, t3;

        // Time in Julian centuries from 1900 January 0.5
        t = (date - 2415020.0) / 36525.0;
        t2 = t * t;
        t3 = t2 * t;

        return 2415020.75933
                + synmonth * k
                + 0.0001178 * t2
                - 0.000000155 * t3
                + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * DEGRAD);
    }

	/**
	 * Low-precision lunar series with t in Julian centuries from J2000; returns {declination in
	 * degrees, right ascension in hours}. Mean elements are in revolutions until scaled by p2, and
	 * the dL and N perturbations are arc seconds, converted with arc.
	 */
	private double[] minimoon(double t) {
        double L0, l, ls, D, F, dL, S, h, N, lMoon, bMoon;
        double cb, x, v, w, y, z, rho, dec, ra;

        // Mean elements of the lunar orbit
        L0 = frac(0.606433 + 1336.855225 * t); // mean longitude of the moon (revolutions)
        l = p2 * frac(0.374897 + 1325.55241 * t); // mean anomaly of the moon
        ls = p2 * frac(0.993133 + 99.997361 * t); // mean anomaly of the sun
        D = p2 * frac(0.827361 + 1236.853086 * t); // mean elongation of the moon
        F = p2 * frac(0.259086 + 1342.227825 * t); // mean argument of latitude

        // Periodic perturbations in longitude (arc seconds)
        dL = 22640 * Math.sin(l) - 4586 * Math.sin(l - 2 * D) + 2370 * Math.sin(2 * D) + 769 * Math.sin(2 * l)
                - 668 * Math.sin(ls) - 412 * Math.sin(2 * F) - 212 * Math.sin(2 * l - 2 * D)
                - 206 * Math.sin(l + ls - 2 * D) + 192 * Math.sin(l + 2 * D) - 165 * Math.sin(ls - 2 * D)
                - 125 * Math.sin(D) - 110 * Math.sin(l + ls) + 148 * Math.sin(l - ls) - 55 * Math.sin(2 * F - 2 * D);

        S = F + (dL + 412 * Math.sin(2 * F) + 541 * Math.sin(ls)) / arc;
        h = F - 2 * D;

        // Periodic perturbations in latitude (arc seconds)
        N = -526 * Math.sin(h) + 44 * Math.sin(l + h) - 31 * Math.sin(-l + h) - 23 * Math.sin(ls + h)
                + 11 * Math.sin(-ls + h) - 25 * Math.sin(-2 * l + F) + 21 * Math.sin(-l + F);

        // Ecliptic longitude and latitude (radians)
        lMoon = p2 * frac(L0 + dL / 1296.0e3);
        bMoon = (18520.0 * Math.sin(S) + N) / arc;

        // Equatorial coordinates
        cb = Math.cos(bMoon);
        x = cb * Math.cos(lMoon);
        v = cb * Math.sin(lMoon);
        w = Math.sin(bMoon);
        y = coseps * v - sineps * w;
        z = sineps * v + coseps * w;
        rho = Math.sqrt(1.0 - z * z);
        dec = (360.0 / p2) * Math.atan(z / rho); // degrees
        // Half-angle form: 2 atan(y / (x + rho)) covers the full circle, scaling by 48/p2 gives
        // hours in -12..12, and the next line moves negatives into 12..24.
        ra = (48.0 / p2) * Math.atan(y / (x + rho)); // hours
        if (ra < 0) ra += 24.0;
        return new double[]{dec, ra};
    }

    /**
     * Modified Julian date at 0h. Dates on or before 1582-10-04, compared as yyyymmdd numbers, use
     * the Julian calendar rule for b. Example: mjd(1, 1, 2000) becomes year 1999, month 13, b = 4
     * - 19 + 499 = 484, then 729635 - 679004 + 484 + 428 + 1 = 51544.
     */
    private double mjd(int day, int month, int year) {
        double a, b;
        if (month <= 2) {
            month += 12;
            year -= 1;
        }
        if ((10000L * year + 100 * month + day) <= 15821004L)
            b = -2 * Math.floor((year + 4716) / 4.0) - 1179; /*Julian calendar */
        else
            b = Math.floor(year / 400.0)
                    - Math.floor(year / 100.0)
                    + Math.floor(year / 4.0);
        a = 365.0 * year;
        b = a - 679004.0 + b;
        b = b + Math.floor(30.6001 * (month + 1)) + day;
        b = b + 0.00; /*hour/24 */
        return b;
    }

	/**
	 * t is in units of 10000 Julian years from J2000, and the polynomial yields arc seconds beyond
	 * 23 degrees. At t = 0 the result is 23 + 1581.448/3600 degrees, returned in radians.
	 */
	private double obliquity(double jd) {
        double t, eps;

        t = (jd - 2451545.0) / 36525.0 / 100.0;
        eps = 1581.448 + t * (-4680.93 + t * (-1.55 + t * (1999.25 + t * (-51.38 + t * (-249.67
                + t * (-39.05 + t * (7.12 + t * (27.87 + t * (5.79 + t * 2.45)))))))));
        eps = 23 + eps / 3600.0;

        eps = eps * DEGRAD; /* in radians */
        return (eps);
    }

	/**
	 * Reads consecutive header blocks of one coordinate from fixed-column text, starting at
	 * lineIndex. A header must be at least 132 characters, with the coordinate digit version at
	 * column 41, '2' at column 17 and the body name in columns 22-28. Column 59 gives the power of
	 * t and columns 60-66 the term count, and the term lines after it supply A, B and C, which are
	 * appended under that power. Returns the index of the first line not in this coordinate, or -1
	 * on a format error.
	 */
	private int parse_lines(V87Series coef, char version, int coord, String[] lines, int lineIndex, boolean isEOF) {
        int linesToRead, counter;
        int t; /* power of t used during evaluation (time) */
        V87Term[] step = new V87Term[2047];

        while (lineIndex < lines.length) {
            String line = lines[lineIndex];
            // A short line or a different coordinate digit ends this coordinate's blocks without
            // error; the index returned then points at the next coordinate's header.
            if (line.length() < 132 || line.charAt(41) != version) {
                break;
            }

            if(line.charAt(17) != '2') {
                System.out.println("Incorrect version found: " + line.charAt(17));
                System.out.println("Expected: " + '2');
                return -1;
            }

            // Validate body name matches parameter value of "coord"
            String bodyName = line.substring(22, 29);
            if(bodyName.compareTo(bodyNames[coord]) != 0) {
                System.out.println("Incorrect body name found: " + bodyName);
                System.out.println("Expected: " + bodyNames[coord]);
                return -1;
            }

            char ts = line.charAt(59);
            t = ts - '0';

            linesToRead = Integer.parseInt(line.substring(60, 60+7).trim());

            // A block with zero terms has only its header, so the scan moves to the next line.
            if (linesToRead == 0) {
                ++lineIndex;
                continue;
            }
            if (linesToRead > (lines.length - lineIndex)) {
                System.out.println("Unexpected end of file.");
                return -1;
            }
            lineIndex++;
            int end = linesToRead + lineIndex;

            // Evaluate
            String[] segment = Arrays.copyOfRange(lines, lineIndex, end);

            counter = 0;
            for (String l : segment) {
                V87Term term = new V87Term();
                term.a = Double.parseDouble(l.substring(79, 79+18).trim());
                term.b = Double.parseDouble(l.substring(98, 98+13).trim());
                term.c = Double.parseDouble(l.substring(111, 111+20).trim());

                step[counter++] = term;
            }

            // Copies only the counter terms filled for this block, since the scratch array is
            // reused across blocks.
            coef.c.get(t).addAll(Arrays.asList(step).subList(0, counter));
            lineIndex = end;
        }

        return lineIndex;
    }

	/**
	 * Perigee counterpart of ac, with more and larger terms; calcPerigee adds it to meanApsis.
	 */
	private double pc(ApsisArguments p) {
        double perigee;
        perigee = -1.6769 * Math.sin (2 * p.D)
                + 0.4589 * Math.sin (4 * p.D)
                - 0.1856 * Math.sin (6 * p.D)
                + 0.0883 * Math.sin (8 * p.D)
                + (-0.0773 + 0.00019 * p.T) * Math.sin (2 * p.D - p.M)
                + (0.0502 - 0.00013 * p.T) * Math.sin (p.M)
                - 0.0460 * Math.sin (10 * p.D)
                + (0.0422 - 0.00011 * p.T) * Math.sin (4 * p.D - p.M)
                - 0.0256 * Math.sin (6 * p.D - p.M)
                + 0.0253 * Math.sin (12 * p.D)
                + 0.0237 * Math.sin (p.D)
                + 0.0162 * Math.sin (8 * p.D - p.M)
                - 0.0145 * Math.sin (14 * p.D)
                + 0.0129 * Math.sin (2 * p.F)
                - 0.0112 * Math.sin (3 * p.D)
                - 0.0104 * Math.sin (10 * p.D - p.M)
                + 0.0086 * Math.sin (16 * p.D)
                + 0.0069 * Math.sin (12 * p.D - p.M)
                + 0.0066 * Math.sin (5 * p.D)
                - 0.0053 * Math.sin (2 * (p.D + p.F))
                - 0.0052 * Math.sin (18 * p.D)
                - 0.0046 * Math.sin (14 * p.D - p.M)
                - 0.0041 * Math.sin (7 * p.D)
                + 0.0040 * Math.sin (2 * p.D + p.M)
                + 0.0032 * Math.sin (20 * p.D)
                - 0.0032 * Math.sin (p.D + p.M)
                + 0.0031 * Math.sin (16 * p.D - p.M)
                - 0.0029 * Math.sin (4 * p.D + p.M)
                + 0.0027 * Math.sin (9 * p.D)
                + 0.0027 * Math.sin (4 * p.D + 2 * p.F)
                - 0.0027 * Math.sin (2 * (p.D - p.M))
                + 0.0024 * Math.sin (4 * p.D - 2 * p.M)
                - 0.0021 * Math.sin (6 * p.D - 2 * p.M)
                - 0.0021 * Math.sin (22 * p.D)
                - 0.0021 * Math.sin (18 * p.D - p.M)
                + 0.0019 * Math.sin (6 * p.D + p.M)
                - 0.0018 * Math.sin (11 * p.D)
                - 0.0014 * Math.sin (8 * p.D + p.M)
                - 0.0014 * Math.sin (4 * p.D - 2 * p.F)
                - 0.0014 * Math.sin (6 * p.D + 2 * p.F)
                + 0.0014 * Math.sin (3 * p.D + p.M)
                - 0.0014 * Math.sin (5 * p.D + p.M)
                + 0.0013 * Math.sin (13 * p.D)
                + 0.0013 * Math.sin (20 * p.D - p.M)
                + 0.0011 * Math.sin (3 * p.D + 2 * p.M)
                - 0.0011 * Math.sin (2 * (2 * p.D + p.F - p.M))
                - 0.0010 * Math.sin (p.D + 2 * p.M)
                - 0.0009 * Math.sin (22 * p.D - p.M)
                - 0.0008 * Math.sin (4 * p.F)
                + 0.0008 * Math.sin (6 * p.D - 2 * p.F)
                + 0.0008 * Math.sin (2 * (p.D - p.F) + p.M)
                + 0.0007 * Math.sin (2 * p.M)
                + 0.0007 * Math.sin (2 * p.F - p.M)
                + 0.0007 * Math.sin (2 * p.D + 4 * p.F)
                - 0.0006 * Math.sin (2 * (p.F - p.M))
                - 0.0006 * Math.sin (2 * (p.D - p.F + p.M))
                + 0.0006 * Math.sin (24 * p.D)
                + 0.0005 * Math.sin (4 * (p.D - p.F))
                + 0.0005 * Math.sin (2 * (p.D + p.M))
                - 0.0004 * Math.sin (p.D - p.M);
        return perigee;
    }

	/**
	 * Starting 45 days before sdate, estimates the lunation count k1 from year and month, then
	 * steps one synodic month at a time until the mean new moons of k1 and k1 + 1 bracket sdate
	 * (nt1 <= sdate < nt2). phases receives nine truephase results: index 0 is the new moon of k1,
	 * 4 the full moon at k1 + 0.5, and 8 the new moon of k2; the rest use other fractional offsets
	 * of k1.
	 */
	private void phasehunt(double sdate, double[] phases) {
        double adate, k1, k2, nt1, nt2;
        Calendar date = Calendar.getInstance(utcTimeZone);

        adate = sdate - 45.0;

        jyear(adate, date);

        // Calendar.MONTH is zero-based, so January adds nothing and December adds 11/12.
        double t = (date.get(Calendar.YEAR) + date.get(Calendar.MONTH) * (1.0 / 12.0));
        k1 = Math.floor((t - 1900.0) * 12.3685);

        nt1 = meanphase(adate, k1);
        adate = nt1;
        k2 = 0.0;
        boolean looking = true;
        while(looking) {
            adate += synmonth;
            k2 = k1 + 1;
            nt2 = meanphase(adate, k2);
            if (nt1 <= sdate && nt2 > sdate) {
                looking = false;
            }
            else {
                nt1 = nt2;
                k1 = k2;
            }
        }

        phases[0] = truephase (k1,0.0);
        phases[1] = truephase (k1,0.05);
        phases[2] = truephase (k1,0.2031832035218422);
        phases[3] = truephase (k1,0.2709109380291229);
        phases[4] = truephase (k1,0.5);
        phases[5] = truephase (k1,0.5418218760582458);
        phases[6] = truephase (k1,0.745005079580088);
        phases[7] = truephase (k1,0.8127328140873687);
        phases[8] = truephase (k2,0.0);
    }

	/**
	 * Fits y = a x^2 + b x + c through (-1, ym), (0, yo) and (1, yp) and returns {roots in -1..1,
	 * z1, z2, vertex x, vertex y}, with z1 <= z2. When z1 lies left of the window it is replaced
	 * by z2, so a single in-window root is in z1; a discriminant that is not positive gives count
	 * 0. Example: ym = -1, yo = 0.5, yp = 0 gives a = -1, b = 0.5, roots -0.5 and 1.0, both
	 * counted.
	 */
	private double[] quad(double ym, double yo, double yp) {
        double nz = 0;
        double a, b, c, dis, dx, xe, ye, z1 = 0, z2 = 0;

        a = 0.5 * (ym + yp) - yo;
        b = 0.5 * (yp - ym);
        c = yo;

        xe = -b / (2 * a);
        ye = (a * xe + b) * xe + c;
        dis = b * b - 4.0 * a * c;
        if (dis > 0) {
            dx = 0.5 * Math.sqrt(dis) / Math.abs(a);
            z1 = xe - dx;
            z2 = xe + dx;
            if (Math.abs(z1) <= 1.0) {
                nz = nz + 1;
            }
            if (Math.abs(z2) <= 1.0) {
                nz = nz + 1;
            }
            if (z1 < -1.0) z1 = z2;
        }

        return new double[]{nz, z1, z2, xe, ye};
    }

	/**
	 * Same [0, 360) result as rev, reached by truncation: -30 gives b = -0.083, ipart 0, a = -30,
	 * then 330.
	 */
	private double range(double x) {
        double b = x / 360.0;
        double a = 360.0 * (b - ipart(b));
        if (a < 0) a = 360 + a;
        return a;
    }

	/**
	 * Normalizes degrees to [0, 360) with floor: 370 gives 10 and -30 gives 330.
	 */
	private double rev(double x)
    {
        return (x - Math.floor(x/360.0)*360.0);
    }

	/**
	 * Normalizes to [-180, 180): 270 gives 270 - 360 = -90, while 90 stays 90.
	 */
	private double rev180(double x)
    {
        return (x - Math.floor(x/360.0 + 0.5) * 360.0);
    }

	/**
	 * Sine of the Moon's geocentric altitude at mjd0 plus hour hours, for the latitude given by
	 * its sine and cosine. minimoon supplies declination and right ascension, and the hour angle
	 * is local sidereal time minus right ascension, turned from hours into radians.
	 */
	private double sin_alt(double mjd0, double hour, double lng, double cosLat, double slat) {
        double t, d, ra;
        double LMST, HA;

        //Convert from units of hours back to units of days.
        mjd0 = mjd0 + hour / 24.0;
        t = (mjd0 - 51544.5) / 36525.0;  // Centuries since 2000

        double[] mv = minimoon(t);
        d = mv[0];
        ra = mv[1];

        LMST = lmst(mjd0, lng);
        HA = ((LMST - ra) * 15.0) * rads; //Hour Angle, in rads
        d = d * rads; //Moon's declination, in rads

        return slat * Math.sin(d) + cosLat * Math.cos(d) * Math.cos(HA);
    }

	private double sind(double _angle_) {
        return Math.sin(_angle_ * DEGRAD);
    }

	/**
	 * Rounds the lunation count since 1999.97, at 13.2555 per year, to the nearest value of the
	 * form n + deltaK. Example: year 2000.5 gives 7.025; with deltaK 0.5 the result is
	 * floor(7.025) + 0.5 = 7.5, and with deltaK 0 it is floor(7.525) = 7.
	 */
	private double snap(double y, double deltaK)
    {
        return (Math.floor ((y - 1999.97) * 13.2555 - deltaK + 0.5) + deltaK);
    }

	/**
	 * For each power i of u, adds a * cos(b + c * u) over that power's terms into array[i], then
	 * combines the sub-sums as a polynomial in u with horner. array must have at least
	 * coef.c.size() slots and is overwritten.
	 */
	private double sum(double[] array, V87Series coef, double u) {
        double output;

        // Form separate sub-sums of all coefficients with comparable (UT-u)^n
        for (int i = 0; i < coef.c.size(); i++) {
            // ...for a single power of t within the i'th sub-series
            ArrayList<V87Term> subseries = coef.c.get(i);
            array[i] = 0;
            for(int j=subseries.size()-1; j>=0; j--) {
                V87Term term = subseries.get(j);
                array[i] = array[i] + term.a * Math.cos(term.b + term.c * u);
            }
        }

        // Now return the final resulting summation
        output = horner(u, Arrays.copyOfRange(array, 0, coef.c.size()));
        return output;
    }

	private double tand(double _angle) {
        return Math.tan(_angle * DEGRAD);
    }

	/**
	 * Mean time of lunation k + phase plus periodic corrections: the new and full moon set for
	 * phase near 0 or 0.5, and the quarter set for phase near 0.25 or 0.75, plus a term whose sign
	 * depends on the quarter. Of the fractions phasehunt passes, 0, 0.5 and 0.745... get
	 * corrections, the last as a last quarter; the others return the mean time.
	 */
	private double truephase(double k, double phase) {
        double t, t2, t3, pt;
        double m, ms, f;

        k += phase;
        t = k / 1236.85;
        t2 = t * t;
        t3 = t2 * t;

        pt = 2415020.75933
                + synmonth * k
                + 0.0001178 * t2
                - 0.000000155 * t3
                + 0.00033 * sind(166.56 + 132.87 * t - 0.009173 * t2);

        m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
        ms = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
        f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;

        if ((phase < 0.01) || (Math.abs(phase - 0.5) < 0.01))
        {

//Corrections for New and Full Moon

            pt = pt
                    + ((0.1734 - 0.000393 * t) * sind(m)
                    + 0.0021 * sind(2 * m)
                    - 0.4068 * sind(ms)
                    + 0.0161 * sind(2 * ms)
                    - 0.0004 * sind(3 * ms)
                    + 0.0104 * sind(2 * f)
                    - 0.0051 * sind(m + ms)
                    - 0.0074 * sind(m - ms)
                    + 0.0004 * sind(2 * f + m)
                    - 0.0004 * sind(2 * f - m)
                    - 0.0006 * sind(2 * f + ms)
                    + 0.0010 * sind(2 * f - ms)
                    + 0.0005 * sind(m + 2 * ms));
        }

        else if ((Math.abs(phase - 0.25) < 0.01 || (Math.abs(phase - 0.75) < 0.01)))
        {

            pt = pt
                    + ((0.1721 - 0.0004 * t) * sind(m)
                    + 0.0021 * sind(2 * m)
                    - 0.6280 * sind(ms)
                    + 0.0089 * sind(2 * ms)
                    - 0.0004 * sind(3 * ms)
                    + 0.0079 * sind(2 * f)
                    - 0.0119 * sind(m + ms)
                    - 0.0047 * sind(m - ms)
                    + 0.0003 * sind(2 * f + m)
                    - 0.0004 * sind(2 * f - m)
                    - 0.0006 * sind(2 * f + ms)
                    + 0.0021 * sind(2 * f - ms)
                    + 0.0003 * sind(m + 2 * ms)
                    + 0.0004 * sind(m - 2 * ms)
                    - 0.0003 * sind(2 * m + ms));

            if (phase < 0.5)
                //First quarter correction
                pt = pt
                        + (0.0028
                        - 0.0004 * cosd(m)
                        + 0.0003 * cosd(ms));
            else		// Last quarter correction
                pt = pt
                        + (0.0004 * cosd(m)
                        - 0.0028
                        - 0.0003 * cosd(ms));
        }

        // Any other phase keeps the mean phase time
        return pt;

    }

    /**
     * Events for the Sun crossing any altitude in degrees, without the Sun's radius adjustment.
     */
    public CelestialObjectRiseSet calcAltitude(double altitude, Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, altitude, 0);
    }

    /**
     * The twilight and hour helpers differ only in the target altitude they pass to
     * doCalcSunRiseSet, and none of them subtracts the Sun's radius.
     */
    public CelestialObjectRiseSet calcAstronomicalTwilight(Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, -18.0, 0);
    }

    public CelestialObjectRiseSet calcBlueHour4(Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, -4.0, 0);
    }

    public CelestialObjectRiseSet calcBlueHour8(Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, -8.0, 0);
    }

    public CelestialObjectRiseSet calcCivilTwilight(Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, -6.0, 0);
    }

    /**
     * A positive target: rise and set here mark the Sun passing 6 degrees above the horizon.
     */
    public CelestialObjectRiseSet calcGoldenHour(Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, 6.0, 0);
    }

	/**
	 * From the Sun's ecliptic longitude and the Moon's corrected true longitude, returns the
	 * elongation as a fraction of a full turn times the synodic month, in [0, synmonth). An
	 * elongation of 180 degrees gives 14.765 days.
	 */
	public double calcMoonAge(double julianDate) {
        double d, N, M, Ec, Lambdasun, ml, MM, Ev, Ae, MmP, lP, lPP;
        final double ecc = 0.016718;                              // eccentricity of Earth's orbit

        d = julianDate - 2444238.5;                               // days since epoch 1980 January 0.0
        N = fixangle(0.9856473320990837 * d);                     // 360 / 365.242191 degrees per day
        M = fixangle(N + 278.83354 - 282.596403);                 // sun's mean anomaly
        Ec = kepler(M, ecc);                                      // eccentric anomaly by iteration
        Ec = Math.sqrt(1.0340044870138985) * Math.tan(Ec / 2);    // sqrt((1 + ecc) / (1 - ecc))
        Ec = Math.atan(Ec) * (2 * RADEG);                         // true anomaly
        Lambdasun = fixangle(Ec + 282.596403);                    // sun's geocentric ecliptic longitude

        ml = fixangle(13.1763966 * d + 64.975464);                // moon's mean longitude
        MM = fixangle(ml - 0.1114041 * d - 349.383063);           // moon's mean anomaly

        Ev = 1.2739 * Math.sin((2 * (ml - Lambdasun) - MM) * DEGRAD);   // evection
        Ae = 0.1858 * Math.sin(M * DEGRAD);                       // annual equation
        MmP = MM + Ev - Ae - 0.37 * Math.sin(M * DEGRAD);         // corrected anomaly
        lP = ml + Ev + 6.2886 * Math.sin(MmP * DEGRAD) - Ae + 0.214 * Math.sin(MmP * (2 * DEGRAD));  // corrected longitude
        lPP = lP + 0.6583 * Math.sin((lP - Lambdasun) * 2 * DEGRAD);    // true longitude (variation)

        // Moon's age in days
        return fixangle(lPP - Lambdasun) / 360.0 * synmonth;
    }

	/**
	 * Builds the Moon's geocentric position from mean orbital elements, with distance in Earth
	 * radii, and adds perturbations that need the Sun's mean anomaly and mean longitude. It
	 * converts to right ascension and declination, corrects the declination for parallax at the
	 * observer, and derives altitude and azimuth.
	 */
	public CelestialObjectPosition calcMoonCelestialObjectPosition(Calendar date, double latitude, double longitude) {
        double p_dn = convertDateToDayNumber(date, false);

        // Obliquity of the ecliptic
        double ecl = 23.4393 - 3.563E-7 * p_dn;

        // Longitude of the Moon's ascending node
        double N = rev(125.1228 - 0.0529538083 * p_dn);

        // Argument of perigee
        double w = rev(318.0634 + 0.1643573223 * p_dn);

        // Mean anomaly of the Moon
        double mM = rev(115.3654 + 13.0649929509 * p_dn);
        double e = 0.054900;
        double a = 60.2666;
        double b = a * Math.sqrt(1.0 - e * e);

        // Eccentric anomaly
        double eA = mM + RADEG * e * sind(mM) * (1.0549 + cosd(mM));
        // eA starts from a series estimate in degrees, and Newton steps refine it until successive
        // values differ by at most 0.00005 degrees.
        boolean eq = true;
        while(eq) {
            double eNext = eA - (eA - RADEG * e * sind(eA) - mM) / (1.0 - e * cosd(eA));
            eq = (Math.abs(eNext - eA) > 0.00005);
            eA = eNext;
        }

        // Rectangular coordinates in plane of lunar orbit
        double x = a * (cosd(eA) - e);
        double y = b * sind(eA);
        double r = Math.sqrt(x * x + y * y);
        double v = rev(atan2d(y, x));
        double xEq = r * (cosd(N) * cosd(v + w) - sind(N) * sind(v + w) * cosd(5.1454));
        double yEq = r * (sind(N) * cosd(v + w) + cosd(N) * sind(v + w) * cosd(5.1454));
        double zEq = r * sind(v + w) * sind(5.1454);

        // Also overwrites the shared sunPosition; only its M and L are used here.
        CelestialObjectPosition so = calcSunCelestialObjectPosition(date, latitude, longitude);

        double sM = so.M;
        double sL = so.L;
        double xH = xEq;
        double yH = yEq;
        double zH = zEq;

        // Compute geocentric coordinates
        double xG = xH;
        double yG = yH;
        double zG = zH;

        // lonecl is the mean longitude, F the mean elongation from the Sun and l2r the argument of
        // latitude; the perturbation terms below are in degrees, and dR is in Earth radii.
        double lonecl =  rev(N + w + mM);
        double F = rev(lonecl - sL);
        double l2r = lonecl - N;

        // Perturbations in longitude
        double dL = 0.0;
        dL += -1.274 * sind(mM - 2*F);
        dL += 0.658 * sind(2*F);
        dL += -0.186 * sind(sM);
        dL += -0.059 * sind(2*mM - 2*F);
        dL += -0.057 * sind(mM - 2*F + sM);
        dL += 0.053 * sind(mM + 2*F);
        dL += 0.046 * sind(2*F - sM);
        dL += 0.041 * sind(mM - sM);
        dL += -0.035 * sind(F);
        dL += -0.031 * sind(mM + sM);
        dL += -0.015 * sind(2*l2r - 2*F);
        dL += 0.011 * sind(mM - 4*F);

        double dB = 0.0;
        dB += -0.173 * sind(l2r - 2*F);
        dB += -0.055 * sind(mM - l2r - 2*F);
        dB += -0.046 * sind(mM + l2r - 2*F);
        dB += 0.033 * sind(l2r + 2*F);
        dB += 0.017 * sind(2*mM + l2r);

        double dR = 0.0;
        dR += -0.58 * cosd(mM - 2*F);
        dR += -0.46 * cosd(2*F);

        // Ecliptic longitude (degrees)
        double ell = rev(atan2d(yG, xG));
        // Ecliptic latitude (degrees)
        b = atan2d(sind(ell)*zG, yG);
        // Folds the latitude into -90..90 so the distance and the conversion below get an angle in
        // range.
        if (b > 90) b -= 180;
        if (b < -90) b += 180;
        // distance from earth's center to the moon, expressed in Earth radii
        double rho = zG / sind(b);
        // Apply the perturbations
        ell += dL;
        b += dB;
        rho += dR;

        // Calculation ra, dec

        x = cosd(ell) * cosd(b);
        y = sind(ell) * cosd(b);
        double z = sind(b);
        xEq = x;
        yEq = cosd(ecl)*y - sind(ecl)*z;
        zEq = sind(ecl)*y + cosd(ecl)*z;
        double ra =  rev(atan2d(yEq , xEq));
        double decl =  asind(zEq);

        // Geocentric latitude and distance from the Earth's center
        double lat = latitude - 0.1924 * sind(2 * latitude);
        double rhoEarth = 0.99833 + 0.00167 * cosd(2 * latitude);
        double lng = longitude;
        // lt is the calendar's own clock time; in the hour angle below it is added to the Sun's
        // mean longitude plus 180 degrees and the longitude as UT hours, and the result is turned
        // into degrees and wrapped after subtracting right ascension.
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int min = date.get(Calendar.MINUTE);
        int sec = date.get(Calendar.SECOND);
        double lt = hour + min / 60.0 + sec / 3600.0;

        // HA
        double HA = rev((rev(sL + 180.0) / 15.0 + lt + lng / 15.0) * 15.0 - ra);

        // B is the auxiliary angle for the declination parallax formula, and sp, the horizontal
        // parallax in degrees, is scaled by the observer's distance from the Earth's centre.
        double B = atand(tand(lat) / cosd(HA));

        //Calculate parallax
        double sp = asind(1/rho) * rhoEarth;

        // Parallax Equations
        double rAP = ra - cosd(lat) * sp * sind(HA) / cosd(decl);
        double dAP = decl - sp * sind(lat) * sind(B - decl) / sind(B);
        // The corrected declination replaces the geocentric one only when it is a number. The
        // altitude step uses the geocentric hour angle, while rAP is what gets stored as ra.
        if (!Double.isNaN(dAP)) decl = dAP;

        // Calculating Altitude
        double xH1 = cosd(HA) * cosd(decl);
        double yH1 = sind(HA) * cosd(decl);
        double zH1 = sind(decl);
        double xHor = xH1 * sind(latitude) - zH1 * cosd(latitude);
        double yHor = yH1;
        double zHor = xH1 * cosd(latitude) + zH1 * sind(latitude);

        // Adding 180 makes the azimuth count from north, and rev keeps it in [0, 360).
        double azimuth = rev( 180.0 + atan2d(yHor, xHor));
        double altitude = asind(zHor);

        // Writes into and returns the shared moonPosition object.
        CelestialObjectPosition moon = this.moonPosition;
        moon.decl = decl;
        moon.L = lonecl;
        moon.M = mM;
        moon.ra = rAP;
        moon.r = rho;
        moon.altitude = altitude;
        moon.azimuth = azimuth;
        return moon;
    }

    /**
     * Uses the meeus MoonPosition and SunPosition at the Julian date with time of day. phi is the
     * Sun-Moon angle seen from the Moon, computed from both distances and the elongation, and
     * visibility = (1 + cos phi) / 2 is the lit fraction: phi 0 gives 1 and phi 180 degrees gives
     * 0. The latitude and longitudes are passed straight to Math.cos, so they are taken as
     * radians.
     */
    public CelestialMoonDetails calcMoonDetails(Calendar date) {
        CelestialMoonDetails moon = new CelestialMoonDetails();
        double now = calc_julian_date(date,true);

        MoonPosition amoon = new MoonPosition();
        amoon.init(now);
        SunPosition asun = new SunPosition();
        asun.init(now);

        double dist_moon = amoon.getDistance();
        double dist_sun = asun.getDistance();
        double lat_moon = amoon.getLatitude();
        double long_moon = amoon.getLongitude();
        double long_sun = asun.getLongitude();

        double cosLambda = Math.cos(lat_moon) * Math.cos(long_moon - long_sun);
        double phi = Math.atan2(dist_sun * Math.sin(Math.acos(cosLambda)), dist_moon - dist_sun * cosLambda);
        double visibility = (Math.cos(phi)+1)/2;
        double age = calcMoonAge(now);
        moon.visibility = visibility;
        moon.age = age;
        moon.distance = amoon.getDistance();
        return moon;
    }

    /**
     * Follows the same geocentric lunar path as calcMoonCelestialObjectPosition, but without
     * distance or parallax, and evaluates the Sun at latitude and longitude 0 because only its M
     * and L are used. Returns the Greenwich hour angle folded into -180..180 and the declination.
     */
    public CelestialCoordinate calcMoonPosition(Calendar date) {
        double p_dn = convertDateToDayNumber(date, false);

        // Obliquity of the ecliptic
        double ecl = 23.4393 - 3.563E-7 * p_dn;

        // Longitude of the Moon's ascending node
        double N = rev(125.1228 - 0.0529538083 * p_dn);

        // Argument of perigee
        double w = rev(318.0634 + 0.1643573223 * p_dn);

        // Mean anomaly of the Moon
        double mM = rev(115.3654 + 13.0649929509 * p_dn);
        double e = 0.054900;
        double a = 60.2666;
        double b = a * Math.sqrt(1.0 - e * e);

        // Eccentric anomaly
        double eA = mM + RADEG * e * sind(mM) * (1.0549 + cosd(mM));
        boolean eq = true;
        while(eq) {
            double eNext = eA - (eA - RADEG * e * sind(eA) - mM) / (1.0 - e * cosd(eA));
            eq = (Math.abs(eNext - eA) > 0.00005);
            eA = eNext;
        }

        // Rectangular coordinates in plane of lunar orbit
        double x = a * (cosd(eA) - e);
        double y = b * sind(eA);
        double r = Math.sqrt(x * x + y * y);
        double v = rev(atan2d(y, x));
        double xEq = r * (cosd(N) * cosd(v + w) - sind(N) * sind(v + w) * cosd(5.1454));
        double yEq = r * (sind(N) * cosd(v + w) + cosd(N) * sind(v + w) * cosd(5.1454));
        double zEq = r * sind(v + w) * sind(5.1454);

        // Also overwrites the shared sunPosition.
        CelestialObjectPosition so = calcSunCelestialObjectPosition(date, 0, 0);

        double sM = so.M;
        double sL = so.L;
        double xH = xEq;
        double yH = yEq;
        double zH = zEq;

        // Compute geocentric coordinates
        double xG = xH;
        double yG = yH;
        double zG = zH;

        double lonecl =  rev(N + w + mM);
        double F = rev(lonecl - sL);
        double l2r = lonecl - N;

        // Perturbations in longitude
        double dL = 0.0;
        dL += -1.274 * sind(mM - 2*F);
        dL += 0.658 * sind(2*F);
        dL += -0.186 * sind(sM);
        dL += -0.059 * sind(2*mM - 2*F);
        dL += -0.057 * sind(mM - 2*F + sM);
        dL += 0.053 * sind(mM + 2*F);
        dL += 0.046 * sind(2*F - sM);
        dL += 0.041 * sind(mM - sM);
        dL += -0.035 * sind(F);
        dL += -0.031 * sind(mM + sM);
        dL += -0.015 * sind(2*l2r - 2*F);
        dL += 0.011 * sind(mM - 4*F);

        double dB = 0.0;
        dB += -0.173 * sind(l2r - 2*F);
        dB += -0.055 * sind(mM - l2r - 2*F);
        dB += -0.046 * sind(mM + l2r - 2*F);
        dB += 0.033 * sind(l2r + 2*F);
        dB += 0.017 * sind(2*mM + l2r);

        // Ecliptic longitude (degrees)
        double ell = rev(atan2d(yG, xG));
        // Ecliptic latitude (degrees)
        b = atan2d(sind(ell)*zG, yG);
        if (b > 90) b -= 180;
        if (b < -90) b += 180;

        // Apply the perturbations
        ell += dL;
        b += dB;

        // Calculation ra, dec

        x = cosd(ell) * cosd(b);
        y = sind(ell) * cosd(b);
        double z = sind(b);
        xEq = x;
        yEq = cosd(ecl)*y - sind(ecl)*z;
        zEq = sind(ecl)*y + cosd(ecl)*z;
        double ra =  rev(atan2d(yEq , xEq));
        double decl =  asind(zEq);

        // HA
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int min = date.get(Calendar.MINUTE);
        int sec = date.get(Calendar.SECOND);
        double lt = hour + min / 60.0 + sec / 3600.0;

        // Greenwich sidereal time in degrees; no observer longitude enters.
        double sidTime = (rev(sL + 180.0) / 15.0 + lt) % 24 * 15.0;
        double HA = rev(sidTime - ra);
        // Folds an hour angle above 180 to the negative side: 270 gives -180 + 90 = -90.
        if(HA > 180) HA = -180 + HA % 180;
        else if(HA < -180) HA = 180 + HA % 180;

        CelestialCoordinate ret = new CelestialCoordinate();
        ret.HA = HA;
        ret.decl = decl;
        return ret;
    }

    /**
     * mjd gives 0h UT of the calendar date. find_moonrise_set shifts to local midnight by
     * timeZoneOffset hours and returns local hours, and the loop below subtracts timeZoneOffset
     * from each event, so with offset 2 a rise at local 5.0 becomes 3.0.
     */
    public CelestialObjectRiseSet calcMoonRiseSet(Calendar date, double timeZoneOffset, double latitude, double longitude) {
        double mjdToday;

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);

        mjdToday = mjd(day, month, year);  // GMT midnight
        // Find Moon rise and set times for "today", given lat & long
        CelestialObjectRiseSet so = find_moonrise_set(mjdToday, timeZoneOffset, latitude, longitude);

        for(EventType key : so.events.getTypes()) {
            ArrayList<Double> eventTimes = so.events.getEventTimes(key);
            if(eventTimes == null) continue;

            int modifyCount = eventTimes.size();
            for(int i=0; i<modifyCount; i++) {
                double doubleVal = eventTimes.get(i);
                doubleVal = doubleVal - timeZoneOffset;
                eventTimes.set(i, doubleVal);
            }
        }
        return so;
    }

    public CelestialObjectRiseSet calcNauticalTwilight(Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, -12.0, 0);
    }

    /**
     * Seeks the distance maximum near year + 0.1 with a 0.0004-day sampling step and needs
     * loadEarthPath to have filled planetEarth. The distance is multiplied by the same factor
     * calcSunDistance divides by, and the result is null when ap2 returns null.
     */
    public Aphelion calcNextAphelion(int year) {
        double decimalYear = year + 0.1;
        ExtremumResult result = ap2(decimalYear, 0.0004, planetEarth, true);
        Aphelion phelion = null;
        if(result != null) {
            phelion = new Aphelion(JDToCalendarUTC(result.jde), result.r * 149597870.691);
        }

        return phelion;
    }

    /**
     * If the apogee of the date's lunation is already before date, recomputes it once from a date
     * 15 days later; only one retry is made.
     */
    public Calendar calcNextApogee(Calendar date) {
        Calendar apogee = calcApogee(date);
        if(apogee.before(date)) {
            Calendar d = (Calendar) date.clone();
            d.add(Calendar.DAY_OF_MONTH, 15);
            apogee = calcApogee(d);
        }
        return apogee;
    }

    /**
     * Returns eight phase dates after date in phasehunt's index order, with slot 0 the next new
     * moon. When the first search leaves any slot empty, a single second search 29 days later
     * fills only the empty slots, and any that are still missing stay null.
     */
    public Calendar[] calcNextFullNewMoonDates(Calendar date) {
        boolean phaseFound[] = {false, false, false, false, false, false, false, false};

        double jd = jdate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        Calendar[] phaseDates = findNextMoonPhaseDates(date, jd, phaseFound);

        for(int i=0; i<8; i++) {
            if(phaseFound[i]) continue;

            // Search ahead a month and replace all nulls
            boolean foundLater[] = {false, false, false, false, false, false, false, false};
            // Search 29 days ahead
            Calendar[] laterPhaseDates = findNextMoonPhaseDates(date, jd + 29, foundLater);
            for(int j=0; j<8; j++) {
                if(phaseFound[j]) continue;

                if(foundLater[j]) {
                    phaseDates[j] = laterPhaseDates[j];
                }
            }
            // The outer loop only decides whether a second search is needed, so that search runs
            // at most once.
            break;
        }
        return phaseDates;
    }

    /**
     * Same retry as calcNextApogee: one recomputation 15 days later when the first perigee is
     * before date.
     */
    public Calendar calcNextPerigee(Calendar date) {
        Calendar perigee = calcPerigee(date);
        if(perigee.before(date)) {
            Calendar d = (Calendar) date.clone();
            d.add(Calendar.DAY_OF_MONTH, 15);
            perigee = calcPerigee(d);
        }
        return perigee;
    }

    /**
     * Works like calcNextAphelion but seeks the distance minimum near year + 0.5, which ap snaps
     * to the whole orbit count.
     */
    public Perihelion calcNextPerihelion(int year) {
        double decimalYear = year + 0.5;
        ExtremumResult result = ap2(decimalYear, 0.0004, planetEarth, false);
        Perihelion phelion = null;
        if(result != null) {
            phelion = new Perihelion(JDToCalendarUTC(result.jde), result.r * 149597870.691);
        }
        return phelion;
    }

    /**
     * Sun position from mean elements at the day number including time of day: a one-step
     * eccentric anomaly, true anomaly and distance, then rotation from ecliptic to equator. The
     * hour angle comes from the mean longitude plus 180 degrees, the time of day and the
     * longitude, and altitude and azimuth follow at the latitude. Writes into and returns the
     * shared sunPosition object.
     */
    public CelestialObjectPosition calcSunCelestialObjectPosition(Calendar date, double latitude, double longitude) {
        double p_dn = convertDateToDayNumber(date, false);
        double p_w = 282.9404 + 4.70935e-5 * p_dn;   // (longitude of perihelion)
        double p_e = 0.016709 - 1.151e-9 * p_dn;   // (eccentricity)
        double p_M = rev(356.0470 + 0.9856002585 * p_dn); // (mean anomaly)
        double p_oblecl = 23.4393 - 3.563E-7 * p_dn;    // (obliquity of the ecliptic)

        double L = rev(p_w + p_M);

        // compute the Sun's real ecliptic latitude and longitude
         // Sun's eccentric anomaly
        double E = p_M + RADEG * p_e * sind(p_M) * (1.0 + p_e * cosd(p_M));
        double p_x = cosd(E) - p_e;
        double p_y = Math.sqrt(1.0 - p_e * p_e) * sind(E);
        double p_r = Math.sqrt(p_x * p_x + p_y * p_y);              // Sun's distance
        double p_v = atan2d(p_y, p_x);                              // Sun's true anomaly
        double p_lonsun = rev(p_v + p_w);

        // Sun's rectangular coordinates
        double p_xs = p_r * cosd(p_lonsun);
        double p_ys = p_r * sind(p_lonsun);
        double p_zs = 0.0;

        // compute the Sun's right ascension and declination
        double p_xe = p_xs;
        double p_cose = cosd(p_oblecl);
        double p_sine = sind(p_oblecl);
        double p_ye = p_ys * p_cose - p_zs * p_sine;
        double p_ze = p_ys * p_sine + p_zs * p_cose;
        double p_RA = rev(atan2d(p_ye, p_xe));
        // The Sun's ecliptic latitude is taken as 0 (p_zs), so the declination follows from the
        // rotated z alone.
        double p_ea = asind(p_ze / p_r);

        int hour = date.get(Calendar.HOUR_OF_DAY);
        int min = date.get(Calendar.MINUTE);
        int sec = date.get(Calendar.SECOND);
        double lt = hour + min / 60.0 + sec / 3600.0;
        // Hour angle in degrees, left unwrapped because only its sine and cosine are used below.
        double HA = (rev(L + 180.0) / 15.0 + lt + longitude / 15.0 - p_RA / 15.0) * 15.0;

        double x = cosd(HA) * cosd(p_ea);
        double y = sind(HA) * cosd(p_ea);
        double z = sind(p_ea);
        double xHor = x * sind(latitude) - z * cosd(latitude);
        double yHor = y;
        // spherical trig formula
        double zHor = (x * cosd(latitude) + z * sind(latitude));

        double azimuth = rev(180.0 + atan2d(yHor, xHor));
        double altitude = asind(zHor);

        CelestialObjectPosition so = sunPosition;
        so.ra = p_RA;
        so.decl = p_ea;
        so.r = p_r;
        so.L = L;        // mean longitude
        so.M = p_M;        // mean anomaly
        so.longitude = p_lonsun; // true longitude
        so.altitude = altitude;
        so.azimuth = azimuth;
        return so;
    }

    /**
     * Returns the Sun's declination and the equation of time in minutes, for the calendar's local
     * time moved to UT by timeZoneOffset hours. The Julian date uses the same Gregorian formula as
     * mjd plus 2400000.5, and T counts Julian centuries from J2000.
     */
    public CelestialSunDetails calcSunDetails(Calendar date, double timeZoneOffset, double r) {
        CelestialSunDetails sc = new CelestialSunDetails();

        int hour = date.get(Calendar.HOUR_OF_DAY);
        int min = date.get(Calendar.MINUTE);
        int sec = date.get(Calendar.SECOND);

        // Offset in minutes added to local time; 23 hours or more is taken one day back, so
        // timeZoneOffset -5 gives +300 minutes and -23.5 gives 1410 - 1440 = -30.
        double offset = -60.0 * timeZoneOffset;
        offset -= offset >= 23 * 60 ? 24 * 60 : 0;
        double gmtTimeInHours = hour + (min + offset) / 60.0 + (sec / 3600.0);

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);

        // Years below 1900 are raised by 1900, so 124 becomes 2024.
        if (year < 1900) year += 1900;

        if (month <= 2) {
            year -= 1;
            month += 12;
        }

        double B = Math.floor(year / 400.0) - Math.floor(year / 100.0) + Math.floor(year / 4.0);
        double Jday = 365.0 * year - 679004.0 + B + Math.floor(30.6001 * (month + 1)) + day + (gmtTimeInHours / 24.0) + 2400000.5;
        double T = (Jday - 2451545.0) / 36525.0;

        // Sun's mean longitude
        double L0 = (280.46645 + 36000.76983*T + 0.0003032*T*T) % 360;
        if (L0 < 0) L0 += 360;
        // Moon's mean longitude
        double Lm = 218.3165 + 481267.8813 * T;
        // Mean obliquity of the ecliptic
        double EE = 23.43929111111111 - (46.815 * T + 0.00059 * T*T - 0.001813 * T*T*T)/3600.0;
        // Longitude of the Moon's ascending node
        double OM = 125.04452 - 1934.136261*T + 0.0020708*T*T + T*T*T/450000;
        double omRad = DEGRAD * OM;
        double l0Rad2 = 2 * DEGRAD * L0;
        double omRad2 = OM * (2 * DEGRAD);
        // True obliquity (nutation in obliquity)
        EE = EE + (9.2 * Math.cos(omRad) + 0.57 * Math.cos(l0Rad2) + 0.1 * Math.cos(2 * DEGRAD * Lm)
                - 0.09 * Math.cos(omRad2)) / 3600.0;

        // Sun's mean anomaly
        double M = (357.5291 + 35999.0503 * T - 0.0001559 * T * T - 0.00000048 * T * T * T) % 360;
        if (M < 0) M += 360;
        // Sun's true longitude
        double lS = L0 + ((1.9146 - 0.004817*T - 0.000014*T*T)*Math.sin(DEGRAD * M)
                + (0.019993 - 0.000101*T)*Math.sin(2 * DEGRAD * M)
                + 0.00029*Math.sin(0.05235987755982989 * M));

        // Apparent obliquity and apparent longitude
        double omega = (125.04 - 1934.136 * T) * DEGRAD;
        double EEapp = EE + 0.00256 * Math.cos(omega);
        lS = lS - 0.00569 - 0.00478 * Math.sin(omega);

        double lsRad = lS * DEGRAD;
        double ra = Math.atan2(Math.cos(EEapp * DEGRAD) * Math.sin(lsRad), Math.cos(lsRad)) / DEGRAD;
        if (ra < 0) ra += 360;

        double eeRad = EE * DEGRAD;
        double deltaQ = Math.asin(Math.sin(eeRad) * Math.sin(lsRad)) / DEGRAD;

        double lmMod = Lm % 360;
        if (lmMod < 0) lmMod += 360;

        // Equation of time (nutation in longitude applied to the mean longitude)
        double Eq = L0 - 0.0057183 - ra + (-17.2 * Math.sin(omRad) - 1.32 * Math.sin(l0Rad2)
                - 0.23 * Math.sin(2 * DEGRAD * lmMod) + 0.21 * Math.sin(omRad2)) / 3600.0 * Math.cos(eeRad);

        // Eq is in degrees. When the mean longitude is near 360 and right ascension near 0 the
        // difference is near 360, so it is brought back near 0. Multiplying by 4 turns degrees
        // into minutes of time: 0.5 degrees gives 2 minutes.
        if(Eq > 5) Eq -= 360;

        Eq *= 4;
        sc.eot = Eq;
        sc.decl = deltaQ;
        return sc;
    }

    /**
     * Distance from the meeus SunPosition at the Julian date with time, divided by the same factor
     * that calcNextAphelion multiplies by.
     */
    public double calcSunDistance(Calendar date) {
        double now = calc_julian_date(date, true);
        SunPosition asun = new SunPosition();
        asun.init(now);
        return asun.getDistance() / 149597870.691;
    }

    /**
     * Uses the same solar elements as calcSunCelestialObjectPosition but returns only the
     * declination and the Greenwich hour angle. The hour angle is formed in hours modulo 24,
     * multiplied by 15 and folded into -180..180.
     */
    public CelestialCoordinate calcSunPosition(Calendar date) {
        double p_dn = convertDateToDayNumber(date, false);
        double p_w = 282.9404 + 4.70935e-5 * p_dn;   // (longitude of perihelion)
        double p_e = 0.016709 - 1.151e-9 * p_dn;   // (eccentricity)
        double p_M = rev(356.0470 + 0.9856002585 * p_dn); // (mean anomaly)
        double p_oblecl = 23.4393 - 3.563E-7 * p_dn;    // (obliquity of the ecliptic)

        double L = rev(p_w + p_M);

        // compute the Sun's real ecliptic latitude and longitude
         // Sun's eccentric anomaly
        double E = p_M + RADEG * p_e * sind(p_M) * (1.0 + p_e * cosd(p_M));
        double p_x = cosd(E) - p_e;
        double p_y = Math.sqrt(1.0 - p_e * p_e) * sind(E);
        double p_r = Math.sqrt(p_x * p_x + p_y * p_y);              // Sun's distance
        double p_v = atan2d(p_y, p_x);                              // Sun's true anomaly
        double p_lonsun = rev(p_v + p_w);

        // Sun's rectangular coordinates
        double p_xs = p_r * cosd(p_lonsun);
        double p_ys = p_r * sind(p_lonsun);
        double p_zs = 0.0;

        // compute the Sun's right ascension and declination
        double p_xe = p_xs;
        double p_cose = cosd(p_oblecl);
        double p_sine = sind(p_oblecl);
        double p_ys2 = p_ys * p_cose - p_zs * p_sine;
        double p_ze2 = p_ys * p_sine + p_zs * p_cose;
        double p_RA = rev(atan2d(p_ys2, p_xe));
        double p_ea = asind(p_ze2/p_r);

        double lt = date.get(Calendar.HOUR_OF_DAY) + date.get(Calendar.MINUTE)/60.0 + date.get(Calendar.SECOND)/3600.0;
        double hour = (rev(L + 180.0) / 15 + lt) % 24; // sidereal time, modulo 24
        hour = hour - p_RA/15%24; // Subtract the modulo of RA 15
        // Calculate the hour angle on the position
        double HA = hour * 15;

        // Example: sidereal 20 h minus right ascension 2 h gives 18 h, so HA 270, folded to -90. A
        // negative difference can reach -360, and the else branch folds -270 into 180 + (-90) =
        // 90.
        if(HA > 180) HA = -180 + HA % 180;
        else if(HA < -180) HA = 180 + HA % 180;

        CelestialCoordinate ret = new CelestialCoordinate();
        ret.HA = HA;
        ret.decl = p_ea;
        return ret;
    }

    /**
     * Targets -35 arc minutes, and adjustForElevation 1 also subtracts the Sun's radius scaled by
     * distance.
     */
    public CelestialObjectRiseSet calcSunRiseSet(Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, -0.5833333333333334, 1); // -35 arc minutes
    }

    /**
     * jdate gives the date at 0h, ending in .5; with withTime the clock time is added as a
     * fraction of 86400 seconds, so 1 January 2000 12:00 gives 2451545.0.
     */
    public double calc_julian_date(Calendar date, boolean withTime) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        double jd = jdate(year, month, day);
        if(withTime) {
            int hour = date.get(Calendar.HOUR_OF_DAY);
            int minute = date.get(Calendar.MINUTE);
            int sec = date.get(Calendar.SECOND);
            jd = jd + (sec + (minute + hour * 60.0) * 60.0) / 86400.0;
        }

        return jd;
    }

    /**
     * phasehunt picks the lunation whose mean new moon is at or before noon of the date (jd at 0h
     * + 0.5), and index 0, the corrected new moon of that lunation, is returned as a UTC calendar.
     */
    public Calendar findPrevNewMoonDate(Calendar dateFrom) {
         double jd = jdate(dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.DAY_OF_MONTH));
         double[] phaseDates = new double[9];
         phasehunt(jd + 0.5, phaseDates);
        Calendar prevNewMoon = Calendar.getInstance(utcTimeZone);
        jyear(phaseDates[0], prevNewMoon);
        jhms(phaseDates[0], prevNewMoon);
        return prevNewMoon;
    }

    /**
     * Reads the VSOP87B.ear asset into lines and parses three Earth sections (body index 2):
     * longitude '1', latitude '2', then radius '3'. Each section starts where the previous one
     * ended, so the file must list them in that order. A parse error stops the remaining sections
     * but keeps the partly filled planetEarth, and an IOException while reading is printed and
     * leaves planetEarth unchanged.
     */
    public void loadEarthPath(Context context) {
        try (InputStream input = context.getAssets().open("VSOP87B.ear");
             BufferedReader in = new BufferedReader(new InputStreamReader(input))) {
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }

            planetEarth = new V87Planet();

            int lineIndex = 0;
            String[] lines = buffer.toString().split("\n");
            lineIndex = parse_lines(planetEarth.l, '1', 2, lines, lineIndex, false);
            if(lineIndex == -1) return;
            lineIndex = parse_lines(planetEarth.b, '2', 2, lines, lineIndex, false);
            if(lineIndex == -1) return;
            parse_lines(planetEarth.r, '3', 2, lines, lineIndex, true);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
