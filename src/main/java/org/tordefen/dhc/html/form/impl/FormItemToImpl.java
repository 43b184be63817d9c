/*
 * Serializable bean for one form field; clone copies every field into a new instance and shares
 * the blob, which is never changed in place.
 */
package org.tordefen.dhc.html.form.impl;

import java.io.Serializable;

import org.tordefen.dhc.html.form.FormItemTo;
import org.tordefen.dhc.html.form.FormItemType;
import org.tordefen.dhc.platform.blob.Blob;

/**
 * Holds one form field's enabled flag, name, text value, type and blob; each accessor reads or
 * writes its field directly, with no checks or conversions between fields.
 */
public class FormItemToImpl implements FormItemTo, Serializable {
    private static final long serialVersionUID = -6123720951745280113L;

    /**
     * A primitive, so a new item is disabled until setEnabled(true) is called; the other fields
     * start null.
     */
    boolean enabled;
    String name;
    String value;
    FormItemType type;
    /**
     * Nothing here ties this to value or type, so an item can carry both a text value and a blob.
     */
    Blob blobValue;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public FormItemType getType() {
        return type;
    }

    @Override
    public void setType(FormItemType type) {
        this.type = type;
    }

    @Override
    public Blob getBlobValue() {
        return blobValue;
    }

    @Override
    public void setBlobValue(Blob blob) {
        this.blobValue = blob;
    }

    @Override
    public FormItemTo clone() {
        // The copy is a new FormItemToImpl filled through the setters, so changing a field on it
        // later leaves the original untouched.
        FormItemToImpl clone = new FormItemToImpl();
        clone.setEnabled(enabled);
        clone.setName(name);
        clone.setValue(value);
        clone.setType(type);
        clone.setBlobValue(blobValue);
        return clone;
    }
}
