/*
 * Serializable bean holding every EntityTo property in a plain field.
 */
package org.tordefen.dhc.model.impl;

import org.tordefen.dhc.model.EntityTo;

/**
 * Common base for the entity beans, holding the identity, naming, description display and sync
 * fields of an EntityTo. Subclasses such as the context, project, service and request beans set
 * type in their constructors. Getters return fields as stored, and setters assign them with no
 * validation.
 */
public class EntityToImpl implements EntityTo {
    private static final long serialVersionUID = 5208114934716353906L;

    /**
     * Null on a bare EntityToImpl; only the subclasses set it on construction, and setType can
     * still change it afterwards.
     */
    Type type;
    String name;
    String description;
    /**
     * The boxed height and collapsed flag use null to mean not set, unlike the primitive shared
     * and modifiedLocally fields below, which default to false.
     */
    Integer descriptionHeight;
    Boolean descriptionCollapsed;
    String id;
    /**
     * Kept as an opaque string; nothing here parses it or compares it as a time.
     */
    String lastModified;
    /**
     * A direct reference to the parent entity, not its id; HttpRequestToImpl.clone shares this
     * reference between the copy and the original.
     */
    EntityTo parent;
    boolean shared;
    String remoteModification;
    boolean modifiedLocally;

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Integer getDescriptionHeight() {
        return descriptionHeight;
    }

    @Override
    public void setDescriptionHeight(Integer descriptionHeight) {
        this.descriptionHeight = descriptionHeight;
    }

    @Override
    public Boolean getDescriptionCollapsed() {
        return descriptionCollapsed;
    }

    @Override
    public void setDescriptionCollapsed(Boolean descriptionCollapsed) {
        this.descriptionCollapsed = descriptionCollapsed;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public EntityTo getParent() {
        return parent;
    }

    @Override
    public void setParent(EntityTo parent) {
        this.parent = parent;
    }

    @Override
    public boolean isShared() {
        return shared;
    }

    @Override
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public String getRemoteModification() {
        return remoteModification;
    }

    @Override
    public void setRemoteModification(String remoteModification) {
        this.remoteModification = remoteModification;
    }

    @Override
    public boolean isModifiedLocally() {
        return modifiedLocally;
    }

    @Override
    public void setModifiedLocally(boolean modifiedLocally) {
        this.modifiedLocally = modifiedLocally;
    }
}
