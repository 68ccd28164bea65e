/*
 * Turns CelestialCalculator results for one date and place into AltitudeTimes, SunInfo and
 * MoonInfo. Each method asks the shared mCelestialCalculator for rise/set results, copies the
 * first RISE and SET time of each into plain fields, and derives a valid flag from whether the
 * result type is Normal. For the moon it also finds the upper culmination itself: it samples the
 * moon's local hour angle hourly over the local day, bisects the first crossing of zero, and
 * appends a TRANSIT to the moon's event list.
 */
package com.welbelia.lunasolcallibrary;

import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet.EventType;
import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet.RiseSetType;

import java.util.Calendar;
import java.util.TimeZone;

// Sun and moon events of a local date for the app. Every time is in UT hours from 00:00 UT
// of the local date, as CelestialCalculator gives it: east of UTC it can be negative, west of
// UTC above 24; it is not wrapped into 0-24.
public class Calculator {
    private final CelestialCalculator mCelestialCalculator = new CelestialCalculator();
    private final TimeZone mTimeZoneUTC = TimeZone.getTimeZone("UTC");

    public Calculator() {
    }

    /**
     * Both times are the first RISE and SET of the altitude crossing; a missing event reads as 0,
     * so only the valid flag tells a real 0 from none.
     */
    public AltitudeTimes calcTimesOfAltitude(double altitude, double latitude, double longitude, Calendar day, double tzOffsetHrs) {
        CelestialObjectRiseSet so = mCelestialCalculator.calcAltitude(altitude, day, latitude, longitude);
        AltitudeTimes times = new AltitudeTimes();
        times.rise = so.events.getEventTime(EventType.RISE);
        times.set = so.events.getEventTime(EventType.SET);
        times.valid = so.type == RiseSetType.Normal;
        return times;
    }

    public SunInfo calcSunInfo(double latitude, double longitude, Calendar day, double tzOffsetHrs) {
        SunInfo info = new SunInfo();
        CelestialObjectRiseSet sun = mCelestialCalculator.calcSunRiseSet(day, latitude, longitude);
        info.events = sun.events;

        CelestialObjectRiseSet so = mCelestialCalculator.calcAstronomicalTwilight(day, latitude, longitude);
        info.astronomicalTwilightMorning = so.events.getEventTime(EventType.RISE);
        info.astronomicalTwilightEvening = so.events.getEventTime(EventType.SET);
        info.astronomicalTwilightValid = so.type == RiseSetType.Normal;

        so = mCelestialCalculator.calcNauticalTwilight(day, latitude, longitude);
        info.nauticalTwilightMorning = so.events.getEventTime(EventType.RISE);
        info.nauticalTwilightEvening = so.events.getEventTime(EventType.SET);
        info.nauticalTwilightValid = so.type == RiseSetType.Normal;

        so = mCelestialCalculator.calcCivilTwilight(day, latitude, longitude);
        info.civilTwilightMorning = so.events.getEventTime(EventType.RISE);
        info.civilTwilightEvening = so.events.getEventTime(EventType.SET);
        info.civilTwilightValid = so.type == RiseSetType.Normal;

        // the golden hours run between sunrise/sunset and the sun at +6°
        so = mCelestialCalculator.calcGoldenHour(day, latitude, longitude);
        // Golden hours are valid only when both the sunrise/sunset result and the +6° crossing are
        // Normal, and one flag serves both morning and evening.
        boolean golden = sun.type == RiseSetType.Normal && so.type == RiseSetType.Normal;
        info.goldenHourMorning = so.events.getEventTime(EventType.RISE);
        info.goldenHourMorningValid = golden;
        info.goldenHourEvening = so.events.getEventTime(EventType.SET);
        info.goldenHourEveningValid = golden;

        CelestialObjectRiseSet blue4 = mCelestialCalculator.calcBlueHour4(day, latitude, longitude);
        CelestialObjectRiseSet blue8 = mCelestialCalculator.calcBlueHour8(day, latitude, longitude);
        // The -8° crossing opens the morning blue hour and closes the evening one, the -4°
        // crossing does the reverse; both results must be Normal for either flag.
        boolean blue = blue4.type == RiseSetType.Normal && blue8.type == RiseSetType.Normal;
        info.blueHourMorningBegin = blue8.events.getEventTime(EventType.RISE);
        info.blueHourMorningEnd = blue4.events.getEventTime(EventType.RISE);
        info.blueHourMorningValid = blue;
        info.blueHourEveningBegin = blue4.events.getEventTime(EventType.SET);
        info.blueHourEveningEnd = blue8.events.getEventTime(EventType.SET);
        info.blueHourEveningValid = blue;
        return info;
    }

    public MoonInfo calcMoonInfo(double latitude, double longitude, Calendar day, double tzOffsetHrs) {
        MoonInfo info = new MoonInfo();
        CelestialObjectRiseSet moon = mCelestialCalculator.calcMoonRiseSet(day, tzOffsetHrs, latitude, longitude);
        info.events = moon.events;
        // The transit is appended to the same CelestialEvents object that holds the moon's rise
        // and set, after them.
        addMoonTransit(info.events, day, tzOffsetHrs, longitude);
        info.phases = mCelestialCalculator.calcNextFullNewMoonDates(day);
        return info;
    }

    // Upper culmination of the Moon within the local day: its local hour angle passes 0
    private void addMoonTransit(CelestialEvents events, Calendar day, double tzOffsetHrs, double longitude) {
        // Year, month and day are read from the caller's calendar in its own zone, so this is
        // 00:00 UT of the local date, not of the instant's UTC date.
        Calendar midnightUTC = Calendar.getInstance(mTimeZoneUTC);
        midnightUTC.clear();
        midnightUTC.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

        // Local midnight in hours from 00:00 UT: offset +2 gives -2 (22:00 UT the day before),
        // offset -5 gives 5.
        double t0 = -tzOffsetHrs;
        double ha0 = moonHourAngle(midnightUTC, t0, longitude);
        // Twenty-four hourly steps cover the local day; only a step from negative to non-negative
        // counts, which is the upper culmination, since the jump from +180 to -180 at lower
        // culmination goes the other way.
        for (int i = 1; i <= 24; i++) {
            double t1 = -tzOffsetHrs + i;
            double ha1 = moonHourAngle(midnightUTC, t1, longitude);
            if (ha0 < 0 && ha1 >= 0) {
                // the hour angle grows by about 14.5° an hour: halve the interval down to a second
                while (t1 - t0 > 1.0 / 3600.0) {
                    // t0 stays on the negative side and t1 on the non-negative side; starting from
                    // one hour, 12 halvings (4096 > 3600) get below a second.
                    double t = (t0 + t1) / 2.0;
                    if (moonHourAngle(midnightUTC, t, longitude) < 0) t0 = t;
                    else t1 = t;
                }
                // Only the first crossing is added; a day with no crossing gets no TRANSIT event.
                events.addEvent(EventType.TRANSIT, (t0 + t1) / 2.0);
                return;
            }
            // The end of this hour becomes the start of the next, so each hour angle is computed
            // once.
            t0 = t1;
            ha0 = ha1;
        }
    }

    // local hour angle of the Moon in degrees, -180..180, at midnightUTC + hours
    private double moonHourAngle(Calendar midnightUTC, double hours, double longitude) {
        // Cloned so the shared midnight calendar is never moved.
        Calendar cal = (Calendar) midnightUTC.clone();
        // Time is rounded to whole seconds, the resolution the bisection stops at.
        cal.add(Calendar.SECOND, (int) Math.round(hours * 3600.0));
        // Java's % keeps the sign of the dividend, so the sum lands in (-360, 360) and is folded
        // to (-180, 180]: HA 350 at longitude 20 gives 10, HA -170 at longitude -30 gives -200,
        // then 160.
        double ha = (mCelestialCalculator.calcMoonPosition(cal).HA + longitude) % 360.0;
        if (ha > 180.0) ha -= 360.0;
        else if (ha <= -180.0) ha += 360.0;
        return ha;
    }
};
