/*
 * Stand-in for the host's repository storage: the imported entities held in memory, in the order
 * given. An entity's children are those whose parent has its id; the roots have no parent.
 */
package org.tordefen.dhc.stubs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.utils.Objects;

public class InMemoryRepositoryDao implements RepositoryDao {

    private final List<EntityTo> entities;

    public InMemoryRepositoryDao(Collection<EntityTo> entities) {
        this.entities = new ArrayList<EntityTo>(entities);
    }

    @Override
    public Promise<EntityTo> read(String id) {
        for (EntityTo entity : entities) {
            if (Objects.equals(id, entity.getId())) {
                return Promises.when(entity);
            }
        }
        return Promises.when((EntityTo) null);
    }

    /**
     * The entity with that name nearest below match: its children first, then theirs, and so on;
     * from the roots when match is null.
     */
    @Override
    public Promise<EntityTo> find(String name, EntityTo match) {
        List<EntityTo> level = children(match);
        while (!level.isEmpty()) {
            List<EntityTo> next = new ArrayList<EntityTo>();
            for (EntityTo entity : level) {
                if (Objects.equals(name, entity.getName())) {
                    return Promises.when(entity);
                }
                next.addAll(children(entity));
            }
            level = next;
        }
        return Promises.when((EntityTo) null);
    }

    /**
     * The children of example (the roots when null) of that type (any type when null).
     */
    @Override
    public Promise<List<EntityTo>> filter(EntityTo.Type type, EntityTo example) {
        List<EntityTo> result = new ArrayList<EntityTo>();
        for (EntityTo child : children(example)) {
            if (type == null || type == child.getType()) {
                result.add(child);
            }
        }
        return Promises.when(result);
    }

    private List<EntityTo> children(EntityTo parent) {
        List<EntityTo> children = new ArrayList<EntityTo>();
        for (EntityTo entity : entities) {
            if (parent == null ? entity.getParent() == null
                    : entity.getParent() != null && Objects.equals(parent.getId(), entity.getParent().getId())) {
                children.add(entity);
            }
        }
        return children;
    }
}
