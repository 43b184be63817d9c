/*
 * Stand-in for the host's blobs: the content held as bytes in memory.
 */
package org.tordefen.dhc.stubs;

import java.nio.charset.StandardCharsets;

import org.tordefen.dhc.platform.blob.Blob;

public class ByteBlob implements Blob {

    final byte[] bytes;

    public ByteBlob(byte[] bytes) {
        this.bytes = bytes;
    }

    public ByteBlob(String text) {
        this(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public int size() {
        return bytes.length;
    }
}
