/*
 * Labels where a response came from: remote, local or unknown.
 */
package org.tordefen.dhc.net.http.cache;

public enum CacheType {
    Remote, Local, Unknown
}
