/*
 * Loads a whole entity tree below a parent asynchronously. Each node's children are fetched from
 * the repository, attached to the node, and then recursed into. A node's promise completes with
 * that node once all its children's subtrees do.
 */
package org.tordefen.dhc.utils;

import java.util.ArrayList;
import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.Promises;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.model.EntityTo;
import org.tordefen.dhc.model.EntityTreeNode;

public class RepositoryUtils {

    public static Promise<EntityTreeNode> readEntityTree(RepositoryDao repositoryDao, EntityTo parent) {
        final EntityTreeNode root = new EntityTreeNode(parent, null);
        return recursiveGatherChildren(repositoryDao, root);
    }

    private static Promise<EntityTreeNode> recursiveGatherChildren(final RepositoryDao repositoryDao, final EntityTreeNode node) {
        // All child lookups are issued before waiting on any of them. Children are attached in the
        // order the repository returns them, before their own subtrees are filled in.
        return repositoryDao.filter(null, node.entity).flatMap(new Function<List<EntityTo>, Promise<EntityTreeNode>>() {
            @Override
            public Promise<EntityTreeNode> apply(List<EntityTo> children) {
                final List<Promise<EntityTreeNode>> promises = new ArrayList<Promise<EntityTreeNode>>();
                for (EntityTo child : children) {
                    final EntityTreeNode childNode = new EntityTreeNode(child, null);
                    node.children.add(childNode);
                    promises.add(recursiveGatherChildren(repositoryDao, childNode));
                }
                return Promises.all(promises).map(new Function<Void, EntityTreeNode>() {
                    @Override
                    public EntityTreeNode apply(Void whatever) {
                        return node;
                    }
                });
            }
        });
    }
}
