/*
 * Converts between java.util.Date and RFC 1123 text in UTC with java.time's built-in formatter; it
 * holds no state.
 */
package com.oracle.pic.identity.authentication;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Formats and parses HTTP dates (RFC 1123, GMT), as in the "date" header of signed requests.
 */
public class DateFormatter {

    public String stringFromDate(Date date) {
        // The date is zoned at UTC, which the formatter writes as "GMT"; the day of month is
        // written without zero padding.
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(date.toInstant().atZone(ZoneOffset.UTC));
    }

    /**
     * @throws java.time.format.DateTimeParseException for a text that is not an HTTP date
     */
    public Date dateFromString(String text) {
        // Surrounding whitespace is removed before parsing.
        return Date.from(ZonedDateTime.parse(text.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
    }
}
