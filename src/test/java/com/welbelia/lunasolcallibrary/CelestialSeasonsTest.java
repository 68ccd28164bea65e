/*
 * Checks the four CelestialSeasons results for one year against reference instants. Each instant
 * is turned into a Julian Day and compared within MIN, one minute expressed in days.
 */
package com.welbelia.lunasolcallibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class CelestialSeasonsTest {
    private static final double MIN = 1.0 / 1440.0;

    // Julian Day of a 2026 date and time
    private static double jd(int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(2026, month, day, hour, minute, second);
        // Milliseconds divided by 86400000 give days since the Unix epoch, which is Julian Day
        // 2440587.5.
        return cal.getTimeInMillis() / 86400000.0 + 2440587.5;
    }

    // Reference: the 2026 equinoxes and solstices in TD (UT + 69 s)
    @Test
    public void seasons2026() {
        assertEquals(jd(Calendar.MARCH, 20, 14, 46, 45), CelestialSeasons.calcMarchEquinox(2026), MIN);
        assertEquals(jd(Calendar.JUNE, 21, 8, 26, 4), CelestialSeasons.calcJuneSolstice(2026), MIN);
        assertEquals(jd(Calendar.SEPTEMBER, 23, 0, 6, 39), CelestialSeasons.calcSeptemberEquinox(2026), MIN);
        assertEquals(jd(Calendar.DECEMBER, 21, 20, 51, 22), CelestialSeasons.calcDecemberSolstice(2026), MIN);
    }
}
