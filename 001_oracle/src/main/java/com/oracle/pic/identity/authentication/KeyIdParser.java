/*
 * Splits a signature credential into named parameters by matching name="value" pairs back to back
 * from the start of the text, and rejects any text that does not fit this shape.
 */
package com.oracle.pic.identity.authentication;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the parameters of a signature credential:
 * {@code headers="...",keyId="...",algorithm="...",signature="...",version="..."} (any order).
 */
public class KeyIdParser {

    /**
     * Names are letters only, and values cannot contain a double quote; each pair consumes its
     * trailing comma or the end of input.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\s*([A-Za-z]+)\\s*=\\s*\"([^\"]*)\"\\s*(,|$)");

    /**
     * The parameters by lower-case name; empty when the text is not a list of name="value" pairs.
     */
    public Optional<Map<String, String>> parse(String credential) {
        Map<String, String> parameters = new LinkedHashMap<>();
        Matcher m = PARAMETER.matcher(credential);
        int end = 0;
        while (end < credential.length()) {
            // find(end) searches forward, so the match must also start exactly at end; otherwise
            // stray characters between pairs would be skipped silently.
            if (!m.find(end) || m.start() != end) {
                return Optional.empty();
            }
            // Names are lower-cased, so keyId and KEYID count as duplicates and reject the whole
            // text.
            if (parameters.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2)) != null) {
                return Optional.empty();
            }
            end = m.end();
        }
        // An empty credential never enters the loop and is rejected here. For
        // keyId="k",algorithm="rsa-sha256" the result is {keyid=k, algorithm=rsa-sha256}.
        return parameters.isEmpty() ? Optional.empty() : Optional.of(parameters);
    }
}
