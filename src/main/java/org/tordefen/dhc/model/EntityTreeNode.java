/*
 * Mutable tree of entities, each node tagged with an UpdateType. Callers build a tree with
 * addChild, then query it with lookups by child name or id and with depth-first helpers. Those
 * helpers flatten the tree to a list, visit every node, or find the first node whose entity
 * matches a given entity under a caller-supplied matcher. Equality and hash code cover the whole
 * subtree.
 */
package org.tordefen.dhc.model;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.model.impl.EntityToImpl;
import org.tordefen.dhc.utils.BiFunction;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;
import org.tordefen.dhc.utils.Maybe;
import org.tordefen.dhc.utils.Sequence;

public class EntityTreeNode {
    public final EntityTo entity;
    /**
     * Public and mutable, so callers may change children directly as well as through addChild.
     */
    public final List<EntityTreeNode> children = new ArrayList<>();
    /**
     * Stays null when the constructor without an update type is used.
     */
    public UpdateType updateType;

    private EntityTreeNode() {
        this.entity = new EntityToImpl();
    }

    public EntityTreeNode(EntityTo entity) {
        this.entity = entity;
    }

    public EntityTreeNode(EntityTo entity, UpdateType updateType) {
        this(entity);
        this.updateType = updateType;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public EntityTreeNode setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
        return this;
    }

    public EntityTreeNode addChild(EntityTreeNode child) {
        this.children.add(child);
        return this;
    }

    /**
     * Only replaces None; a null update type stays null. Example: a node holding None becomes
     * Create after setUpdateTypeIfNone(Create), while a node holding Update keeps Update.
     */
    public EntityTreeNode setUpdateTypeIfNone(UpdateType updateType) {
        if (this.updateType == UpdateType.None) {
            this.updateType = updateType;
        }
        return this;
    }

    @Override
    public String toString() {
        return "ProjectTreeNode{" +
                "entity=" + entity +
                ", children=" + children +
                ", updateType=" + updateType +
                '}';
    }

    /**
     * Searches direct children only and returns the first whose name equals entityName; it throws
     * rather than returning null when nothing matches. A null entityName throws
     * NullPointerException.
     */
    public EntityTreeNode getChildByName(String entityName) {
        for (EntityTreeNode child : children) {
            if (entityName.equals(child.entity.getName())) {
                return child;
            }
        }
        throw new IllegalArgumentException("Child named '" + entityName + "' not found.");
    }

    /**
     * Same contract as getChildByName, matching on entity id instead.
     */
    public EntityTreeNode getChildById(String id) {
        for (EntityTreeNode child : children) {
            if (id.equals(child.entity.getId())) {
                return child;
            }
        }
        throw new IllegalArgumentException("Child with id '" + id + "' not found.");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntityTreeNode that = (EntityTreeNode) o;

        // children.equals compares the child lists element by element, so this recurses through
        // the whole subtree and is sensitive to child order.
        return entity.equals(that.entity)
                && children.equals(that.children)
                && updateType == that.updateType;

    }

    @Override
    public int hashCode() {
        int result = entity.hashCode();
        result = 31 * result + children.hashCode();
        result = 31 * result + (updateType != null ? updateType.hashCode() : 0);
        return result;
    }

    /**
     * The node's own entity always comes first, followed by each child's flattened list as
     * Sequence.flatMap yields them, so the result covers every entity in the subtree.
     */
    public List<EntityTo> flattenEntitiesRecursively() {
        List<EntityTo> entities = new ArrayList<>();
        entities.add(entity);
        entities.addAll(
                Sequence.of(children)
                        .flatMap(new Function<EntityTreeNode, Iterable<EntityTo>>() {
                            @Override
                            public Iterable<EntityTo> apply(EntityTreeNode entityTreeNode) {
                                return entityTreeNode.flattenEntitiesRecursively();
                            }
                        })
                        .toList()
        );
        return entities;
    }

    /**
     * Calls the visitor on this node before recursing into its children, depth first.
     */
    public void walk(final FunctionalUtils.Consumer<EntityTreeNode> visitor) {
        visitor.consume(this);
        Sequence.of(children).each(new FunctionalUtils.Consumer<EntityTreeNode>() {
            @Override
            public void consume(EntityTreeNode child) {
                child.walk(visitor);
            }
        });
    }

    /**
     * Depth-first, parent before children, and stops at the first match. Children are tried in
     * list order: with root A having children B (child C) and D, where C and D both match, C is
     * returned. The matcher receives this node's entity first and the searched entity second.
     */
    public Maybe<EntityTreeNode> searchRecursively(EntityTo another, BiFunction<EntityTo, EntityTo, Boolean> matcher) {
        if (matcher.apply(this.entity, another)) {
            return Maybe.of(this);
        } else {
            if (children.isEmpty()) {
                return Maybe.empty();
            } else {
                for (EntityTreeNode child : this.children) {
                    Maybe<EntityTreeNode> match = child.searchRecursively(another, matcher);
                    if (match.isPresent()) {
                        return match;
                    }
                }
                return Maybe.empty();
            }
        }
    }

    /**
     * Direct children only; grandchildren are not included.
     */
    public List<EntityTo> getChildrenEntities() {
        return Sequence.of(children).map(new Function<EntityTreeNode, EntityTo>() {
            @Override
            public EntityTo apply(EntityTreeNode input) {
                return input.entity;
            }
        }).toList();
    }
}
