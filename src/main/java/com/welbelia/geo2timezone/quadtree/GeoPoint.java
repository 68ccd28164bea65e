/*
 * Holds a mutable longitude/latitude pair that compares by exact value and serves as the corner
 * type of GeoRect.
 */
package com.welbelia.geo2timezone.quadtree;

import java.util.Locale;

public class GeoPoint {
    public double Longitude;
    public double Latitude;

    public GeoPoint() {

    }

    public GeoPoint(double longitude, double latitude) {
        Longitude = longitude;
        Latitude = latitude;
    }

    @Override
    public String toString() {
        // Formatting follows the default locale, so the decimal separator can differ between
        // systems.
        return String.format(Locale.getDefault(), "( %f, %f )", Longitude, Latitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof GeoPoint))
            return false;
        GeoPoint gp = (GeoPoint) obj;
        // The doubles are compared with ==, so NaN coordinates never match and 0.0 equals -0.0.
        return ((gp.Longitude == Longitude) && (gp.Latitude == Latitude));
    }
}
