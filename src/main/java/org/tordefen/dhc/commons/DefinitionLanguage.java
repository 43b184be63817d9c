/*
 * The API definition formats that can be imported, each with a display name, whether the imported
 * API may be renamed, and the default name the import starts from.
 */
package org.tordefen.dhc.commons;

public enum DefinitionLanguage {

    SWAGGER("Swagger", true, "Swagger import"),
    HAR("HAR", false, "Imported HAR - ");

    public final String name;                      // our name
    public final boolean hasChangeableName;        // is name changeable
    public final String defaultApiName;            // default api name


    DefinitionLanguage(String name, boolean hasChangeableName, String defaultApiName) {
        this.name = name;
        this.hasChangeableName = hasChangeableName;
        this.defaultApiName = defaultApiName;
    }

}
