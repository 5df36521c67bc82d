/*
 * Checked exception for a missing sequence that builds its message from the sequence and data
 * store names and keeps both.
 */
package com.oracle.pic.kiev.exceptions;

public class SequenceNotFound extends Exception {
    private final String sequenceName;
    private final String dataStoreName;

    public SequenceNotFound(String sequenceName, String dataStoreName) {
        // For example, seq1 in store main gives: Sequence 'seq1' was not found in data store
        // 'main'.
        super("Sequence '" + sequenceName + "' was not found in data store '" + dataStoreName + "'.");
        this.sequenceName = sequenceName;
        this.dataStoreName = dataStoreName;
    }

    public String getSequenceName() {
        return sequenceName;
    }

    public String getDataStoreName() {
        return dataStoreName;
    }
}
