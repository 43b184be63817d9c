/*
 * Transfer-object contract shared by every kind of entity: a name, a description with its display
 * height and collapsed state, an id, last-modified and remote-modification strings, a parent link,
 * and shared and locally-modified flags. The nested Type enum ties each kind to its interface; the
 * two drive roots have none. Type also ranks the repository kinds through a comparator, from
 * RemoteUserDrive down to Request, so code can ask whether one kind ranks above another.
 */
package org.tordefen.dhc.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.tordefen.dhc.model.context.ContextTo;
import org.tordefen.dhc.net.http.request.HttpRequestTo;
import org.tordefen.dhc.tests.ScenarioTo;

public interface EntityTo extends Serializable {
    Type getType();

    void setType(Type type);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Integer getDescriptionHeight();

    void setDescriptionHeight(Integer descriptionHeight);

    Boolean getDescriptionCollapsed();

    void setDescriptionCollapsed(Boolean descriptionCollapsed);

    String getId();

    void setId(String id);

    String getLastModified();

    void setLastModified(String lastModified);

    /**
     * Parent link in the entity tree; any EntityTo can serve as a parent.
     */
    EntityTo getParent();

    void setParent(EntityTo parent);

    boolean isShared();

    void setShared(boolean shared);

    String getRemoteModification();

    void setRemoteModification(String remoteModification);

    boolean isModifiedLocally();

    void setModifiedLocally(boolean modifiedLocally);

    /**
     * Kind tag returned by getType, used by is() and by the ordering helpers below.
     */
    enum Type {
        Request(HttpRequestTo.class),
        Project(ProjectTo.class),
        Service(ServiceTo.class),
        Context(ContextTo.class),
        Scenario(ScenarioTo.class),
        RemoteUserDrive(RemoteUserDriveTo.class),
        /**
         * The drive roots carry no interface, so typeClass() returns null for these two.
         */
        LocalDriveRoot(null),
        SharedDriveRoot(null);

        final Class<? extends EntityTo> typeClass;

        Type(Class<? extends EntityTo> typeClass) {
            this.typeClass = typeClass;
        }

        public static RepositoryElementTypeComparator getEntityTypeComparator() {
            return new RepositoryElementTypeComparator();
        }

        public Class<? extends EntityTo> typeClass() {
            return typeClass;
        }

        /**
         * Compares by getType() with Objects.equals, so a null entity type gives false, but a null
         * entityTo throws NullPointerException.
         */
        public boolean is(EntityTo entityTo) {
            return Objects.equals(this, entityTo.getType());
        }

        /**
         * These four helpers accept only repository kinds; Context, LocalDriveRoot and
         * SharedDriveRoot make the comparator throw IllegalArgumentException.
         */
        public boolean isGreaterThan(Type otherType) {
            return getEntityTypeComparator().compare(this, otherType) > 0;
        }

        public boolean isLowerThan(Type otherType) {
            return getEntityTypeComparator().compare(this, otherType) < 0;
        }

        public boolean isGreaterOrEquals(Type otherType) {
            return getEntityTypeComparator().compare(this, otherType) >= 0;
        }

        public boolean isLowerOrEquals(Type otherType) {
            return getEntityTypeComparator().compare(this, otherType) <= 0;
        }

        /**
         * Ranks kinds by their position in a fixed list; an earlier position counts as greater.
         */
        public static class RepositoryElementTypeComparator implements Comparator<Type> {
            @Override
            public int compare(Type type1, Type type2) {
                // Rebuilt on every call. Indexes: RemoteUserDrive 0, Project 1, Service 2,
                // Scenario 3, Request 4.
                List<Type> order = Arrays.asList(RemoteUserDrive, Project, Service, Scenario, Request);
                int type1Index = order.indexOf(type1);
                int type2Index = order.indexOf(type2);
                if (type1Index != -1 && type2Index != -1) {
                    // The negation reverses index order. Example: Project against Service gives
                    // indexes 1 and 2, Integer.compare returns -1, and the result is 1, so
                    // Project.isGreaterThan(Service) is true.
                    return -Integer.compare(type1Index, type2Index);
                } else {
                    throw new IllegalArgumentException(
                            "Compared elements must be repository elements. Got: " + type1 + " and " + type2
                    );
                }
            }
        }
    }
}
