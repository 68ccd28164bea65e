/*
 * Reads little-endian unsigned integers from a stream, filling a static scratch buffer that all
 * calls share.
 */
package com.welbelia.geo2timezone.quadtree;

import java.io.DataInputStream;
import java.io.IOException;

public class QtStreamReader {
    private final static byte[] uint32Buffer = new byte[4];
    private final static byte[] shortBuffer = new byte[2];

    public static int ReadShort(DataInputStream stream) throws IOException {
        byte[] buffer = shortBuffer;
        stream.readFully(buffer);
        // The least significant byte comes first, so bytes 0x34, 0x12 give 0x1234, and the result
        // always lies in 0..65535.
        return (int) ((buffer[0] & 0xFFL) | ((buffer[1] & 0xFFL) << 8));
    }

    public static long ReadUInt32(DataInputStream stream) throws IOException {
        byte[] buffer = uint32Buffer;
        stream.readFully(buffer);
        // The result is a long so that values up to 4294967295 stay positive, and masking each
        // byte with 0xFFL stops sign extension.
        return (buffer[0] & 0xFFL) | ((buffer[1] & 0xFFL) << 8) | ((buffer[2] & 0xFFL) << 16) | ((buffer[3] & 0xFFL) << 24);
    }
}
