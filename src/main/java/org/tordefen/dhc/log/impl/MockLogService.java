/*
 * Logging service that discards every message: each level-specific method ignores its arguments
 * and only runs a callback, so callers can observe that a log call happened without any output.
 * The first constructor installs a callback that does nothing, and the second takes one from the
 * caller. The log(Severity, String) method is the one path that keeps the message: it hands the
 * message, this service and the class stored at construction to the severity.
 */
package org.tordefen.dhc.log.impl;

import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.utils.FunctionalUtils;

public class MockLogService implements LogService {

    private FunctionalUtils.Executor callBack;
    private Class<?> clazz;

    public MockLogService(Class<?> clazz) {
        this.clazz = clazz;
        // Default callback with an empty body, so every logging call becomes a no-op.
        this.callBack = new FunctionalUtils.Executor() {
            @Override
            public void apply() {

            }
        };
    }

    public MockLogService(Class<?> clazz, FunctionalUtils.Executor callBack) {
        this.clazz = clazz;
        this.callBack = callBack;
    }

    @Override
    public void debug(Class<?> clazz, String message) {
        callBack.apply();
    }

    @Override
    public void fine(Class<?> clazz, String message) {
        callBack.apply();
    }

    @Override
    public void error(String message) {
        callBack.apply();
    }

    @Override
    public void error(String message, Throwable e) {
        callBack.apply();
    }

    @Override
    public void info(String message) {
        callBack.apply();
    }

    @Override
    public void warning(String message) {
        callBack.apply();
    }

    @Override
    public void log(Severity severity, String message) {
        // Unlike the other methods, this one does not run the callback itself; what happens next
        // depends on the severity's own log method.
        severity.log(this, message, clazz);
    }
}
