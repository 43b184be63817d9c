/*
 * Logging contract with one method per level, plus log, which routes a message through a Severity
 * constant. Each Severity constant overrides its own log to call the matching method. Error, Info
 * and Warning drop the invoker class, while Debug and Fine pass it on.
 */
package org.tordefen.dhc.log;

public interface LogService {

    /**
     * Debug
     */
    public void debug(Class<?> invoker, String message);

    /**
     * Verbose
     */
    public void fine(Class<?> invoker, String message);

    /**
     * Error
     */
    public void error(String message);

    /**
     * Error
     */
    public void error(String message, Throwable throwable);

    /**
     * Info
     */
    public void info(String message);

    /**
     * Warning
     */
    public void warning(String message);

    /**
     * log with severity mapping
     */
    public void log(Severity severity, String message);


    /**
     * Severity levels
     */
    public enum Severity {

        /**
         * The constant bodies do the dispatching, so a new level needs both a constant here and a
         * matching method on the interface.
         */
        Error() {
            @Override
            public void log(LogService logService, String message, Class<?> invoker) {
                logService.error(message);
            }
        },
        Info() {
            @Override
            public void log(LogService logService, String message, Class<?> invoker) {
                logService.info(message);
            }
        },
        Warning() {
            @Override
            public void log(LogService logService, String message, Class<?> invoker) {
                logService.warning(message);
            }
        },
        Debug() {
            @Override
            public void log(LogService logService, String message, Class<?> invoker) {
                logService.debug(invoker, message);
            }
        },
        Fine() {
            @Override
            public void log(LogService logService, String message, Class<?> invoker) {
                logService.fine(invoker, message);
            }
        };

        /**
         * Constants may ignore invoker: Severity.Debug.log(s, m, C.class) ends up as
         * s.debug(C.class, m), while Severity.Info.log(s, m, C.class) is just s.info(m).
         */
        public abstract void log(LogService logService, String message, Class<?> invoker);

    }

}
