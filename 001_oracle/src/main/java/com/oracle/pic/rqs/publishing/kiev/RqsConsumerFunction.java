package com.oracle.pic.rqs.publishing.kiev;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.rqs.ingestion.model.DeleteResource;
import com.oracle.pic.rqs.ingestion.model.UpdateResource;
import com.oracle.pic.rqs.publishing.RetryablePublishingException;
import com.oracle.pic.rqs.publishing.api.ResourcePublisher;
import com.oracle.pic.rqs.publishing.model.CreateOrUpdateResourceEvent;
import com.oracle.pic.rqs.publishing.model.DeleteResourceEvent;
import com.oracle.pic.yakq.ConsumerFunction;
import com.oracle.pic.yakq.NonRetryableException;

import java.time.Instant;
import java.util.Date;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Turns each dequeued UpdateResource or DeleteResource into a resource event and hands it to the
 * publisher. In dry-run mode it only logs and tags metrics.
 */
@Slf4j
@AllArgsConstructor
public class RqsConsumerFunction implements ConsumerFunction<Object> {

    /**
     * The publisher for resource events.
     */
    private final ResourcePublisher resourcePublisher;

    /**
     * When {@code dryRun} is true, this consumer will not publish anything, only log all the messages that have to be
     * published.
     */
    private final boolean dryRun;

    @Override
    public void consumeOneRecord(Object record, long enqueuingTxnId, Instant approxEnqueueTime)
        throws NonRetryableException {
        // The publisher takes a Date, so the enqueue instant is cut to millisecond precision.
        Date approxEnqueueDate = new Date(approxEnqueueTime.toEpochMilli());
        try {
            if (record instanceof UpdateResource) {
                updateResource((UpdateResource) record, enqueuingTxnId, approxEnqueueDate);
            } else if (record instanceof DeleteResource) {
                deleteResource((DeleteResource) record, enqueuingTxnId, approxEnqueueDate);
            } else {
                throw new NonRetryableException("Transformed record to unknown type: " + record);
            }
        } catch (RetryablePublishingException r) {
            // Retryable publish failures are logged and rethrown as they are, so the record is retried.
            // They are not wrapped as NonRetryableException.
            log.warn("Failed to publish message to RQS, allowing retry", r);
            throw r;
        } catch (Exception ex) {
            // Every other failure leaves this method as a NonRetryableException.
            throw new NonRetryableException(ex);
        }
    }


    /**
     * The identifier is used only for logging and metrics, and may be null. A record without its
     * own version is versioned by the enqueuing transaction id.
     */
    private void updateResource(UpdateResource resource, long enqueuingTxnId, Date approxEnqueueDate) {
        String identifier = attemptToExtractIdentifier(resource);
        CreateOrUpdateResourceEvent resourceEvent = CreateOrUpdateResourceEvent.of(resource);
        if (resource.getResourceVersion() == null) {
            // No resource version was set, so the enqueuing transaction id is used as the version.
            log.info("Issuing IndexResource for identifier '{}' and new version {}", identifier, enqueuingTxnId);
            // The copy is rebuilt through the validating factory, so a negative transaction id is
            // rejected with IllegalArgumentException. That then surfaces as NonRetryableException.
            resourceEvent = resourceEvent.copyWithNewResourceVersion(enqueuingTxnId);

        } else {
            log.info("Issuing IndexResource for identifier '{}'", identifier);
        }
        // Tagging happens before the dry-run check, so dry runs are also visible in metrics.
        attemptToAddIdentifierToMetricScope(identifier);
        if (!dryRun) {
            resourcePublisher.publishEvent(resourceEvent, approxEnqueueDate);
        }
    }

    /**
     * Mirrors updateResource for deletes, with the same versioning rule.
     */
    private void deleteResource(DeleteResource resource, long enqueuingTxnId, Date approxEnqueueDate) {
        String identifier = attemptToExtractIdentifier(resource);
        DeleteResourceEvent deleteResourceEvent = DeleteResourceEvent.of(resource);
        if (resource.getResourceVersion() == null) {
            // No resource version was set, so the enqueuing transaction id is used as the version.
            log.info("Issuing DeleteResource for identifier '{}' and new version {}", identifier, enqueuingTxnId);
            deleteResourceEvent = deleteResourceEvent.copyWithNewResourceVersion(enqueuingTxnId);
        } else {
            log.info("Issuing DeleteResource for identifier '{}'", identifier);
        }
        attemptToAddIdentifierToMetricScope(identifier);
        if (!dryRun) {
            resourcePublisher.publishEvent(deleteResourceEvent, approxEnqueueDate);
        }
    }

    /**
     * Does nothing when there is no identifier or no current metrics scope.
     */
    private static void attemptToAddIdentifierToMetricScope(String identifier) {
        if (identifier != null) {
            MetricsScope currentScope = MetricsScope.current();
            if (currentScope != null) {
                currentScope.addProperty("rqs.identifier", identifier);
            }
        }
    }

    /**
     * Try to identify the identifier of the resource that will be updated.  May return {@code null}.
     * @param record the request record.
     * @return the identifier, if it's possible.
     */
    private static String attemptToExtractIdentifier(Object record) {
        String identifier = null;
        if (record instanceof UpdateResource) {
            UpdateResource request = (UpdateResource) record;
            Object resource = request.getResource();
            identifier = attemptToExtractIdentifierFromMap(resource);
        } else if (record instanceof DeleteResource) {
            DeleteResource request = (DeleteResource) record;
            Object resource = request.getResource();
            identifier = attemptToExtractIdentifierFromMap(resource);
        }
        return identifier;
    }

    /**
     * Looks for "identifier" first and falls back to "id" only when that key is missing or null.
     * Non-String values give null: {"identifier": 7, "id": "x"} yields null, and so does {"id":
     * 42}.
     */
    private static String attemptToExtractIdentifierFromMap(Object resourceObj) {
        if (!(resourceObj instanceof Map)) {
            return null;
        }
        Map resource = (Map) resourceObj;
        Object identifier = resource.get("identifier");
        if (identifier == null) {
            identifier = resource.get("id");
        }
        if (identifier instanceof String) {
            return (String) identifier;
        }
        return null;
    }
}
