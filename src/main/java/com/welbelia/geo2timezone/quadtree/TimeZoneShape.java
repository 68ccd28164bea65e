/*
 * Time zone shape with an ID, bounding box and polygon; the one-argument constructor starts with a
 * zeroed box and an empty polygon.
 */
package com.welbelia.geo2timezone.quadtree;

public class TimeZoneShape {
    private int ID;
    private BoundingBox BBox;
    public GeoPolygon Polygon;

    public TimeZoneShape(int id) {
        ID = id;
        BBox = new BoundingBox();
        Polygon = new GeoPolygon();
    }

    public TimeZoneShape(int id, BoundingBox bbox, GeoPolygon polygon) {
        ID = id;
        BBox = bbox;
        Polygon = polygon;
    }
}
