/*
 * Static helpers with no state of their own. The client id lives in RequestIdHolder, so
 * setAndGetClientOpcRequestId has to run on the same thread that then makes the call.
 */
package com.oracle.pic.vault;

import com.oracle.pic.commons.rid.RequestIdHolder;
import com.oracle.pic.commons.rid.RequestIdUtils;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Request ids of vault calls: the client's id is set for the calling thread (the REST client sends
 * it, as the opc-request-id header, on the calls that follow), the service's id is read back from
 * the reply.
 */
public final class OpcRequestHelper {
    private OpcRequestHelper() {
    }

    /**
     * Starts a new request id for this thread and returns it.
     */
    public static String setAndGetClientOpcRequestId() {
        String requestId = RequestIdUtils.generateRequestId();
        // Replaces any id the thread held before, so each call starts a new one.
        RequestIdHolder.set(requestId);
        return requestId;
    }

    /**
     * The opc-request-id the service replied with, or null.
     */
    public static String getOpcRequestIdFromHeaders(MultivaluedMap<String, String> headers) {
        if (headers == null) {
            return null;
        }
        List<String> values = headers.get(RequestIdUtils.OPC_REQUEST_ID_HEADER);
        // When the header repeats, only its first value counts; a missing or empty list gives
        // null.
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
