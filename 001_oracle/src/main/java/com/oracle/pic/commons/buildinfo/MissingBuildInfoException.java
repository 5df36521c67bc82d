package com.oracle.pic.commons.buildinfo;

/**
 * An exception thrown if a build is missing required build info.
 */
public class MissingBuildInfoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so code that reads build info need not declare it.
     */
    public MissingBuildInfoException(String message) {
        super(message);
    }

    public MissingBuildInfoException(Throwable cause) {
        super(cause);
    }

    public MissingBuildInfoException(String message, Throwable cause) {
        super(message, cause);
    }
}
