/*
 * Chooses between generating new ids for imported entities and keeping the ids they arrived with.
 */
package org.tordefen.dhc.model;

public enum ImportIdPolicy {
    CREATE_NEW_IDS,
    KEEP_IMPORTED_IDS
}
