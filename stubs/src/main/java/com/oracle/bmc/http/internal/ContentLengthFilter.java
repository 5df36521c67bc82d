// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.ContentLengthFilter: drops a zero Content-Length set on a request that has a body.
package com.oracle.bmc.http.internal;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

public class ContentLengthFilter implements ClientRequestFilter {
    private final boolean removeZeroContentLength;

    public ContentLengthFilter() {
        this(true);
    }

    /**
     * @param removeZeroContentLength drop a "Content-Length: 0" header of a request that has a body
     */
    public ContentLengthFilter(boolean removeZeroContentLength) {
        this.removeZeroContentLength = removeZeroContentLength;
    }

    @Override
    public void filter(ClientRequestContext requestContext) {
        Object length = requestContext.getHeaders().getFirst(HttpHeaders.CONTENT_LENGTH);
        if (removeZeroContentLength && length != null && requestContext.hasEntity() && "0".equals(length.toString())) {
            requestContext.getHeaders().remove(HttpHeaders.CONTENT_LENGTH);
        }
    }
}
