/*
 * Checks the two log services. MockLogService must run its executor once per severity.
 * StdOutLogService must print one line per call in a fixed format, whether it is called directly
 * or through Severity.log. System.out is swapped for a buffer during the printing and always
 * restored afterwards.
 */
package org.tordefen.dhc.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.log.impl.MockLogService;
import org.tordefen.dhc.log.impl.StdOutLogService;
import org.tordefen.dhc.utils.FunctionalUtils;

class LogServiceTest {

    @Test
    void severitiesRouteToTheirLevel() {
        // A one-element array lets the anonymous executor change the count, since captured locals
        // must be effectively final.
        final int[] calls = new int[]{0};
        LogService mock = new MockLogService(LogServiceTest.class, new FunctionalUtils.Executor() {
            @Override
            public void apply() {
                calls[0]++;
            }
        });
        for (LogService.Severity severity : LogService.Severity.values()) {
            mock.log(severity, "message");
        }
        assertEquals(LogService.Severity.values().length, calls[0]);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so every line reaches the buffer. The finally block restores System.out
        // even if a call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            StdOutLogService stdOut = new StdOutLogService();
            stdOut.debug(LogServiceTest.class, "d");
            stdOut.error("e", new IllegalStateException("cause"));
            LogService.Severity.Warning.log(stdOut, "w", LogServiceTest.class);
        } finally {
            System.setOut(out);
        }
        // Expected lines: a bracketed level, the class simple name and a colon when debug is given
        // a class, the message, and for an error " | " plus the cause message. The warning line
        // shows no class name although Severity.log got one. %n matches the platform line
        // separator.
        assertEquals(String.format("[DEBUG] LogServiceTest: d%n[ERROR] e | cause%n[WARNING] w%n"), printed.toString());
    }
}
