/*
 * Time zone record held in the quad tree, with an ID, zone name, shape ID, polygon and bounding
 * rectangle. It is its own factory, so the tree can create blank instances and then fill them with
 * Load from a binary stream.
 */
package com.welbelia.geo2timezone.quadtree;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GeoTzQT implements IFactory<GeoTzQT>, IHasRect {
    private GeoRect BBox;
    public int ID;
    public String TZID;
    public int ShapeID;
    public ArrayList<GeoPoint> Polygon;

    public GeoTzQT() {

    }

    public GeoTzQT(int id, String tzID, GeoRect bbox, int shapeID, ArrayList<GeoPoint> polygon) {
        ID = id;
        TZID = tzID;
        BBox = bbox;
        ShapeID = shapeID;
        Polygon = polygon;
    }

    /**
     * Reads the fields in a fixed order: a short ID, four unsigned 32-bit coordinates (x and y of
     * the begin corner, then of the end corner) converted to degrees, and a short shape ID. TZID
     * and Polygon are not read here.
     */
    public void Load(DataInputStream pdis) {
        try {
            ID = QtStreamReader.ReadShort(pdis);
            double xb = Converter.Pu2Geox(QtStreamReader.ReadUInt32(pdis));
            double yb = Converter.Pu2Geoy(QtStreamReader.ReadUInt32(pdis));
            double xe = Converter.Pu2Geox(QtStreamReader.ReadUInt32(pdis));
            double ye = Converter.Pu2Geoy(QtStreamReader.ReadUInt32(pdis));
            GeoPoint b = new GeoPoint(xb, yb);
            GeoPoint e = new GeoPoint(xe, ye);
            BBox = new GeoRect(b, e);
            ShapeID = QtStreamReader.ReadShort(pdis);
        } catch (IOException pe) {
            pe.printStackTrace();
        }
    }

    public GeoTzQT newObject() {
        return new GeoTzQT();
    }

    public GeoRect Rectangle() {
        return BBox;
    }
}
