package com.welbelia.geo2timezone;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welbelia.geo2timezone.timezonefinder.TimeZoneFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// the library needs only a Context: a plain Application, not the app's start-up
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeZoneFinderTest {
    private final TimeZoneFinder finder = new TimeZoneFinder(RuntimeEnvironment.getApplication());

    @Test
    public void findsZoneOfPlace() {
        // Latitude comes first, then longitude.
        assertEquals("Europe/Berlin", finder.findTimeZone(52.52, 13.405));
    }

    // both points lie in the boxes of Europe/Berlin and Europe/Warsaw; the Oder is at 14.58 E there
    @Test
    public void overlappingBoxesAreDecidedByPolygon() {
        assertEquals("Europe/Berlin", finder.findTimeZone(52.3, 14.45));
        assertEquals("Europe/Warsaw", finder.findTimeZone(52.3, 14.75));
    }

    @Test
    public void openSeaGivesEmptyZone() {
        // A point inside no zone gives an empty string, not null.
        assertEquals("", finder.findTimeZone(0.0, -30.0));
    }
}
