/*
 * Gives each outgoing request an opc-request-id header. A header that is already present is left
 * alone; otherwise the filter uses the downstream id derived from the id in RequestIdHolder, or a
 * freshly generated one.
 */
package com.oracle.bmc.internal.client.http;

import com.oracle.pic.commons.rid.RequestIdHolder;
import com.oracle.pic.commons.rid.RequestIdUtils;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

/**
 * Sets opc-request-id on outgoing requests to the downstream id of the request this thread
 * serves, unless the request already carries one.
 */
public class DownstreamRequestIdClientFilter implements ClientRequestFilter {

    @Override
    public void filter(ClientRequestContext requestContext) {
        if (requestContext.getHeaders().containsKey(RequestIdUtils.OPC_REQUEST_ID_HEADER)) {
            return;
        }
        String downstream = RequestIdUtils.getDownStreamRequestId(RequestIdHolder.get());
        // Falls back to a new id when no downstream id can be derived from the current holder
        // value.
        requestContext.getHeaders().putSingle(RequestIdUtils.OPC_REQUEST_ID_HEADER,
                downstream != null ? downstream : RequestIdUtils.generateDownStreamRequestId());
    }
}
