package com.oracle.pic.rqs.publishing.kiev;

import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.rqs.publishing.model.ResourceEvent;

/**
 * Publishes resource event transactionally.
 */
public interface TransactionalResourcePublisher {

    /**
     * Publish a resource change event (creates, updates, deletes).
     *
     * @param event The event to be published.
     * @param txn   The transaction within which the event will be enqueued for publishing.
     */
    void publishEvent(ResourceEvent event, Transaction txn);

}
