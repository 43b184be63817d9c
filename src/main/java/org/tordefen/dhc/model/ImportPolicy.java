/*
 * Import modes, each with a display name and a flag marking whether the mode applies to imports
 * from a file.
 */
package org.tordefen.dhc.model;

import java.util.Set;

import org.tordefen.dhc.utils.Sequence;

public enum ImportPolicy {
    Override("Override", true),
    Update("Update", true),
    Preserve("Preserve", true),
    /**
     * The only value whose flag is false, so it is left out of getFileImportPolicies.
     */
    Sharing("Sharing", false);

    /**
     * Holds the same text as the constant's identifier.
     */
    public final String name;
    public final boolean isFileImportPolicy;

    ImportPolicy(String name, boolean isFileImportPolicy) {
        this.name = name;
        this.isFileImportPolicy = isFileImportPolicy;
    }

    /**
     * Keeps the values whose isFileImportPolicy flag is set: Override, Update and Preserve.
     */
    public static Set<ImportPolicy> getFileImportPolicies() {
        return Sequence.of(values())
                .filter(new Sequence.Predicate<ImportPolicy>() {
                    @Override
                    public boolean test(ImportPolicy importPolicy) {
                        return importPolicy.isFileImportPolicy;
                    }
                })
                .toSet();
    }
}
