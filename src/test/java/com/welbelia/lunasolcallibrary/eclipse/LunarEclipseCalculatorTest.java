/*
 * Checks LunarEclipseCalculator.getNextEvent for a place: which later eclipse is picked, its type
 * and its phase times in UTC. It borrows utcDate and minutes from the solar test, and init runs
 * before each test.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import static com.welbelia.lunasolcallibrary.eclipse.SolarEclipseCalculatorTest.minutes;
import static com.welbelia.lunasolcallibrary.eclipse.SolarEclipseCalculatorTest.utcDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LunarEclipseCalculatorTest {
    private final LunarEclipseCalculator calculator = new LunarEclipseCalculator(RuntimeEnvironment.getApplication());

    @Before
    public void init() {
        calculator.init();
    }

    @Test
    public void nextEclipseInBerlinIsPartial() {
        // utcDate takes a 1-based month, so 6 means June, while Calendar.MONTH is 0-based.
        LunarEclipse e = calculator.getNextEvent(52.52, 13.405, utcDate(2026, 6, 1), null);
        assertEquals(LunarEclipse.Type.PARTIAL, e.getType());
        assertEquals(Calendar.AUGUST, e.getMid().get(Calendar.MONTH));
        // 2 × 60 + 34 = 154 minutes after midnight, and minutes first asserts the day of month is
        // 28.
        assertEquals(2 * 60 + 34, minutes(e.getPartialBegin(), 28), 2);
        assertEquals(4 * 60 + 12, minutes(e.getMid(), 28), 2);
        // A partial eclipse has no total phase, so its begin is null.
        assertNull(e.getTotalBegin());
    }

    // the total eclipse of 2026-03-03 happens below Berlin's horizon, high in Sydney's sky
    @Test
    public void eclipseBelowHorizonIsSkipped() {
        LunarEclipse berlin = calculator.getNextEvent(52.52, 13.405, utcDate(2026, 1, 1), null);
        assertEquals(Calendar.AUGUST, berlin.getMid().get(Calendar.MONTH));
        LunarEclipse sydney = calculator.getNextEvent(-33.87, 151.21, utcDate(2026, 1, 1), null);
        assertEquals(LunarEclipse.Type.TOTAL, sydney.getType());
        // 11 × 60 + 5 = 665 minutes into day 3.
        assertEquals(11 * 60 + 5, minutes(sydney.getTotalBegin(), 3), 2);
    }
}
