/*
 * Stand-in for the host's HTTP date parser: RFC 1123 dates, as HTTP headers carry them, through
 * java.time; any other text gives null.
 */
package org.tordefen.dhc.stubs;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.tordefen.dhc.net.http.HttpDate;

public class JdkHttpDate implements HttpDate {

    @Override
    public Date valueOf(String httpDate) {
        try {
            return Date.from(ZonedDateTime.parse(httpDate.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
