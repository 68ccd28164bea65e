/*
 * Tests GeoRect.IntersectsWith on a wide and a tall rectangle that cross without holding each
 * other's corners, and on a wide rectangle and one lying wholly beyond it along the first
 * coordinate.
 */
package com.welbelia.geo2timezone.quadtree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoRectTest {

    // a cross: neither rectangle holds a corner of the other
    @Test
    public void crossingRectanglesIntersectApartOnesDoNot() {
        GeoRect wide = new GeoRect(new GeoPoint(-10, 1), new GeoPoint(10, -1));
        GeoRect tall = new GeoRect(new GeoPoint(-1, 10), new GeoPoint(1, -10));
        assertTrue(wide.IntersectsWith(tall));
        assertFalse(wide.IntersectsWith(new GeoRect(new GeoPoint(11, 1), new GeoPoint(12, -1))));
    }
}
