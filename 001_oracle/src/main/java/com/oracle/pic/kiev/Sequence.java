package com.oracle.pic.kiev;

/**
 * getNextValue advances the sequence; getCurrentValue only reads it.
 */
public interface Sequence {

    long getID();

    DataStoreBase getDataStore();

    SequenceDescription getDescription();

    /**
     * Returns the current value of the sequence.
     */
    long getCurrentValue();

    /**
     * Increase the value of the sequence and return the new value.
     */
    long getNextValue();
}
