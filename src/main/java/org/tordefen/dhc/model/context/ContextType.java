/*
 * Scope a context belongs to: global, service, project or runtime.
 */
package org.tordefen.dhc.model.context;

public enum ContextType {
    Global,
    Service,
    Project,
    Runtime
}
