/*
 * Turns the callback-based text read of a blob into a promise, which settles once the reader
 * reports either the loaded text or an error.
 */
package org.tordefen.dhc.utils;

import org.tordefen.dhc.async.Deferred;
import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.impl.DeferredImpl;
import org.tordefen.dhc.platform.blob.Blob;
import org.tordefen.dhc.platform.blob.BlobReader;

public class BlobUtils {

    public static Promise<String> read(BlobReader reader, Blob blob) {
        final Deferred<String> deferred = new DeferredImpl<>();
        reader.readAsText(blob, new BlobReader.Handler<String>() {
            @Override
            public void onLoaded(String text) {
                deferred.resolve(text);
            }

            @Override
            public void onError(Object errorMsg) {
                // The error object is reduced to its toString text inside a RuntimeException, so
                // the rejection always carries an exception.
                deferred.reject(new RuntimeException(errorMsg.toString()));
            }
        });
        return deferred.promise();
    }
}
