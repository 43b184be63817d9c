/*
 * Name and value pair inside a context, with a boxed enabled flag that can also be null.
 */
package org.tordefen.dhc.model.context;

public interface ContextVariableTo {
    String getName();

    void setName(String name);

    String getValue();

    void setValue(String value);

    Boolean getEnabled();

    void setEnabled(Boolean enabled);
}
