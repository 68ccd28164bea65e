/*
 * Represents an axis-aligned box in degrees by its TopLeft and BottomRight corners, with the
 * containment tests expecting TopLeft to hold the smaller longitude and larger latitude. Every
 * edge test is inclusive. QuadTreeNode uses it for node bounds and for point, box and overlap
 * checks.
 */
package com.welbelia.geo2timezone.quadtree;

public class GeoRect {
    GeoPoint TopLeft;
    GeoPoint BottomRight;

    /**
     * True only after the no-argument constructor, which leaves both corners null, and Height and
     * Width then return 0.
     */
    final boolean IsEmpty;

    public GeoRect() {
        IsEmpty = true;
    }

    boolean Contains(double longitude, double latitude) {
        // Both edges count as inside, so the box (0,10)-(10,0) contains the point (10,0).
        if (longitude >= this.TopLeft.Longitude && longitude <= this.BottomRight.Longitude && latitude >= this.BottomRight.Latitude && latitude <= this.TopLeft.Latitude)
            return true;
        else
            return false;
    }

    boolean Contains(GeoRect rect) {
        // For axis-aligned boxes, checking the two corners is enough, since every other point lies
        // between them.
        return this.Contains(rect.TopLeft) && this.Contains(rect.BottomRight);
    }

    GeoRect(GeoPoint topLeft, GeoPoint bottomRight) {
        this.TopLeft = topLeft;
        this.BottomRight = bottomRight;
        IsEmpty = false;
    }

    //  Returns whether a certain point is
    //  located inside the rectangle or not.
    boolean Contains(GeoPoint point) {
        if (point.Longitude >= this.TopLeft.Longitude && point.Longitude <= this.BottomRight.Longitude && point.Latitude >= this.BottomRight.Latitude && point.Latitude <= this.TopLeft.Latitude)
            return true;
        else
            return false;
    }

    //  Returns height of the rectangular.
    double Height() {
        if (this.IsEmpty) {
            return 0.0;
        }
        // abs keeps the height positive even if the corners are given in the other latitude order.
        return Math.abs(this.TopLeft.Latitude - this.BottomRight.Latitude);
    }

    //  Returns whether this rectangle intersects with "rect" or not.
    boolean IntersectsWith(GeoRect rect) {
        // Boxes that only share an edge count as intersecting.
        return rect.TopLeft.Longitude <= this.BottomRight.Longitude && this.TopLeft.Longitude <= rect.BottomRight.Longitude
                && rect.BottomRight.Latitude <= this.TopLeft.Latitude && this.BottomRight.Latitude <= rect.TopLeft.Latitude;
    }

    //  Returns the width of this rectangle.
    double Width() {
        if (this.IsEmpty) {
            return 0.0;
        }
        return Math.abs(this.BottomRight.Longitude - this.TopLeft.Longitude);
    }
}
