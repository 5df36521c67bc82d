/*
 * Publishes resource events to the ingestion service one at a time, blocking until each post
 * succeeds or retrying gives up. publishEvent picks update, delete or heartbeat by the event's
 * runtime type, and each send method wraps its payload in an Event stamped with the given time,
 * posts it through the shared client under the shared retry policy, logs it and records success in
 * a metrics scope. Any failure surfaces as a PublishingException, or as
 * RetryablePublishingException when PublishingUtils judges the cause retryable. The client and
 * policy are fixed at construction and reused by every call.
 */
package com.oracle.pic.rqs.publishing;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.bearer.BearerTokenClientAuthenticationConfig;
import com.oracle.bmc.auth.tls.TlsConfig;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.rqs.ingestion.RqsIngestion;
import com.oracle.pic.rqs.ingestion.model.DeleteResource;
import com.oracle.pic.rqs.ingestion.model.Event;
import com.oracle.pic.rqs.ingestion.model.Heartbeat;
import com.oracle.pic.rqs.ingestion.model.UpdateResource;
import com.oracle.pic.rqs.ingestion.requests.PostEventRequest;
import com.oracle.pic.rqs.publishing.api.ResourcePublisher;
import com.oracle.pic.rqs.publishing.ingestion.RqsIngestionClientFactory;
import com.oracle.pic.rqs.publishing.model.CreateOrUpdateResourceEvent;
import com.oracle.pic.rqs.publishing.model.DeleteResourceEvent;
import com.oracle.pic.rqs.publishing.model.HeartbeatResourceEvent;
import com.oracle.pic.rqs.publishing.model.ResourceEvent;
import com.oracle.pic.rqs.publishing.utils.PublishingUtils;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lombok.NonNull;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SyncResourcePublisher builds an index request and sends the events to the RqsIngestion service synchronously.
 */
public class SyncResourcePublisher implements ResourcePublisher {

    private static final Logger log = LoggerFactory.getLogger(SyncResourcePublisher.class);

    /**
     * Metric scope names derive from the simple class name, giving
     * SyncResourcePublisher.Heartbeat, SyncResourcePublisher.Update and
     * SyncResourcePublisher.Delete; the last two are visible within the package.
     */
    private static final String METRIC_SCOPE_PREFIX = SyncResourcePublisher.class.getSimpleName();
    private static final String HEARTBEAT_METRIC_SCOPE = METRIC_SCOPE_PREFIX + ".Heartbeat";
    static final String UPDATE_METRIC_SCOPE = METRIC_SCOPE_PREFIX + ".Update";
    static final String DELETE_METRIC_SCOPE = METRIC_SCOPE_PREFIX + ".Delete";

    private final RqsIngestion rqsIngestionClient;
    private final RetryPolicy retryPolicy;

    /**
     * Each get returns a new policy, so publishers built from the default do not share one
     * instance. With the library's default growth factor of two, waits run 500, 1000, 2000, 2000
     * ms and so on, and retrying stops once 10 seconds have passed; whether to retry is left to
     * PublishingUtils.isIngestionExceptionRetryable.
     */
    public static final Supplier<RetryPolicy> defaultRetryPolicySupplier =
            () -> new RetryPolicy().withBackoff(500, 2000, TimeUnit.MILLISECONDS)
                    .withMaxDuration(10, TimeUnit.SECONDS)
                    .retryIf(PublishingUtils::isIngestionExceptionRetryable);

    public SyncResourcePublisher(RqsIngestion rqsIngestionClient) {
        this(rqsIngestionClient, defaultRetryPolicySupplier.get());
    }

    /**
     * Lombok's NonNull checks throw NullPointerException for a null client or policy before either
     * field is set.
     */
    public SyncResourcePublisher(@NonNull RqsIngestion rqsIngestionClient, @NonNull RetryPolicy retryPolicy) {
        this.rqsIngestionClient = rqsIngestionClient;
        this.retryPolicy = retryPolicy;
    }

    /**
     * Builds a synchronous RqsIngestion client using the specified endpoint and tlsConfig.
     * @deprecated use {@link #SyncResourcePublisher(RqsIngestion)}.
     */
    @Deprecated
    public SyncResourcePublisher(String endpoint, RetryPolicy retryPolicy, TlsConfig tlsConfig) {
        // The deprecated constructors build their own client from connection details through
        // RqsIngestionClientFactory instead of taking one, and store the given retry policy as is.
        this.rqsIngestionClient = RqsIngestionClientFactory.createSyncClient(endpoint, tlsConfig);
        this.retryPolicy = retryPolicy;
    }

    /**
     * Builds a synchronous RqsIngestion client using the specified endpoint, tlsConfig and bearer token.
     * @deprecated use {@link #SyncResourcePublisher(RqsIngestion)}.
     */
    @Deprecated
    public SyncResourcePublisher(String endpoint, RetryPolicy retryPolicy, TlsConfig tlsConfig,
                                 BearerTokenClientAuthenticationConfig bearerToken) {
        this.rqsIngestionClient = RqsIngestionClientFactory.createSyncClient(endpoint, tlsConfig,
                bearerToken);
        this.retryPolicy = retryPolicy;
    }

    /**
     * Builds a synchronous RqsIngestion client using the specified endpoint and authenticationDetailsProvider.
     * @deprecated use {@link #SyncResourcePublisher(RqsIngestion)}.
     */
    @Deprecated
    public SyncResourcePublisher(String endpoint, RetryPolicy retryPolicy,
                                 BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this.rqsIngestionClient = RqsIngestionClientFactory.createSyncClient(endpoint, authenticationDetailsProvider);
        this.retryPolicy = retryPolicy;
    }

    /**
     * Builds a synchronous RqsIngestion client using the specified endpoint and tlsConfig.
     * @deprecated use {@link #SyncResourcePublisher(RqsIngestion)}.
     */
    @Deprecated
    public SyncResourcePublisher(String endpoint, TlsConfig tlsConfig) {
        // The deprecated overloads without a retry policy delegate to their counterparts with a
        // fresh default policy.
        this(endpoint, defaultRetryPolicySupplier.get(), tlsConfig);
    }

    /**
     * Builds a synchronous RqsIngestion client using the specified endpoint, tlsConfig and bearer token.
     * @deprecated use {@link #SyncResourcePublisher(RqsIngestion)}.
     */
    @Deprecated
    public SyncResourcePublisher(String endpoint, TlsConfig tlsConfig,
                                 BearerTokenClientAuthenticationConfig bearerToken) {
        this(endpoint, defaultRetryPolicySupplier.get(), tlsConfig, bearerToken);
    }

    /**
     * Builds a synchronous RqsIngestion client using the specified endpoint and authenticationDetailsProvider.
     * @deprecated use {@link #SyncResourcePublisher(RqsIngestion)}.
     */
    @Deprecated
    public SyncResourcePublisher(String endpoint, BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(endpoint, defaultRetryPolicySupplier.get(), authenticationDetailsProvider);
    }

    /**
     * Builds a synchronous RqsIngestion client using the optional rqs and auth endpoints.
     * @deprecated use {@link #SyncResourcePublisher(RqsIngestion)}.
     */
    @Deprecated
    public SyncResourcePublisher(Optional<String> rqsEndpoint,
                                 Optional<String> authEndpoint,
                                 RetryPolicy retryPolicy) {
        // Both endpoints are passed on as given, empty Optionals included, and their handling is
        // left to the factory.
        this.rqsIngestionClient = RqsIngestionClientFactory.createSyncClient(rqsEndpoint, authEndpoint);
        this.retryPolicy = retryPolicy;
    }

    /**
     * Builds a synchronous RqsIngestion client using the optional rqs and auth endpoints.
     * @deprecated use {@link #SyncResourcePublisher(RqsIngestion)}.
     */
    @Deprecated
    public SyncResourcePublisher(Optional<String> rqsEndpoint, Optional<String> authEndpoint) {
        this(rqsEndpoint, authEndpoint, defaultRetryPolicySupplier.get());
    }

    @Override
    public void publishEvent(ResourceEvent resourceEvent) {
        // Stamps the event with the current time at the moment of this call, not at the moment a
        // retry is sent.
        publishEvent(resourceEvent, new Date());
    }

    @Override
    public void publishEvent(@NonNull ResourceEvent resourceEvent, @NonNull Date eventTimestamp) {
        // Dispatch goes by runtime type and returns after the one matching send; any other
        // ResourceEvent type gets IllegalArgumentException before anything is posted. A null event
        // or timestamp never reaches this check because Lombok's NonNull throws
        // NullPointerException first.
        if (resourceEvent instanceof CreateOrUpdateResourceEvent) {
            CreateOrUpdateResourceEvent createOrUpdateResourceEvent = (CreateOrUpdateResourceEvent)  resourceEvent;
            sendIndexRequest(createOrUpdateResourceEvent.getIndexResource(), eventTimestamp);
        } else if (resourceEvent instanceof DeleteResourceEvent) {
            DeleteResourceEvent deleteResourceEvent = (DeleteResourceEvent) resourceEvent;
            sendDeleteRequest(deleteResourceEvent.getDeleteResource(), eventTimestamp);
        } else if (resourceEvent instanceof HeartbeatResourceEvent) {
            HeartbeatResourceEvent heartbeatResourceEvent = (HeartbeatResourceEvent) resourceEvent;
            sendHeartbeatRequest(heartbeatResourceEvent.getHeartbeat(), eventTimestamp);
        } else {
            throw new IllegalArgumentException("Unsupported resource event " + resourceEvent.getClass().getSimpleName());
        }
    }

    /**
     * Builds and sends the index request to the rqs ingestion service.
     */
    private void sendIndexRequest(UpdateResource updateResource, Date eventTimestamp) {
        // The Event is built once, before the retry loop, so every attempt posts the same payload,
        // type and timestamp.
        Event event = Event.builder()
                .payload(updateResource)
                .type("update")
                .timestamp(eventTimestamp)
                .build();
        // recordSuccess is only reached after the post returns and the log line runs; on failure
        // the scope is closed by try-with-resources before the catch block runs, without a
        // recorded success.
        try (MetricsScope metricsScope = MetricsScope.create(UPDATE_METRIC_SCOPE, true, true)) {
            // Failsafe runs the lambda and repeats it under retryPolicy; each attempt builds a new
            // PostEventRequest with no request id, callback or retry configuration of its own.
            Failsafe.with(retryPolicy).run(() ->
                rqsIngestionClient.postEvent(
                    PostEventRequest.builder()
                            .event(event)
                            .build())
            );
            log.info("Sent index request {}", updateResource);
            metricsScope.recordSuccess();
        } catch (Exception e) {
            // Any exception in the try block, whether from the post, the retry handling, the log
            // call or the metrics scope, is wrapped, so callers see only PublishingException or
            // its retryable subtype.
            throw buildPublishingException("Failed to send index request " + updateResource, e);
        }
    }

    /**
     * Sends delete request to the rqs ingestion service.
     */
    public void sendDeleteRequest(DeleteResource deleteResource, Date eventTimestamp) {
        // Public entry point that sends a delete directly, with the same build, retry, log,
        // metrics and wrapping steps as the index path but under DELETE_METRIC_SCOPE and event
        // type delete.
        Event event = Event.builder()
                .payload(deleteResource)
                .type("delete")
                .timestamp(eventTimestamp)
                .build();
        try (MetricsScope metricsScope = MetricsScope.create(DELETE_METRIC_SCOPE, true, true)) {
            Failsafe.with(retryPolicy).run(() ->
                rqsIngestionClient.postEvent(
                    PostEventRequest.builder()
                            .event(event)
                            .build())
            );
            log.info("Sent delete request {}", deleteResource);
            metricsScope.recordSuccess();
        } catch (Exception e) {
            throw buildPublishingException("Failed to send delete request " + deleteResource, e);
        }
    }

    /**
     * Sends heartbeat request to the rqs ingestion service.
     */
    public void sendHeartbeatRequest(Heartbeat heartbeat, Date eventTimestamp) {
        // Public entry point that sends a heartbeat with the same steps as the delete path, using
        // event type heartbeat.
        Event event = Event.builder()
                .payload(heartbeat)
                .type("heartbeat")
                .timestamp(eventTimestamp)
                .build();

        // Heartbeat requests are counted in their own metric scope HEARTBEAT_METRIC_SCOPE.
        try (MetricsScope metricsScope = MetricsScope.create(HEARTBEAT_METRIC_SCOPE, true, true)) {
            Failsafe.with(retryPolicy).run(() ->
                rqsIngestionClient.postEvent(
                    PostEventRequest.builder()
                            .event(event)
                            .build())
            );
            log.info("Sent heartbeat request {}", heartbeat);
            metricsScope.recordSuccess();
        } catch (Exception e) {
            throw buildPublishingException("Failed to send heartbeat request " + heartbeat, e);
        }
    }

    /**
     * Picks the exception class from the caught cause: if
     * PublishingUtils.isIngestionExceptionRetryable accepts it the caller gets
     * RetryablePublishingException, otherwise a plain PublishingException, with the message and
     * cause kept in both cases.
     */
    private static PublishingException buildPublishingException(String message, Exception cause) {
        if (PublishingUtils.isIngestionExceptionRetryable(cause)) {
            return new RetryablePublishingException(message, cause);
        }
        return new PublishingException(message, cause);
    }
}
