/*
 * Service entity contract that adds a nullable Boolean collapsed flag to the common EntityTo
 * properties.
 */
package org.tordefen.dhc.model;

public interface ServiceTo extends EntityTo {
    Boolean getCollapsed();

    void setCollapsed(Boolean collapsed);
}
