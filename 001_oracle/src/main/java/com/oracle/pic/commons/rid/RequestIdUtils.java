/*
 * Builds and parses slash-separated request IDs. A full ID joins client, stack and individual
 * parts, and a downstream ID keeps only the client and stack parts. Each generated part comes from
 * generateUniqueId. A caller-supplied client part is turned from null into empty and cut to
 * MAX_CID_LENGTH before joining.
 */
package com.oracle.pic.commons.rid;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestIdUtils {

    private static final Logger log = LoggerFactory.getLogger(RequestIdUtils.class);

    public static final String OPC_REQUEST_ID_HEADER = "opc-request-id";

    public static final String DELIMITER = "/";

    /**
     * Equals 32, since a UUID string has 36 characters and removing its four dashes leaves 32 hex
     * digits; it is computed once at class load by calling generateUniqueId.
     */
    public static final int MAX_CID_LENGTH = generateUniqueId().length();

    private RequestIdUtils() {

    }

    public static String getDownStreamRequestId(String rid) {
        if (rid == null) {
            return null;
        }
        // String.split drops trailing empty parts, so "A/B/" gives two parts and returns null,
        // while "/B/C" gives three parts ("", "B", "C") and returns "/B".
        final String[] parts = rid.split(DELIMITER);
        switch (parts.length) {
            case 3:
                return formatDownStreamRequestId(parts[0], parts[1]);
            default:
                log.warn("An invalid request ID was suplied: {}", rid);
                return null;
        }
    }

    public static String generateRequestId() {
        final String clientId = generateUniqueId();
        return generateRequestId(clientId);
    }

    public static String generateRequestId(String clientId) {
        final String stackId = generateUniqueId();
        final String individualId = generateUniqueId();
        // With a null or empty client part the result starts with the delimiter, for example
        // "/S/I".
        if (clientId == null) {
            clientId = "";
        }
        clientId = truncate(clientId);
        return formatRequestId(clientId, stackId, individualId);
    }

    public static String generateDownStreamRequestId() {
        final String clientId = generateUniqueId();
        final String stackId = generateUniqueId();
        return formatDownStreamRequestId(clientId, stackId);
    }

    private static String formatDownStreamRequestId(String clientId, String stackId) {
        return clientId + DELIMITER + stackId;
    }

    private static String formatRequestId(String clientId, String stackId, String individualId) {
        return clientId + DELIMITER + stackId + DELIMITER + individualId;
    }

    /**
     * Both halves of the UUID come from random longs and are rendered as uppercase hex without
     * dashes, so every result has the same fixed length.
     */
    public static String generateUniqueId() {
        final ThreadLocalRandom localRandom = ThreadLocalRandom.current();
        return new UUID(localRandom.nextLong(), localRandom.nextLong())
            .toString()
            .replaceAll("-", "")
            .toUpperCase();
    }

    private static String truncate(String part) {
        // A 40-character client id keeps only its first 32 characters, and the full original is
        // logged at warn level.
        if (part.length() > MAX_CID_LENGTH) {
            final String truncated = part.substring(0, MAX_CID_LENGTH);
            log.warn("Truncated client request id from {} to {}", part, truncated);
            return truncated;
        }
        return part;
    }

}
