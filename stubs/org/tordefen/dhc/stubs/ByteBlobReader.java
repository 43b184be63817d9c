/*
 * Stand-in for the host's blob reader: reads a ByteBlob as UTF-8 text, at once.
 */
package org.tordefen.dhc.stubs;

import java.nio.charset.StandardCharsets;

import org.tordefen.dhc.platform.blob.Blob;
import org.tordefen.dhc.platform.blob.BlobReader;

public class ByteBlobReader implements BlobReader {

    @Override
    public void readAsText(Blob blob, Handler<String> handler) {
        if (blob instanceof ByteBlob) {
            handler.onLoaded(new String(((ByteBlob) blob).bytes, StandardCharsets.UTF_8));
        } else {
            handler.onError("Not a readable blob: " + blob);
        }
    }
}
