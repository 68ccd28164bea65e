/*
 * Thin wrapper around one root QuadTreeNode that covers the given rectangle; rectangle queries,
 * point queries, element counts and node counts all delegate to that root.
 */
package com.welbelia.geo2timezone.quadtree;

import java.util.ArrayList;

class QuadTree<T> {
    final QuadTreeNode<T> m_root;

    public ArrayList<T> Query(GeoRect rect) {
        return this.m_root.Query(rect);
    }

    public ArrayList<T> Query(GeoPoint point) {
        return this.m_root.Query(point);
    }

    QuadTree(GeoRect rect, IFactory<T> factory) {
        m_root = new QuadTreeNode<T>(rect, factory);
    }

    public int Count() {
        return this.m_root.Count();
    }

    public int GetNodeCount() {
        return this.m_root.GetNodeCount();
    }
}
