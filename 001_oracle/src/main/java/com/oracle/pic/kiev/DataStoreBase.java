package com.oracle.pic.kiev;

import com.oracle.pic.kiev.exceptions.SequenceAlreadyExists;
import com.oracle.pic.kiev.exceptions.SequenceNotFound;

import java.io.Closeable;
import java.util.List;

/**
 * A base interface for providing database management operations.
 */
public interface DataStoreBase extends Closeable {
    /**
     * Get the configuration object used to setup this DataStore
     *
     * @return a {@link DataStoreConfigBase} object
     */
    DataStoreConfigBase getConfig();

    /**
     * Closes this data store.
     */
    @Override
    void close();

    /**
     * Queries the transaction ID that is being processed
     *
     * @return the current transaction ID
     */
    long getCurrentTransactionID();

    /**
     * Create a new the sequence as described in {@link SequenceDescription}
     *
     * @param sequenceDescription a {@link SequenceDescription} to create
     * @return a {@link Sequence} that can be used inside a <code>Transaction</code>
     * @throws SequenceAlreadyExists if sequence already exists
     */
    Sequence createSequence(SequenceDescription sequenceDescription) throws SequenceAlreadyExists;

    /**
     * Get an existing sequence
     *
     * @param sequenceName sequence name
     * @return a {@link Sequence} that can be used inside a <code>Transaction</code>
     */
    Sequence getSequence(String sequenceName);

    /**
     * Enumerate all sequences in the database
     *
     * @return a {@link List} of all sequence descriptions in the database
     */
    List<SequenceDescription> enumerateSequences();

    /**
     * Drop an existing sequence
     *
     * @param sequenceName sequence name
     * @return true if drop is successful
     * @throws SequenceNotFound if the sequence does not exist
     */
    boolean dropSequence(String sequenceName) throws SequenceNotFound;

    /**
     * Get the number of used DB connections in the connection pool at the moment.
     *
     * @return Active DB connections in the pool
     * @deprecated Use an alternate mechanism to get the number of used DB connections.
     */
    @Deprecated
    int getUsedConnectionCount();
}
