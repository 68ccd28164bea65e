/*
 * Checks Calculator's sun and moon results for one reference day, built at local noon in several
 * zones, against almanac times. The helper ut turns a local clock time into hours from 00:00 UT of
 * the local date, the form in which Calculator's times are compared. Values below 0 or above 24
 * are therefore valid. The tolerance is two minutes (MIN is one minute in hours), or five for the
 * moon's transit.
 */
package com.welbelia.lunasolcallibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet.EventType;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

// Reference values: independent almanac times for 2026-06-21 (local time unless marked UTC)
public class CalculatorTest {
    /**
     * One minute expressed in hours, because event times are fractional hours.
     */
    private static final double MIN = 1.0 / 60.0;
    private final Calculator calculator = new Calculator();

    private static Calendar day(String zone) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // clear() drops the current time's seconds and milliseconds from getInstance, so every run
        // builds the same instant.
        day.clear();
        day.set(2026, Calendar.JUNE, 21, 12, 0);
        return day;
    }

    // UT hours from 00:00 UT of the local date for a local time (zone offset in hours)
    private static double ut(int hour, int minute, int second, double offset) {
        // Example: Berlin sunrise at 4:43:08 with offset 2 gives 4 + 0.7167 + 0.0022 − 2 ≈ 2.719
        // hours UT.
        return hour + minute / 60.0 + second / 3600.0 - offset;
    }

    @Test
    public void sunEventsBerlin() {
        // The last argument is the same offset (2) that the ut reference values use.
        SunInfo sun = calculator.calcSunInfo(52.52, 13.405, day("Europe/Berlin"), 2);
        assertEquals(ut(4, 43, 8, 2), sun.events.getEventTime(EventType.RISE), 2 * MIN);
        assertEquals(ut(21, 33, 14, 2), sun.events.getEventTime(EventType.SET), 2 * MIN);
        assertEquals(ut(13, 8, 11, 2), sun.events.getEventTime(EventType.TRANSIT), 2 * MIN);
        assertTrue(sun.civilTwilightValid);
        assertEquals(ut(3, 52, 51, 2), sun.civilTwilightMorning, 2 * MIN);
        assertEquals(ut(22, 23, 30, 2), sun.civilTwilightEvening, 2 * MIN);
        assertTrue(sun.nauticalTwilightValid);
        assertEquals(ut(2, 29, 23, 2), sun.nauticalTwilightMorning, 2 * MIN);
        assertEquals(ut(23, 46, 57, 2), sun.nauticalTwilightEvening, 2 * MIN);
        // the sun stays above -18° all night
        assertFalse(sun.astronomicalTwilightValid);
        assertTrue(sun.goldenHourMorningValid && sun.goldenHourEveningValid);
        assertEquals(ut(5, 39, 15, 2), sun.goldenHourMorning, 2 * MIN);
        assertEquals(ut(20, 37, 6, 2), sun.goldenHourEvening, 2 * MIN);
        assertTrue(sun.blueHourMorningValid && sun.blueHourEveningValid);
        assertEquals(ut(3, 29, 54, 2), sun.blueHourMorningBegin, 2 * MIN);
        assertEquals(ut(4, 13, 30, 2), sun.blueHourMorningEnd, 2 * MIN);
        assertEquals(ut(22, 2, 51, 2), sun.blueHourEveningBegin, 2 * MIN);
        assertEquals(ut(22, 46, 27, 2), sun.blueHourEveningEnd, 2 * MIN);
    }

    @Test
    public void altitudeTimesBerlin() {
        // Berlin's noon sun peaks near 90 − 52.52 + 23.44 ≈ 60.9°, so 10° is crossed twice and 70°
        // never is, which the check below expects as invalid.
        AltitudeTimes times = calculator.calcTimesOfAltitude(10, 52.52, 13.405, day("Europe/Berlin"), 2);
        assertTrue(times.valid);
        assertEquals(ut(6, 9, 12, 2), times.rise, 2 * MIN);
        assertEquals(ut(20, 7, 10, 2), times.set, 2 * MIN);
        assertFalse(calculator.calcTimesOfAltitude(70, 52.52, 13.405, day("Europe/Berlin"), 2).valid);
    }

    @Test
    public void hoursAreNotWrappedIntoOneDay() {
        // Sydney sunrise 06:59:58 AEST is on the previous UT day, Los Angeles sunset 20:07:37 PDT on the next
        SunInfo sydney = calculator.calcSunInfo(-33.8688, 151.2093, day("Australia/Sydney"), 10);
        // 6:59:58 − 10 gives about −3.0 hours, a negative value that must not be wrapped to 21.0.
        assertEquals(ut(6, 59, 58, 10), sydney.events.getEventTime(EventType.RISE), 2 * MIN);
        SunInfo losAngeles = calculator.calcSunInfo(34.0522, -118.2437, day("America/Los_Angeles"), -7);
        // 20:07:37 + 7 gives about 27.13 hours, past 24 and left unwrapped.
        assertEquals(ut(20, 7, 37, -7), losAngeles.events.getEventTime(EventType.SET), 2 * MIN);
    }

    @Test
    public void midnightSunTromso() {
        SunInfo sun = calculator.calcSunInfo(69.6492, 18.9553, day("Europe/Oslo"), 2);
        assertFalse(sun.events.hasEventType(EventType.RISE));
        assertFalse(sun.events.hasEventType(EventType.SET));
        assertTrue(sun.events.hasEventType(EventType.TRANSIT));
        // A missing event reads back as 0.0, not as an exception.
        assertEquals(0.0, sun.events.getEventTime(EventType.RISE), 0.0);
        assertFalse(sun.civilTwilightValid);
        // the sun crosses +6° but never sets: no golden hour
        assertFalse(sun.goldenHourMorningValid || sun.goldenHourEveningValid);
        assertFalse(sun.blueHourMorningValid);
    }

    @Test
    public void moonEventsBerlin() {
        MoonInfo moon = calculator.calcMoonInfo(52.52, 13.405, day("Europe/Berlin"), 2);
        assertEquals(ut(12, 43, 26, 2), moon.events.getEventTime(EventType.RISE), 2 * MIN);
        assertEquals(ut(0, 40, 32, 2), moon.events.getEventTime(EventType.SET), 2 * MIN);
        // upper culmination 16:55 UTC
        assertEquals(ut(16, 55, 22, 0), moon.events.getEventTime(EventType.TRANSIT), 5 * MIN);

        Calendar full = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        full.clear();
        full.set(2026, Calendar.JUNE, 29, 23, 57, 17);
        // phases[4] is compared with the full moon and phases[0] with the new moon; the difference
        // in minutes must be within 2.
        assertEquals(0, (moon.phases[4].getTimeInMillis() - full.getTimeInMillis()) / 60000.0, 2);
        // The clone keeps the UTC zone and the cleared milliseconds, so only the date fields need
        // setting.
        Calendar newMoon = (Calendar) full.clone();
        newMoon.set(2026, Calendar.JULY, 14, 9, 44, 4);
        assertEquals(0, (moon.phases[0].getTimeInMillis() - newMoon.getTimeInMillis()) / 60000.0, 2);
    }
}
