/*
 * Project entity contract that adds a nullable Boolean collapsed flag to the common EntityTo
 * properties.
 */
package org.tordefen.dhc.model;

public interface ProjectTo extends EntityTo {
    Boolean getCollapsed();

    void setCollapsed(Boolean collapsed);
}
