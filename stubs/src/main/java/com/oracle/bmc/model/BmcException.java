// Stand-in for the cloud SDK 1.x com.oracle.bmc.model.BmcException: a failed service call (HTTP status, service error code, request id).
package com.oracle.bmc.model;

public class BmcException extends RuntimeException {
    private final int statusCode;
    private final String serviceCode;
    private final String opcRequestId;
    private final boolean timeout;

    public BmcException(int statusCode, String serviceCode, String message, String opcRequestId) {
        super("(" + statusCode + ", " + serviceCode + ", false) " + message
                + (opcRequestId != null ? " (opc-request-id: " + opcRequestId + ")" : ""));
        this.statusCode = statusCode;
        this.serviceCode = serviceCode;
        this.opcRequestId = opcRequestId;
        this.timeout = false;
    }

    public BmcException(int statusCode, String serviceCode, String message, String opcRequestId, Throwable cause) {
        this(statusCode, serviceCode, message, opcRequestId);
        initCause(cause);
    }

    /** A call that got no response: status -1. */
    public BmcException(boolean timeout, String message, Throwable cause, String opcRequestId) {
        super("(-1, null, " + timeout + ") " + message, cause);
        this.statusCode = -1;
        this.serviceCode = null;
        this.opcRequestId = opcRequestId;
        this.timeout = timeout;
    }

    public int getStatusCode() { return statusCode; }

    public String getServiceCode() { return serviceCode; }

    public String getOpcRequestId() { return opcRequestId; }

    public boolean isTimeout() { return timeout; }

    public boolean isClientSide() { return statusCode == -1; }
}
