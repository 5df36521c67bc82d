/*
 * Unwraps a resource event into the request object it carries and enqueues that object on a yakq
 * publisher within the caller's transaction, so the message is enqueued as part of that
 * transaction.
 */
package com.oracle.pic.rqs.publishing.kiev;

import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.rqs.publishing.model.CreateOrUpdateResourceEvent;
import com.oracle.pic.rqs.publishing.model.DeleteResourceEvent;
import com.oracle.pic.rqs.publishing.model.ResourceEvent;
import com.oracle.pic.yakq.Publisher;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class YakqResourcePublisher implements TransactionalResourcePublisher {
    private final Publisher<Object> publisher;

    @Override
    public void publishEvent(ResourceEvent resourceEvent, Transaction txn) {
        publisher.enqueue(txn, getPayload(resourceEvent));
    }

    /**
     * Create-or-update events yield their UpdateResource and delete events their wrapped delete
     * request; any other event type throws IllegalArgumentException, so nothing is enqueued for
     * it.
     */
    private Object getPayload(ResourceEvent resourceEvent) {
        if (resourceEvent instanceof CreateOrUpdateResourceEvent) {
            return ((CreateOrUpdateResourceEvent) resourceEvent).getIndexResource();
        } else if (resourceEvent instanceof DeleteResourceEvent) {
            return ((DeleteResourceEvent) resourceEvent).getDeleteResource();
        } else {
            throw new IllegalArgumentException("Unsupported resource event:" + resourceEvent.getClass());
        }
    }
}
