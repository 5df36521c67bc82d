package com.oracle.pic.kiev.exceptions;

import javax.ws.rs.ClientErrorException;

/**
 * A custom client-side exception indicating that application traffic has exceeded
 * specified throttles.
 */
public class ThrottledException extends ClientErrorException {
    /**
     * 429 is the HTTP Too Many Requests status; ClientErrorException accepts only 4xx codes.
     */
    public static final int HTTP_TOO_MANY_REQUESTS_CODE = 429;

    public ThrottledException(String message) {
        super(message, HTTP_TOO_MANY_REQUESTS_CODE);
    }

    public ThrottledException(String message, Throwable cause) {
        super(message, HTTP_TOO_MANY_REQUESTS_CODE, cause);
    }
}
