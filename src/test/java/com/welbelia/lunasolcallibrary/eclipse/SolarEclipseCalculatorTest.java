/*
 * Checks SolarEclipseCalculator.getNextEvent for a place: eclipse type, local contact times in
 * UTC, the horizon cut-off, and skipping eclipses not seen there. The static helpers utcDate and
 * minutes are shared with the lunar test, and init runs before each test.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolarEclipseCalculatorTest {
    private final SolarEclipseCalculator calculator = new SolarEclipseCalculator(RuntimeEnvironment.getApplication());

    /**
     * The month is 1-based and shifted to Calendar's 0-based one; clear() leaves the time at 00:00
     * UTC.
     */
    static Calendar utcDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    // minutes since 00:00 UTC of 2026-08-12
    static int minutes(Calendar c, int day) {
        // The day check makes a time on the wrong date fail even if the clock time matches; for
        // example, 17:15 gives 17 × 60 + 15 = 1035.
        assertEquals(day, c.get(Calendar.DAY_OF_MONTH));
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    @Before
    public void init() {
        calculator.init();
    }

    // Berlin: partial, the sun sets before the end (C4 = sunset, altitude 0)
    @Test
    public void nextEclipseInBerlinIsPartial() {
        SolarEclipse e = calculator.getNextEvent(52.52, 13.405, utcDate(2026, 6, 1), null);
        assertEquals(SolarEclipse.Type.PARTIAL, e.getType());
        assertEquals(17 * 60 + 15, minutes(e.getPartialBegin(), 12), 2);
        assertEquals(18 * 60 + 8, minutes(e.getMaximumEclipse(), 12), 2);
        assertEquals(0.0, e.getPartialEndAlt(), 0.0);
        assertNull(e.getTotalBegin());
    }

    @Test
    public void northernSpainSeesTotality() {
        SolarEclipse e = calculator.getNextEvent(43.0, -3.0, utcDate(2026, 6, 1), null);
        assertEquals(SolarEclipse.Type.TOTAL, e.getType());
        assertEquals(18 * 60 + 27, minutes(e.getTotalBegin(), 12), 2);
    }

    // the annular eclipse of 2026-02-17 is not seen in Berlin, none at all in Sydney
    @Test
    public void eclipsesNotSeenAreSkipped() {
        SolarEclipse e = calculator.getNextEvent(52.52, 13.405, utcDate(2026, 1, 1), null);
        assertEquals(12, e.getDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.AUGUST, e.getDate().get(Calendar.MONTH));
        // For this place no later eclipse is found, and the result is null.
        assertNull(calculator.getNextEvent(-33.87, 151.21, utcDate(2026, 1, 1), null));
    }

    // the eclipse of 2026-08-12 moved to a greatest eclipse at 00:14 TD (T0 = 0): Reykjavik's maximum is before midnight
    @Test
    public void maximumBeforeMidnightOfTheElementsDayIsOnTheDayBefore() {
        // Edits the installed sunElements.db directly, giving the row with t0 = 18 a t0 of 0 and a
        // jd of 2461264.51. That jd is 0.51 day, about 12.24 hours, after noon, or about 00:14 of
        // the next day.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("sunElements.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE elements SET t0 = 0, jd = 2461264.51 WHERE t0 = 18");
        db.close();
        SolarEclipse e = calculator.getNextEvent(64.15, -21.94, utcDate(2026, 8, 1), null);
        // 23 × 60 + 48 = 1428 minutes on day 11, the day before the elements' date; the partial
        // begin, 22:47, falls on day 11 as well.
        assertEquals(23 * 60 + 48, minutes(e.getMaximumEclipse(), 11), 2);
        assertEquals(22 * 60 + 47, minutes(e.getPartialBegin(), 11), 2);
    }
}
