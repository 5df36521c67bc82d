// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.ContentLengthFilter: drops a zero (or any) Content-Length set on a request that has a body.
package com.oracle.bmc.http.internal;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

public class ContentLengthFilter implements ClientRequestFilter {
    private final boolean removeAnyLength;

    public ContentLengthFilter() {
        this(false);
    }

    /**
     * @param removeAnyLength drop every Content-Length header (the connector then sends the body chunked), not only a zero one
     */
    public ContentLengthFilter(boolean removeAnyLength) {
        this.removeAnyLength = removeAnyLength;
    }

    @Override
    public void filter(ClientRequestContext requestContext) {
        Object length = requestContext.getHeaders().getFirst(HttpHeaders.CONTENT_LENGTH);
        if (length != null && requestContext.hasEntity() && (removeAnyLength || "0".equals(length.toString()))) {
            requestContext.getHeaders().remove(HttpHeaders.CONTENT_LENGTH);
        }
    }
}
