/*
 * Pairs a time zone's short ID and TZID string with its shape list, all set by the three-argument
 * constructor.
 */
package com.welbelia.geo2timezone.timezonefinder;

import com.welbelia.geo2timezone.quadtree.TimeZoneShape;

import java.util.ArrayList;

class GeoTimeZone {
    private String TZID;
    private short ID;
    private ArrayList<TimeZoneShape> Shapes;

    /**
     * Leaves every field null or zero.
     */
    public GeoTimeZone() {

    }

    public GeoTimeZone(short pId, String pTzId, ArrayList<TimeZoneShape> pShapes) {
        ID = pId;
        TZID = pTzId;
        Shapes = pShapes;
    }
}
