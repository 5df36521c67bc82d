/*
 * Runs two background services as one Dropwizard Managed object: the queue Consumer passed in, and
 * an inner heartbeat service that periodically publishes one HeartbeatResourceEvent per configured
 * resource type through the ResourcePublisher. The heartbeat service holds the same Consumer and
 * sends nothing unless that consumer reports being running and active, so heartbeats follow the
 * consumer's state. start and stop only request state changes asynchronously and return without
 * waiting.
 */
package com.oracle.pic.rqs.publishing.kiev;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.Service;
import com.oracle.pic.commons.clock.MonoClock;
import com.oracle.pic.commons.clock.PracticalMonoClock;
import com.oracle.pic.commons.jittersvc.AbstractJitteredExecutionThreadService;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.rqs.publishing.api.ResourcePublisher;
import com.oracle.pic.rqs.publishing.model.HeartbeatResourceEvent;
import com.oracle.pic.yakq.Consumer;

import io.dropwizard.lifecycle.Managed;

import java.time.Duration;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Managed} instance that manages the resource ingestion/consumption services:
 *
 * <ul>
 *     <li>A {@link Consumer} instance that consumes messages from Kiev.</li>
 *     <li>A {@link RqsHeartbeatService} instance that sends
 *         {@link com.oracle.pic.rqs.publishing.model.HeartbeatResourceEvent}s to RQS for the set of {@code resourceTypes}
 *         provided at construction time.</li>
 * </ul>
 */
public class ResourceQueryModelPusher implements Managed {

    private static final Logger log = LoggerFactory.getLogger(ResourceQueryModelPusher.class);

    /**
     * Shared with the heartbeat service, which checks its running and active state on each run.
     */
    private final Consumer<?> consumer;

    private final Service heartbeatService;

    /**
     * See {@link ResourceIngestionHelper} for details
     */
    public ResourceQueryModelPusher(@NonNull ResourcePublisher resourcePublisher,
                                    @NonNull
                                            Consumer<?> consumer,
                                    Optional<String> httpScopeHeader,
                                    @NonNull Set<String> resourceTypes) {
        this.consumer = consumer;

        // The resourceTypes set is kept as given, not copied, so later changes by the caller show
        // up in later heartbeat rounds; an empty set means no heartbeats are sent.
        this.heartbeatService = new RqsHeartbeatService(consumer, resourcePublisher, httpScopeHeader, resourceTypes);
    }

    @Override
    public void start() {
        log.info("Staring RQS dropwizard managed object");
        consumer.startAsync();
        heartbeatService.startAsync();
        log.info("Started RQS dropwizard managed object");
    }

    @Override
    public void stop() {
        log.info("Stopping RQS dropwizard managed object");
        // Stopping runs in reverse of start order; neither call waits for its service to
        // terminate.
        heartbeatService.stopAsync();
        consumer.stopAsync();
        log.info("Stopped RQS dropwizard managed object");
    }

    @VisibleForTesting
    static class RqsHeartbeatService extends AbstractJitteredExecutionThreadService {
        private static final Logger log = LoggerFactory.getLogger(RqsHeartbeatService.class);
        private final Consumer<?> messageConsumerService;
        private final ResourcePublisher resourcePublisher;
        private final Optional<String> scope;
        private final Set<String> resourceTypes;

        private RqsHeartbeatService(Consumer<?> messageConsumerService,
                                    ResourcePublisher resourcePublisher,
                                    final Optional<String> scope,
                                    Set<String> resourceTypes) {
            this(messageConsumerService, resourcePublisher, scope, resourceTypes, new PracticalMonoClock());
        }

        @VisibleForTesting
        RqsHeartbeatService(Consumer<?> messageConsumerService,
                                    ResourcePublisher resourcePublisher,
                                    final Optional<String> scope,
                                    Set<String> resourceTypes,
                                    @NonNull MonoClock clock) {
            // The clock is injectable through the package-private constructor so tests can control
            // time; runs are scheduled with a 45-second Delay and low-direction jitter.
            super("RqsHeartbeatService",
                    clock,
                    Duration.ofSeconds(45),
                    ScheduleType.Delay,
                    10,
                    JitterDirection.Low);
            this.messageConsumerService = messageConsumerService;
            this.resourcePublisher = resourcePublisher;
            this.scope = scope;
            this.resourceTypes = resourceTypes;
        }

        @Override
        protected void runWithExceptions() {
            // Heartbeats go out only while the consumer reports both running and active; each
            // skipped round is checked again on the next scheduled run.
            if (!messageConsumerService.isRunning()) {
                log.warn("The message consumer service is not running, will not send heartbeats to RQS");
                return;
            }

            if (!messageConsumerService.isActive()) {
                log.info("The message consumer service is not active, will not send heartbeats to RQS");
                return;
            }

            // Send one heartbeat per resource type
            resourceTypes.forEach(this::sendHeartbeat);
        }

        /**
         * Catches every Exception per resource type, so one failed publish is logged and the loop
         * goes on with the remaining types, and the service run itself does not fail.
         */
        private void sendHeartbeat(String resourceType) {
            try {
                log.info("Attempting to send RQS heartbeat for {}", resourceType);
                // The metric name includes the resource type, e.g. widget gives
                // RqsHeartbeatService.Publish.widget; success is recorded only when publishEvent
                // returns normally, and the scope is closed either way.
                try (MetricsScope operationMetricsScope =
                             MetricsScope.create("RqsHeartbeatService.Publish." + resourceType, true, true)) {
                    // The optional scope header is passed to the event unchanged, empty included.
                    resourcePublisher.publishEvent(HeartbeatResourceEvent.of(scope, resourceType));
                    operationMetricsScope.recordSuccess();
                }
            } catch (Exception e) {
                log.warn("Failed to send RQS heartbeat for {}", resourceType, e);
            }
        }
    }
}
