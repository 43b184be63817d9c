/*
 * Asynchronous storage contract for contexts: listing and counting, lookup by name, by id or the
 * selected one, saving, deleting, and bulk import under an import policy.
 */
package org.tordefen.dhc.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.model.ImportPolicy;
import org.tordefen.dhc.model.context.ContextConfigTo;
import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.utils.Nullable;

public interface ContextsDao {

    public Promise<List<ContextTo>> list();

    public Promise<ContextTo> read(String name);

    public Promise<ContextTo> readSelected();

    public Promise<ContextTo> persist(ContextTo context);

    public Promise<Void> delete(ContextTo context);

    @Deprecated
    public Promise<ContextConfigTo> readConfig();

    @Deprecated
    public Promise<Void> patchSelected(String id);

    public Promise<ContextTo> readById(String id);

    /**
     * selectedIds is marked nullable, so implementations must handle its absence; the promise
     * yields the list of contexts produced by the import.
     */
    public Promise<List<ContextTo>> importContexts(ImportPolicy policy, Map<String, ContextTo> contexts, @Nullable Set<String> selectedIds);

    public Promise<Integer> count();

}
