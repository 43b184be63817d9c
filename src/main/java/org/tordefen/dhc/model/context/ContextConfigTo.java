/*
 * Records which context is selected by holding its name, not a reference; it does not extend
 * EntityTo.
 */
package org.tordefen.dhc.model.context;

public interface ContextConfigTo {
    String getSelectedContextName();

    void setSelectedContextName(String selectedContextName);
}
