/*
 * Declares key-value storage operations that each return a Promise result, plus a synchronous
 * isAvailable check that reports no Promise.
 */
package org.tordefen.dhc.platform.storage;

import java.util.List;

import org.tordefen.dhc.async.Promise;

public interface KeyValueStorageApi {
    boolean isAvailable();

    <T> Promise<T> getItem(String key, Class<T> clazz);

    Promise<Void> removeItem(String key);

    <T> Promise<Void> setItem(String key, T value);

    Promise<Void> clear();

    Promise<List<String>> list();
}
