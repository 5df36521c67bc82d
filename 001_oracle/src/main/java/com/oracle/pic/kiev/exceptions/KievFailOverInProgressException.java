package com.oracle.pic.kiev.exceptions;

/**
 * A custom unchecked exception encapsulating "connection timeout" and any other exception
 * to indicate an infrequent but very short duration Kiev failover is
 * in progress and request can be retried after small delay and/or reconnection and e.g.,
 * cell cache refresh.
 */
public class KievFailOverInProgressException extends RuntimeException {
    public KievFailOverInProgressException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Omits the class name that the default toString adds; a null message prints as "null", and
     * the cause follows on its own line.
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
