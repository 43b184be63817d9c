/*
 * Logging service that prints each message as one line on standard output, prefixed with the
 * upper-cased severity name in brackets. Every level-specific method funnels into the
 * package-private three-argument log. Only error with a Throwable supplies a cause, which is
 * appended after " | ".
 */
package org.tordefen.dhc.log.impl;

import org.tordefen.dhc.log.LogService;

public class StdOutLogService implements LogService {
    @Override
    public void log(Severity severity, String message) {
        // A null throwable selects the format without a cause.
        log(severity, message, null);
    }

    void log(Severity severity, String message, Throwable e) {
        if (e == null) {
            System.out.println("[" + severity.name().toUpperCase() + "] " + message);
        } else {
            // Only the throwable's message is printed, not its stack trace; for a severity named
            // Error, a message "x" and a cause message "y", this prints "[ERROR] x | y".
            System.out.println("[" + severity.name().toUpperCase() + "] " + message + " | " + e.getMessage());
        }
    }

    @Override
    public void debug(Class<?> clazz, String message) {
        // Prefixes the message with the caller's simple class name, so clazz must not be null.
        log(Severity.Debug, clazz.getSimpleName() + ": " + message);
    }

    @Override
    public void fine(Class<?> clazz, String message) {
        log(Severity.Fine, clazz.getSimpleName() + ": " + message);
    }

    @Override
    public void error(String message) {
        log(Severity.Error, message);
    }

    @Override
    public void error(String message, Throwable e) {
        // The only public method that passes a cause through to the printed line.
        log(Severity.Error, message, e);
    }

    @Override
    public void info(String message) {
        log(Severity.Info, message);
    }

    @Override
    public void warning(String message) {
        log(Severity.Warning, message);
    }
}
