/*
 * Ties each code to its HTTP status; TooManyRequests is sent as 429.
 */
package com.oracle.pic.commons.exceptions.server;

import javax.ws.rs.core.Response;

/**
 * Error codes a service answers with, each with the HTTP status it is sent under.
 */
public enum ErrorCode {
    TooManyRequests(Response.Status.TOO_MANY_REQUESTS);

    private final Response.StatusType statusType;

    ErrorCode(Response.StatusType statusType) {
        this.statusType = statusType;
    }

    /**
     * Returned as a StatusType so it can go straight into a Response.
     */
    public Response.StatusType getStatusType() {
        return statusType;
    }
}
