/*
 * Resolves a latitude and longitude to a time zone ID string using three asset files: a quadtree
 * index, a polygon file and an ID table. The public findTimeZone opens the streams. The private
 * overload queries the quadtree for candidates and fills the cached ID list on first use. When
 * several candidates exist it attaches their polygons, then returns the first candidate whose
 * polygon contains the point, otherwise the one with the nearest edge. The empty string is
 * returned when no candidate is found or a step fails.
 */
package com.welbelia.geo2timezone.timezonefinder;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.welbelia.geo2timezone.quadtree.BoundingBox;
import com.welbelia.geo2timezone.quadtree.Converter;
import com.welbelia.geo2timezone.quadtree.FileQuadTree;
import com.welbelia.geo2timezone.quadtree.GeoPoint;
import com.welbelia.geo2timezone.quadtree.GeoPolygon;
import com.welbelia.geo2timezone.quadtree.GeoRect;
import com.welbelia.geo2timezone.quadtree.GeoTzQT;
import com.welbelia.geo2timezone.quadtree.QtStreamReader;
import com.welbelia.geo2timezone.quadtree.TimeZoneShape;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TimeZoneFinder {
    private final static String TAG = "TimeZoneFinder";
    private AssetManager assetManager;

    /**
     * All three streams are opened anew on every call and closed in the finally block whatever the
     * outcome; any exception leaves the result as the empty string.
     */
    public String findTimeZone(double latitude, double longitude){
        InputStream qtIs = null;
        InputStream tzIs = null;
        InputStream tzIDIs = null;
        String ret = "";
        try {
            qtIs = assetManager.open("quadtree.bin");
            tzIs = assetManager.open("tz_polygons.bin");
            tzIDIs = assetManager.open("tzIDs.bin");
            ret = findTimeZone(qtIs, tzIs, tzIDIs,latitude, longitude);
        } catch (IOException e) {
            e.printStackTrace();
        } catch ( Exception e) {
            Log.e(TAG, "Failed to get time zone");
        } finally {
            try {
                if (qtIs != null) qtIs.close();
                if (tzIs != null) tzIs.close();
                if (tzIDIs != null) tzIDIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private String findTimeZone(InputStream qtIs, InputStream tzIs, InputStream tzIDIs, double latitude, double longitude ) {
        String ret = "";
        FileQuadTree<GeoTzQT> quadTree = new FileQuadTree<GeoTzQT>( new GeoRect(), new GeoTzQT());
        // The quadtree is queried with longitude first, matching the x/y order used by GeoPoint
        // below.
        ArrayList<GeoTzQT> candidates = quadTree.FileQuery(qtIs, longitude, latitude);
        int totalResults = candidates.size();
        if (totalResults > 0) {
            // The ID table is read only while the cache is empty, so it is loaded once per
            // instance; if reading fails the cache stays empty and is retried on the next call.
            if ( timeZoneIDs.size() == 0) {
                try {
                    DataInputStream tzIDBin = new DataInputStream(tzIDIs);
                    long noTzIds = QtStreamReader.ReadUInt32(tzIDBin);
                    for (long idx = 0; idx < noTzIds; idx++) {
                        // Each entry is a one-byte length followed by that many UTF-8 bytes, after
                        // a leading unsigned 32-bit entry count.
                        byte tzLen = tzIDBin.readByte();
                        byte[] idAsByteArray = new byte[tzLen];
                        tzIDBin.readFully(idAsByteArray);
                        timeZoneIDs.add(new String(idAsByteArray, "UTF-8"));
                    }
                    tzIDBin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            for (GeoTzQT result : candidates) {
                // An ID beyond the loaded table leaves TZID unassigned instead of throwing.
                if ( timeZoneIDs.size() > result.ID ) {
                    result.TZID = timeZoneIDs.get(result.ID);
                }
                // Polygons are only needed to separate several candidates; a single candidate is
                // returned directly without loading its shape.
                if ( totalResults > 1) {
                    // get the corresponding polygon...
                    TimeZoneShape tzShape = LoadTimeZoneShape(tzIs, result.ShapeID);
                    if (tzShape != null) {
                        result.Polygon = tzShape.Polygon.Points;
                    }
                }
            }
            // Check if a result matches better than others
            if (totalResults == 1) {
                ret = candidates.get(0).TZID;
            } else {
                ArrayList<Double> distances = new ArrayList<Double>();
                GeoPoint myPos = new GeoPoint( longitude, latitude);
                for (GeoTzQT item : candidates) {
                    // The first containing polygon wins. Otherwise every candidate adds one
                    // distance in order, so distance indices line up with candidate indices when
                    // no match is found.
                    if (IsInTimeZone(myPos, item)) {
                        ret = item.TZID;
                        break;
                    } else {
                        distances.add(distanceOfPointFromPoly(myPos, item.Polygon));
                    }
                }
                // We did not find an exact match, we look for the best fitting entry
                if (ret.equals("")) {
                    // The search starts at 180, so index 0 is kept if no distance is smaller. For
                    // example, distances [2.5, 0.7, 1.1] select index 1.
                    double minVal = 180;
                    int idx = 0;
                    int minIdxRet = 0;
                    for ( double distance : distances) {
                        if ( distance < minVal) {
                            minVal = distance;
                            minIdxRet = idx;
                        }
                        idx++;
                    }
                    ret = candidates.get(minIdxRet).TZID;
                }
            }
        }
        return ret;
    }

    /**
     * Cache of time zone ID strings indexed by candidate ID, kept for the lifetime of this
     * instance.
     */
    private ArrayList<String> timeZoneIDs = new ArrayList<String>();
    /**
     * @param ctx used to access the data files stored in the assets
     */
    public TimeZoneFinder(Context ctx) {
        assetManager = ctx.getAssets();
    }

    /**
     * Checks if a point is located in one of the polygons of the time zone
     * @param pointp The geographic position that is checked
     * @param tZone the time zone that is checked
     * @return true, if the point is located in the time zone polygons
     */
    private boolean IsInTimeZone(GeoPoint pointp, GeoTzQT tZone) {
        // Even-odd ray casting in the longitude/latitude plane. Each vertex is paired with the
        // previous one, starting with the last, so the ring closes. Polygons that are null or have
        // fewer than three points report false.
        boolean res = false;
        int polySides = 0;

        if ( tZone.Polygon != null) {
            polySides = tZone.Polygon.size();
            if (polySides >= 3 ) {
                double px = pointp.Longitude;
                double py = pointp.Latitude;
                GeoPoint j = tZone.Polygon.get(polySides - 1);
                for(GeoPoint i : tZone.Polygon) {
                    GeoPoint l = i;
                    GeoPoint h = j;
                    if ( i.Longitude > j.Longitude) {
                        l = j;
                        h = i;
                    }
                    // The half-open range (l, h] on longitude stops a vertex shared by two edges
                    // from being counted twice. Because h.Longitude - l.Longitude is positive
                    // here, the cross-multiplied test means the point lies below the edge. An odd
                    // number of crossings means inside.
                    if( ((l.Longitude < px) == (px <= h.Longitude))
                            &&  ( (py - l.Latitude)*(h.Longitude - l.Longitude) < (h.Latitude - l.Latitude)*(px - l.Longitude) ) )
                        res = !res;
                    j = i;

                }
            }
        }
        return res;
    }

    private TimeZoneShape LoadTimeZoneShape(InputStream tzib, int ShapeID) {
        TimeZoneShape ret = null;
        GeoPolygon retPoly = null;
        BoundingBox retBound = null;
        try {
            DataInputStream tzi = new DataInputStream(tzib);
            tzi.reset();

            // Layout: an unsigned 32-bit shape count, then one 32-bit byte offset per shape, then
            // the shape records at those offsets measured from the file start.
            long noOfTzShapes = QtStreamReader.ReadUInt32(tzi);
            if (ShapeID < noOfTzShapes) {
                tzi.skipBytes(ShapeID * 4);
                long shapeStartIdx = QtStreamReader.ReadUInt32(tzi);
                // skip to the shape start, accounting for the shape count and offset entry already read
                tzi.skipBytes((int) (shapeStartIdx - ((ShapeID * 4) + 8)));
                retBound = new BoundingBox();
                ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
                long noOfPoints = QtStreamReader.ReadUInt32(tzi);
                for (long pi = 0; pi < noOfPoints; pi++) {
                    long xp = QtStreamReader.ReadUInt32(tzi);
                    long yp = QtStreamReader.ReadUInt32(tzi);
                    // Coordinates are stored as unsigned 32-bit values and mapped to degrees by
                    // Converter.
                    double xgeo = Converter.Pu2Geox(xp);
                    double ygeo = Converter.Pu2Geoy(yp);
                    points.add(new GeoPoint(xgeo, ygeo));
                }
                // A shape with no points yields null, so that candidate keeps no polygon.
                if (points.size() > 0) {
                    retPoly = new GeoPolygon(points);
                    ret = new TimeZoneShape(ShapeID, retBound, retPoly);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch ( Exception ex) {
            Log.i("LSC", ex.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * Calculate the shortest distance between a point and a polygon consisting of several vertices
     * @param pointp The point that is to be compared to the polygon
     * @param polygonp The polygon that is to be compared to the point
     * @return The minimum distance between the point and one of the polygon edges
     */
    private double distanceOfPointFromPoly(GeoPoint pointp, ArrayList<GeoPoint> polygonp) {
        // The start value 10000 is replaced by any real edge distance; an empty polygon returns
        // 10000 unchanged.
        double retVal = 10000;
        for (int idx = 0; idx < polygonp.size(); idx++) {
            // For index 0 the previous vertex wraps to the last one, so the closing edge is also
            // measured.
            int idx2 = idx - 1;
            if (idx2 < 0)
                idx2 = polygonp.size() - 1;
            GeoPoint vertex2 = polygonp.get(idx);
            GeoPoint vertex1 = polygonp.get(idx2);
            double distAtIdx = distanceOfPointFromLine(pointp, vertex1, vertex2);
            if (distAtIdx < retVal) {
                retVal = distAtIdx;
            }
        }
        return retVal;
    }

    private double distanceOfPointFromLine(GeoPoint pointp, GeoPoint vertex1p, GeoPoint vertex2p) {
        double A = vertex2p.Longitude - vertex1p.Longitude;
        double B = vertex2p.Latitude - vertex1p.Latitude;
        double C = pointp.Longitude - vertex1p.Longitude;
        double D = pointp.Latitude - vertex1p.Latitude;

        double dot = C * A + D * B;
        double len_sq = A * A + B * B;
        // param is the point's projection onto the segment as a fraction of its length; it is
        // clamped to the nearer endpoint outside 0..1. Example: vertex1 (0,0), vertex2 (2,0),
        // point (1,1) give dot 2, len_sq 4, param 0.5, nearest (1,0), distance 1.
        double param = dot / len_sq;
        double xx, yy;

        if (param < 0) {
            xx = vertex1p.Longitude;
            yy = vertex1p.Latitude;
        } else if (param > 1) {
            xx = vertex2p.Longitude;
            yy = vertex2p.Latitude;
        } else {
            xx = vertex1p.Longitude + param * A;
            yy = vertex1p.Latitude + param * B;
        }
        // We dont consider the earth to be a ball, but flat - a better calculation needs to be done
        double dx = pointp.Longitude - xx;
        // The result is a planar distance in degrees, mixing longitude and latitude units without
        // scaling.
        double dy = pointp.Latitude - yy;
        return Math.sqrt(dx * dx + dy * dy);
    }

}
