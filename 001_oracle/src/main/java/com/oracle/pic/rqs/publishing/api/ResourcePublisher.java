package com.oracle.pic.rqs.publishing.api;

import com.oracle.pic.rqs.publishing.model.ResourceEvent;

import java.util.Date;

/**
 * A publisher which accepts ResourceEvents and attempts to deliver them to RQS.
 */
public interface ResourcePublisher {
    /**
     * Attempts to publish the event to RQS.
     *
     * @param resourceEvent The resource event to publish to RQS.
     */
    void publishEvent(ResourceEvent resourceEvent);

    /**
     * Attempts to publish the event to RQS by an absolute deadline.
     * @param resourceEvent The resource event to publish to RQS.
     * @param deadline The time by which the event must be published.
     */
    void publishEvent(ResourceEvent resourceEvent, Date deadline);
}
