/*
 * Builds a quad-tree node over items that carry a bounding box and finds the items covering a
 * point or overlapping a box. Read fills a node from a binary stream with its bounds, a list of
 * child offsets and its items. FileQuery then walks downward, reading only the child whose quarter
 * holds the point. Query, Count and the subtree helpers instead walk the in-memory child list
 * m_nodes. T is cast to IHasRect throughout, so it must implement that type.
 */
package com.welbelia.geo2timezone.quadtree;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

class QuadTreeNode<T> {
    private GeoRect Bounds;
    /**
     * Items stored directly at this node, filled by Read.
     */
    private final ArrayList<T> m_contents;
    /**
     * CreateSubNodes adds to this list and Read never touches it, so nodes loaded from a stream
     * have no in-memory children.
     */
    private final ArrayList<QuadTreeNode<T>> m_nodes;
    /**
     * Makes a fresh T for each item Read loads; when null, no items are created.
     */
    private final IFactory<T> m_Tfactory;
    /**
     * Stream offsets of the children, indexed in the same order as the quarters FileQuery builds,
     * so index i belongs to quarter i.
     */
    private final ArrayList<Long> m_nodes_offsets;

    /**
     * Collects the items whose boxes overlap rect, from this node and recursively from the
     * children in m_nodes.
     */
    public ArrayList<T> Query(GeoRect rect) {
        ArrayList<T> result = new ArrayList<>();
        for (T t : this.Contents()) {
            if (rect.IntersectsWith(((IHasRect) t).Rectangle())) {
                result.add(t);
            }
        }
        for (QuadTreeNode<T> node : this.m_nodes) {
            // IsEmpty is also true for a child with no children of its own, so such a child and
            // its items are passed over.
            if (node.IsEmpty())
                continue;
            // When one child holds the whole of rect, only that child is searched and the
            // remaining children are not looked at.
            if (node.Bounds.Contains(rect)) {
                result.addAll(node.Query(rect));
                break;
            } else if (rect.Contains(node.Bounds)) {
                result.addAll(node.SubTreeContents());
                continue;
            } else if (node.Bounds.IntersectsWith(rect)) {
                result.addAll(node.Query(rect));
            }
        }
        return result;
    }

    //  Reads the node stored at the given offset
    //  from the start of the stream.
    void Read(DataInputStream pdis, long offset) throws IOException {
        // reset returns to the stream's mark, so the caller must have marked the stream at the
        // start of the data, and offsets count from there.
        pdis.reset();
        pdis.skipBytes((int) offset);
        this.Read(pdis);
    }

    /**
     * The layout is all little-endian uint32: left, bottom, right and top in packed units, the
     * child count, that many child offsets, the item count, then each item as its Load reads it.
     * An IOException is printed and swallowed, which can leave the node partly filled.
     */
    public void Read(DataInputStream stream) {
        try {
            double left = Converter.Pu2Geox(QtStreamReader.ReadUInt32(stream));
            double bottom = Converter.Pu2Geoy(QtStreamReader.ReadUInt32(stream));
            double right = Converter.Pu2Geox(QtStreamReader.ReadUInt32(stream));
            double top = Converter.Pu2Geoy(QtStreamReader.ReadUInt32(stream));
            // The first corner read becomes TopLeft and the second becomes BottomRight.
            GeoPoint b = new GeoPoint(left, bottom);
            GeoPoint t = new GeoPoint(right, top);
            this.Bounds = new GeoRect(b, t);
            long subNodeCount = QtStreamReader.ReadUInt32(stream);
            for (long i = 0; i < subNodeCount; i++) {
                // Offsets and items are appended without clearing, so reading the same node twice
                // doubles both lists.
                this.SubNodesOffsets().add(QtStreamReader.ReadUInt32(stream));
            }
            long itemCount = QtStreamReader.ReadUInt32(stream);
            for (long j = 0; j < itemCount; j++) {
                if (m_Tfactory != null) {
                    T inst = m_Tfactory.newObject();
                    ((IHasRect) inst).Load(stream);
                    this.Contents().add(inst);
                }
            }
        } catch (IOException pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Returns the items whose boxes contain point, descending into at most one child: the first
     * non-empty child whose bounds hold the point.
     */
    public ArrayList<T> Query(GeoPoint point) {
        ArrayList<T> result = new ArrayList<T>();
        for (T t : this.Contents()) {
            if (((IHasRect) t).Rectangle().Contains(point)) {
                result.add(t);
            }
        }
        for (QuadTreeNode<T> node : this.m_nodes) {
            if (node.IsEmpty()) {
                continue;
            }

            if (node.Bounds.Contains(point)) {
                result.addAll(node.Query(point));
                break;
            }
        }
        return result;
    }

    public QuadTreeNode(GeoRect rect, IFactory<T> factory) {
        m_contents = new ArrayList<T>();
        // The capacity of four matches the number of quarters a node is split into.
        m_nodes = new ArrayList<QuadTreeNode<T>>(4);
        m_nodes_offsets = new ArrayList<Long>(4);

        this.Bounds = rect;
        this.m_Tfactory = factory;
    }

    //  Divides the node into four child nodes.
    private void CreateSubNodes() {
        //  nodes with an area of 10 or less are not divided any further
        if ((this.Bounds.Height() * this.Bounds.Width()) <= 10.0) {
            return;
        }

        // Example: a 40 by 20 degree node (area 800) splits into four 20 by 10 quarters, while a 4
        // by 2 node (area 8) is left whole.
        double w = this.Bounds.Width() / 2.0;
        double h = this.Bounds.Height() / 2.0;

        // Quarters are added as the one at TopLeft, the one h lower in latitude, the one w further
        // in longitude, then the one at BottomRight, which is the order FileQuery uses to match
        // offsets.
        this.m_nodes.add(new QuadTreeNode<T>(new GeoRect(this.Bounds.TopLeft, new GeoPoint(this.Bounds.TopLeft.Longitude + w, this.Bounds.TopLeft.Latitude - h)), this.m_Tfactory));
        this.m_nodes.add(new QuadTreeNode<T>(new GeoRect(new GeoPoint(this.Bounds.TopLeft.Longitude, this.Bounds.TopLeft.Latitude - h), new GeoPoint(this.Bounds.TopLeft.Longitude + w, this.Bounds.BottomRight.Latitude)), this.m_Tfactory));
        this.m_nodes.add(new QuadTreeNode<T>(new GeoRect(new GeoPoint(this.Bounds.TopLeft.Longitude + w, this.Bounds.TopLeft.Latitude), new GeoPoint(this.Bounds.BottomRight.Longitude, this.Bounds.TopLeft.Latitude - h)), this.m_Tfactory));
        this.m_nodes.add(new QuadTreeNode<T>(new GeoRect(new GeoPoint(this.Bounds.TopLeft.Longitude + w, this.Bounds.TopLeft.Latitude - h), this.Bounds.BottomRight), this.m_Tfactory));
    }

    private ArrayList<Long> SubNodesOffsets() {
        return this.m_nodes_offsets;
    }

    //  Gets the list of objects associated with this node.
    ArrayList<T> Contents() {
        return this.m_contents;
    }

    /**
     * Counts items, not nodes, over this node and every node reached through m_nodes.
     */
    public int Count() {
        int n = 0;
        for (QuadTreeNode<T> node : m_nodes) {
            n = n + node.Count();
        }
        return n + this.Contents().size();
    }

    /**
     * Gathers the matching items at this node, then reads from the stream the one child whose
     * quarter holds the point and searches it the same way, so only one root-to-leaf path is ever
     * loaded.
     */
    public ArrayList<T> FileQuery(DataInputStream pdis, double longitude, double latitude) throws IOException {
        ArrayList<T> result = new ArrayList<>();
        for (T t : this.Contents()) {
            if (((IHasRect) t).Rectangle().Contains(longitude, latitude)) {
                result.add(t);
            }
        }
        double w = this.Bounds.Width() / 2.0;
        double h = this.Bounds.Height() / 2.0;
        ArrayList<GeoRect> rects = new ArrayList<GeoRect>();
        // These quarters follow the CreateSubNodes order, because the child offset at the same
        // index is read for each one.
        rects.add(new GeoRect(this.Bounds.TopLeft, new GeoPoint(this.Bounds.TopLeft.Longitude + w, this.Bounds.TopLeft.Latitude - h)));
        rects.add(new GeoRect(new GeoPoint(this.Bounds.TopLeft.Longitude, this.Bounds.TopLeft.Latitude - h), new GeoPoint(this.Bounds.TopLeft.Longitude + w, this.Bounds.BottomRight.Latitude)));
        rects.add(new GeoRect(new GeoPoint(this.Bounds.TopLeft.Longitude + w, this.Bounds.TopLeft.Latitude), new GeoPoint(this.Bounds.BottomRight.Longitude, this.Bounds.TopLeft.Latitude - h)));
        rects.add(new GeoRect(new GeoPoint(this.Bounds.TopLeft.Longitude + w, this.Bounds.TopLeft.Latitude - h), this.Bounds.BottomRight));
        // A node without offsets is a leaf, and the descent stops there.
        if (this.SubNodesOffsets().size() > 0) {

            //  which sub-node contains (longitude, latitude)?
            int iRect = 0;
            for (GeoRect rect : rects) {
                // Only the first quarter holding the point is followed, so a point exactly on the
                // vertical midline goes to the first or second quarter, never the third or fourth.
                if (rect.Contains(longitude, latitude)) {
                    // The child starts with the computed quarter as its bounds, and Read then
                    // replaces them with the bounds stored at the offset.
                    QuadTreeNode<T> node = new QuadTreeNode<T>(rect, this.m_Tfactory);
                    node.Read(pdis, this.SubNodesOffsets().get(iRect));
                    result.addAll(node.FileQuery(pdis, longitude, latitude));
                    break;
                }
                iRect++;
            }
        }
        return result;
    }

    //  Gets the total number of nodes in this subtree,
    //  including this node.
    public int GetNodeCount() {
        int i = 1;
        for (QuadTreeNode<T> node : this.m_nodes) {
            i = i + node.GetNodeCount();
        }
        return i;
    }

    //  Determines whether this node has empty bounds
    //  or no sub-nodes.
    boolean IsEmpty() {
        // Because of the second test, a node with items but no children still counts as empty.
        return (this.Bounds.IsEmpty || (this.m_nodes.size() == 0));
    }

    //  Gets the array of rectangles which this node is
    //  divided into.
    public ArrayList<QuadTreeNode<T>> SubNodes() {
        return this.m_nodes;
    }

    //  Collects the contents of this node and all of its sub-nodes.
    ArrayList<T> SubTreeContents() {
        // Items from the children come before this node's own items in the returned list.
        ArrayList<T> t = new ArrayList<T>();
        for (QuadTreeNode<T> node : this.m_nodes) {
            t.addAll(node.SubTreeContents());
        }
        t.addAll(this.Contents());
        return t;
    }
}
