/*
 * Answers point queries against a quad tree stored in a binary stream: the root first reads its
 * own data, then the query continues reading from that same stream.
 */
package com.welbelia.geo2timezone.quadtree;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileQuadTree<T> extends QuadTree<T> {
    public FileQuadTree(GeoRect rect, IFactory<T> factory) {
        super(rect, factory);
    }

    public ArrayList<T> FileQuery(InputStream stream, double longitude, double latitude) {
        ArrayList<T> result = new ArrayList<T>();
        DataInputStream pdis = new DataInputStream(stream);
        this.m_root.Read(pdis);
        try {
            // If an IOException occurs, the stack trace is printed, an empty list is returned and
            // the stream is left open.
            result = this.m_root.FileQuery(pdis, longitude, latitude);
            pdis.close();
        } catch (IOException pe) {
            pe.printStackTrace();
        }
        return result;
    }
}
