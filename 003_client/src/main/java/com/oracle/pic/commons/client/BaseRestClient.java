/*
 * Subclasses build requests from baseTarget and pass each Invocation.Builder through
 * prepareBuilder before sending. close shuts the client passed in, so that client belongs to this
 * object from then on.
 */
package com.oracle.pic.commons.client;

import com.oracle.pic.commons.rid.RequestIdHolder;
import com.oracle.pic.commons.rid.RequestIdUtils;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import lombok.NonNull;

/**
 * What the synchronous and asynchronous REST clients share: the HTTP client, the target of the
 * endpoint, and the per-request preparation (the downstream opc-request-id).
 */
public abstract class BaseRestClient implements AutoCloseable {

    protected final Client client;
    protected final WebTarget baseTarget;

    protected BaseRestClient(@NonNull Client client, @NonNull URI endpoint) {
        this.client = client;
        // Lombok's @NonNull makes the constructor throw NullPointerException on a null client or
        // endpoint before this line runs.
        this.baseTarget = client.target(endpoint);
    }

    /**
     * Sets the opc-request-id header: derived from the request id of the request this thread
     * serves, or a new one when there is none; it replaces the id of an earlier attempt.
     */
    protected void prepareBuilder(Invocation.Builder ib) {
        // RequestIdHolder.get() reads the id set for the current thread, so a call from another
        // thread uses that thread's id or, if it has none, a freshly generated one.
        String downstream = RequestIdUtils.getDownStreamRequestId(RequestIdHolder.get());
        // a null value first drops the id an earlier attempt set, so a retry carries one id
        ib.header(RequestIdUtils.OPC_REQUEST_ID_HEADER, null).header(RequestIdUtils.OPC_REQUEST_ID_HEADER,
                downstream != null ? downstream : RequestIdUtils.generateDownStreamRequestId());
    }

    @Override
    public void close() {
        client.close();
    }
}
