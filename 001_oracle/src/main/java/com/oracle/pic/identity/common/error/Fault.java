/*
 * Immutable pair of error code and message carried by every ApiException; both public constructors
 * take an ErrorCode and delegate to a private one that rejects empty strings.
 */
package com.oracle.pic.identity.common.error;

import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.StringUtils;

/**
 * A Fault represents an identity service error, which is defined as an error code and an error message.
 */
@Immutable
public final class Fault {
    private final String errorCode;
    private final String errorMessage;

    public Fault(ErrorCode errorCode) {
        // Arguments are evaluated left to right, so a null errorCode fails with
        // NullPointerException before getMessage is called on it.
        this(Preconditions.checkNotNull(errorCode, "Error code cannot be null").getCode(),
                errorCode.getMessage());
    }

    /**
     * Replaces the code's default text with errorMessage, which must still be non-empty or the
     * private constructor throws IllegalArgumentException.
     */
    public Fault(ErrorCode errorCode, String errorMessage) {
        this(Preconditions.checkNotNull(errorCode).getCode(), errorMessage);
    }

    private Fault(String errorCode, String errorMessage) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(errorCode));
        Preconditions.checkArgument(StringUtils.isNotEmpty(errorMessage));
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Renders as code, colon, message; this is the form printed when the mapper logs a fault
        // through its {} placeholders.
        return errorCode + ": " + errorMessage;
    }
}
