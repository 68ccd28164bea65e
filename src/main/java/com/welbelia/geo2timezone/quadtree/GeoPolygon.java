/*
 * Ordered list of GeoPoint vertices; the public constructor keeps the caller's list rather than
 * copying it.
 */
package com.welbelia.geo2timezone.quadtree;

import java.util.ArrayList;

public class GeoPolygon {
    public final ArrayList<GeoPoint> Points;

    GeoPolygon() {
        Points = new ArrayList<>();
    }

    public GeoPolygon(ArrayList<GeoPoint> points) {
        Points = points;
    }
}
