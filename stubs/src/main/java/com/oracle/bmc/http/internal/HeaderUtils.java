// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.HeaderUtils: header lookup (case-insensitive) and conversion of header text to values.
package com.oracle.bmc.http.internal;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.ws.rs.core.MultivaluedMap;

public final class HeaderUtils {
    private HeaderUtils() {
    }

    public static com.google.common.base.Optional<List<String>> get(MultivaluedMap<String, String> headers, String name) {
        return com.google.common.base.Optional.fromNullable(find(headers, name));
    }

    public static Optional<List<String>> getHeadersWithName(MultivaluedMap<String, String> headers, String name) {
        return Optional.ofNullable(find(headers, name));
    }

    private static List<String> find(MultivaluedMap<String, String> headers, String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && e.getValue() != null && !e.getValue().isEmpty()) {
                return e.getValue();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T toValue(String headerName, String value, Class<T> clazz) {
        try {
            if (clazz == String.class) {
                return (T) value;
            }
            if (clazz == Integer.class) {
                return (T) Integer.valueOf(value.trim());
            }
            if (clazz == Long.class) {
                return (T) Long.valueOf(value.trim());
            }
            if (clazz == Float.class) {
                return (T) Float.valueOf(value.trim());
            }
            if (clazz == Double.class) {
                return (T) Double.valueOf(value.trim());
            }
            if (clazz == Boolean.class) {
                return (T) Boolean.valueOf(value.trim());
            }
            if (clazz == UUID.class) {
                return (T) UUID.fromString(value.trim());
            }
            if (clazz == Date.class) {
                return (T) parseDate(value.trim());
            }
            if (clazz.isEnum()) {
                try {
                    Method create = clazz.getMethod("create", String.class);
                    return (T) create.invoke(null, value);
                } catch (NoSuchMethodException e) {
                    return (T) Enum.valueOf(clazz.asSubclass(Enum.class), value);
                }
            }
        } catch (RuntimeException | ReflectiveOperationException | ParseException e) {
            throw new IllegalArgumentException("Invalid value for header " + headerName + ": " + value, e);
        }
        throw new IllegalArgumentException("Cannot convert header " + headerName + " to " + clazz.getName());
    }

    private static Date parseDate(String value) throws ParseException {
        try {
            return Date.from(OffsetDateTime.parse(value).toInstant());
        } catch (RuntimeException e) {
            try {
                return Date.from(ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
            } catch (RuntimeException e2) {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(value);
            }
        }
    }
}
