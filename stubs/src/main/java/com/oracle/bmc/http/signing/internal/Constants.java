// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.internal.Constants: the headers each HTTP method must sign.
package com.oracle.bmc.http.signing.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Constants {
    public static final String DATE = "date";
    public static final String REQUEST_TARGET = "(request-target)";
    public static final String HOST = "host";
    public static final String CONTENT_LENGTH = "content-length";
    public static final String CONTENT_TYPE = "content-type";
    public static final String X_CONTENT_SHA256 = "x-content-sha256";
    public static final String AUTHORIZATION = "authorization";

    public static final List<String> GENERIC_HEADERS =
            Collections.unmodifiableList(Arrays.asList(DATE, REQUEST_TARGET, HOST));
    public static final List<String> BODY_HEADERS =
            Collections.unmodifiableList(Arrays.asList(CONTENT_LENGTH, CONTENT_TYPE, X_CONTENT_SHA256));

    private Constants() {
    }

    /** Map from lower-case HTTP method to the list of headers that method signs. */
    public static Map<String, List<String>> createHeadersToSignMap(List<String> getHeaders, List<String> headHeaders,
            List<String> deleteHeaders, List<String> putHeaders, List<String> postHeaders, List<String> patchHeaders) {
        Map<String, List<String>> map = new HashMap<>();
        map.put("get", Collections.unmodifiableList(getHeaders));
        map.put("head", Collections.unmodifiableList(headHeaders));
        map.put("delete", Collections.unmodifiableList(deleteHeaders));
        map.put("put", Collections.unmodifiableList(putHeaders));
        map.put("post", Collections.unmodifiableList(postHeaders));
        map.put("patch", Collections.unmodifiableList(patchHeaders));
        return Collections.unmodifiableMap(map);
    }
}
