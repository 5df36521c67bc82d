/*
 * Unchecked exception for an unexpected internal error, built from a message, a cause, or both.
 */
package com.oracle.pic.kiev.exceptions;

/**
 * A custom unchecked exception for indicating an unexpected error in Kiev.
 */
public class KievInternalException extends RuntimeException {
    public KievInternalException(String message, Throwable cause) {
        super(message, cause);
    }

    public KievInternalException(String message) {
        super(message);
    }

    public KievInternalException(Throwable cause) {
        super(cause);
    }

    /**
     * Prints the message, or "null" when there is none. If a cause is present, it adds a newline,
     * the cause's toString and a trailing newline. Unlike Throwable's default, the class name is
     * not included.
     */
    @Override
    public String toString() {
        String msg = this.getMessage() == null ? "null" : this.getMessage();
        StringBuilder str = new StringBuilder(msg);
        if (null != this.getCause()) {
            str.append("\n")
                    .append(this.getCause().toString())
                    .append("\n");
        }
        return str.toString();
    }
}
