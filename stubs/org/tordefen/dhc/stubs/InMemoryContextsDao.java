/*
 * Stand-in for the host's context storage: contexts held in memory, with one of them selected.
 * Only the import, which fills and selects, and the read of the selected context are provided.
 */
package org.tordefen.dhc.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.model.ImportPolicy;
import org.tordefen.dhc.model.context.ContextConfigTo;
import org.tordefen.dhc.model.context.ContextTo;

public class InMemoryContextsDao implements ContextsDao {

    private final Map<String, ContextTo> contexts = new LinkedHashMap<String, ContextTo>();
    private String selectedId;

    /**
     * Adds the contexts, replacing those with the same id, and selects the first of selectedIds.
     */
    @Override
    public Promise<List<ContextTo>> importContexts(ImportPolicy policy, Map<String, ContextTo> contexts, Set<String> selectedIds) {
        this.contexts.putAll(contexts);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            selectedId = selectedIds.iterator().next();
        }
        return Promises.when(new ArrayList<ContextTo>(contexts.values()));
    }

    @Override
    public Promise<ContextTo> readSelected() {
        return Promises.when(selectedId != null ? contexts.get(selectedId) : null);
    }

    @Override
    public Promise<List<ContextTo>> list() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Promise<ContextTo> read(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Promise<ContextTo> persist(ContextTo context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Promise<Void> delete(ContextTo context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Promise<ContextConfigTo> readConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Promise<Void> patchSelected(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Promise<ContextTo> readById(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Promise<Integer> count() {
        throw new UnsupportedOperationException();
    }
}
