/*
 * Checks CelestialCalculator's next aphelion and perihelion against reference dates and distances,
 * after loading the Earth series through a plain Robolectric Application. The returned distances
 * are in kilometres and are divided by AU for comparison in astronomical units.
 */
package com.welbelia.lunasolcallibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

// Earth's distance from the VSOP87B.ear asset
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AphelionPerihelionTest {
    /**
     * Kilometres per astronomical unit; dividing a returned distance by this gives AU.
     */
    private static final double AU = 149597870.691;

    // after 2026-01-10 (full VSOP87B): aphelion 2026-07-06 17:31 TT, 1.016644 AU; perihelion 2027-01-03 02:33 TT, 0.983334 AU
    @Test
    public void nextAphelionAndPerihelion() {
        CelestialCalculator calculator = new CelestialCalculator();
        // Loads the Earth series before both searches, which the test relies on.
        calculator.loadEarthPath(RuntimeEnvironment.getApplication());

        Aphelion aphelion = calculator.calcNextAphelion(2026);
        assertEquals(2026, aphelion.dateTime.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, aphelion.dateTime.get(Calendar.MONTH));
        assertEquals(6, aphelion.dateTime.get(Calendar.DAY_OF_MONTH));
        // A tolerance of 0.000005 AU is about 748 km (149597870.691 × 5e-6).
        assertEquals(1.016644, aphelion.distance / AU, 0.000005);

        Perihelion perihelion = calculator.calcNextPerihelion(2027);
        assertEquals(2027, perihelion.dateTime.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, perihelion.dateTime.get(Calendar.MONTH));
        assertEquals(3, perihelion.dateTime.get(Calendar.DAY_OF_MONTH));
        assertEquals(0.983334, perihelion.distance / AU, 0.000005);
    }
}
