/*
 * Mutable longitude and latitude bounds, public fields, no ordering checks.
 */
package com.welbelia.geo2timezone.quadtree;

public class BoundingBox {
    public double MinLongitude;
    public double MaxLongitude;
    public double MinLatitude;
    public double MaxLatitude;
}
