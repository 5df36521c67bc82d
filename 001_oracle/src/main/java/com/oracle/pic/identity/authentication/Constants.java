/*
 * Shared constants for signing and authentication: a JSON mapper with Joda and JDK 8 modules, the
 * HTTP date format, the root certificate check interval, and the headers a signature must cover
 * for each HTTP method. The header lists feed the default validators of AuthenticatorConfig.
 */
package com.oracle.pic.identity.authentication;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Constants of request signing and authentication.
 */
public final class Constants {

    /**
     * One mapper is shared across the library, for example by the principal serializer; Jackson
     * mappers are thread-safe once configured.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // The static block follows the field in source order, so both modules are registered
        // during class initialization, before any other class can use the mapper.
        OBJECT_MAPPER.registerModule(new JodaModule());
        OBJECT_MAPPER.registerModule(new Jdk8Module());
    }

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * The HTTP date format (RFC 1123, GMT) of the "date" header.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER =
            DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZone(DateTimeZone.UTC).withLocale(Locale.US);

    /**
     * How often a root certificate file is checked for changes.
     */
    public static final Duration DEFAULT_ROOT_CERT_CHECK = Duration.ofMinutes(5);

    /**
     * Signed by every method.
     */
    private static final List<String> GENERIC_HEADERS = ImmutableList.of("date", "(request-target)", "host");
    /**
     * Body-carrying methods add content-length, content-type and x-content-sha256 to the generic
     * three, six headers in all; both lists are immutable.
     */
    private static final List<String> BODY_HEADERS = ImmutableList.<String>builder().addAll(GENERIC_HEADERS)
            .add("content-length", "content-type", "x-content-sha256").build();

    /**
     * The headers each (lower-case) HTTP method must sign.
     */
    public static final Map<String, List<String>> REQUIRED_SIGNING_HEADERS = ImmutableMap.<String, List<String>>builder()
            .put("get", GENERIC_HEADERS)
            .put("head", GENERIC_HEADERS)
            .put("delete", GENERIC_HEADERS)
            .put("put", BODY_HEADERS)
            .put("post", BODY_HEADERS)
            .put("patch", BODY_HEADERS)
            .build();

    /**
     * As {@link #REQUIRED_SIGNING_HEADERS} for object storage, where PUT streams its body unsigned.
     */
    public static final Map<String, List<String>> REQUIRED_CASPER_SIGNING_HEADERS = ImmutableMap.<String, List<String>>builder()
            .put("get", GENERIC_HEADERS)
            .put("head", GENERIC_HEADERS)
            .put("delete", GENERIC_HEADERS)
            .put("put", GENERIC_HEADERS)
            .put("post", BODY_HEADERS)
            .put("patch", BODY_HEADERS)
            .build();

    /**
     * Holds only constants; never instantiated.
     */
    private Constants() {
    }
}
