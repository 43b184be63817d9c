/*
 * Marks how a tree node's entity changed; None is the only value that
 * EntityTreeNode.setUpdateTypeIfNone overwrites.
 */
package org.tordefen.dhc.model;

public enum UpdateType {
    Update,
    Create,
    Import,
    Delete,
    None
}
