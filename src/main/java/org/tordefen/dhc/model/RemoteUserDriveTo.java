/*
 * Remote drive entity contract that adds a provider string to the common EntityTo properties.
 */
package org.tordefen.dhc.model;

public interface RemoteUserDriveTo extends EntityTo {
    String getProvider();

    void setProvider(String provider);
}
