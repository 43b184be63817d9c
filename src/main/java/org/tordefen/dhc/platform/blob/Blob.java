package org.tordefen.dhc.platform.blob;

/**
 * Binary content held by the host; its bytes are read through a BlobReader.
 */
public interface Blob {
    /**
     * Size in bytes.
     */
    int size();
}
