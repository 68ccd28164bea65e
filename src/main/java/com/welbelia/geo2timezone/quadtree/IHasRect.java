/*
 * Element with a bounding rectangle that can load itself from a stream.
 */
package com.welbelia.geo2timezone.quadtree;

import java.io.DataInputStream;

interface IHasRect {
    GeoRect Rectangle();

    void Load(DataInputStream pdis);
}
