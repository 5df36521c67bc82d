/*
 * Encodes policy statements as the version value, a colon, then each statement as UTF-8 Base64
 * joined by '#'. Deserializing reverses these steps and checks the version.
 */
package com.oracle.pic.identity.common.entity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

class PolicyStatementSerializerImpl implements PolicyStatementSerializer {

    private static final String VERSION_SEPARATOR = ":";
    private static final String STATEMENT_SEPARATOR = "#";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private PolicyStatementVersion version;

    public PolicyStatementSerializerImpl(PolicyStatementVersion version) {
        this.version = version;
    }

    /**
     * A plain prefix test, so it does not check for the colon that follows.
     */
    public static boolean isVersion(PolicyStatementVersion version, String statements) {
        return statements.startsWith(version.value());
    }

    /**
     * Base64 output never contains ':' or '#', so both separators stay unambiguous. For example,
     * ["ab"] with V1 becomes "v1:YWI=". An empty list yields just "v1:".
     */
    @Override
    public String serialize(List<String> statements) {
        StringBuilder serialized = new StringBuilder();
        serialized.append(version.value());
        serialized.append(VERSION_SEPARATOR);
        String base64 = statements.stream()
                .map(s -> Base64.encodeBase64String(s.getBytes(UTF8)))
                .collect(Collectors.joining(STATEMENT_SEPARATOR));
        serialized.append(base64);
        return serialized.toString();
    }

    @Override
    public List<String> deserialize(String statements) {
        if (StringUtils.isEmpty(statements)) {
            throw new IllegalArgumentException("Statements cannot be null/empty");
        }

        List<String> result = new ArrayList<>();

        // Splitting on ':' drops trailing empty strings, so "v1:" gives one part and reaches the
        // IllegalStateException below.
        String[] parts = statements.split(VERSION_SEPARATOR);

        if (parts.length == 2) {
            if (!parts[0].equals(version.value())) {
                throw new IllegalArgumentException(String.format("Statements is not the correct version. Expected '%s', Actual '%s'", version.value(), parts[0]));
            }

            // Each '#'-separated piece is decoded back to UTF-8 text, in the original order.
            String[] statementParts = parts[1].split(STATEMENT_SEPARATOR);

            for (String s : statementParts) {
                result.add(new String(Base64.decodeBase64(s), UTF8));
            }

            return result;
        }

        throw new IllegalStateException(String.format("Serialized statement '%s' not in correct format.", statements));
    }

    public PolicyStatementVersion getVersion() {
        return version;
    }
}
