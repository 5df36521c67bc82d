/*
 * Checked exception for a sequence that already exists, carrying the sequence name, message and
 * cause.
 */
package com.oracle.pic.kiev.exceptions;

public class SequenceAlreadyExists extends Exception {
    private final String sequenceName;

    public SequenceAlreadyExists(String sequenceName, String message, Exception cause) {
        super(message, cause);
        this.sequenceName = sequenceName;
    }

    public String getSequenceName() {
        return sequenceName;
    }
}
