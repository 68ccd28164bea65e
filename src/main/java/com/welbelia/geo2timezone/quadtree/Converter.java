/*
 * Converts degrees to and from packed integer units, mapping a 360-degree span onto 2^31 units,
 * which QuadTreeNode uses to decode stored corners.
 */
package com.welbelia.geo2timezone.quadtree;

public class Converter {
    private final static long G_QTREE_MAXDEPTH = 14;

    private final static double G_QUADBLOCKS = 16384.0;
    private final static double G_PUPERQB = 131072.0;

    public static long Geo2Pux(double degrees) {
        // Example: longitude 0 gives 0.5 × 2^31 = 1073741824 units, and Pu2Geox turns that back
        // into 0.
        return (int)(((degrees + 180.0) / 360.0) * (G_PUPERQB * G_QUADBLOCKS));
    }

    public static long Geo2Puy(double degrees) {
        // Latitude is shifted by 90 but still scaled over 360, so latitude 0 maps to 536870912 (a
        // quarter of 2^31) and Pu2Geoy returns 0 for it.
        return (int)(((degrees + 90.0) / 360.0) * (G_PUPERQB * G_QUADBLOCKS));
    }

    public static double Pu2Geox(long units) {
        return (360.0 * (units / (G_PUPERQB * G_QUADBLOCKS)) - 180.0);
    }

    public static double Pu2Geoy(long units) {
        return (360.0 * (units / (G_PUPERQB * G_QUADBLOCKS)) - 90.0);
    }
}
