package com.oracle.pic.rqs.publishing.kiev;

import com.google.common.base.Preconditions;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.tls.TlsConfig;
import com.oracle.pic.kiev.mapping.MappedDataStore;
import com.oracle.pic.rqs.ingestion.RqsIngestion;
import com.oracle.pic.rqs.publishing.SyncResourcePublisher;
import com.oracle.pic.rqs.publishing.api.ResourcePublisher;
import com.oracle.pic.rqs.publishing.kiev.tools.FailedRecordReprocessor;
import com.oracle.pic.rqs.publishing.kiev.utils.RqsYakqSerializer;
import com.oracle.pic.yakq.Consumer;
import com.oracle.pic.yakq.FailureConsumer;
import com.oracle.pic.yakq.MultiYakqSinglePdbHelper;
import com.oracle.pic.yakq.Yakq;
import com.oracle.pic.yakq.YakqConsumerConfig;
import com.oracle.pic.yakq.YakqDependencies;

import io.dropwizard.lifecycle.Managed;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Entry point for clients that publish events to Kiev and subsequently consume and ingest them into the RQS.  Callers
 * of this helper should create a distinct instance of the ResourceIngestionHelper for each client of RQS that they
 * are facilitating to ingest events into RQS.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("yakq")))
public class ResourceIngestionHelper {

    // Every helper built with the single-argument constructor uses this one queue name, so all of
    // them share the same queue.
    private static final String YAKQ_NAME = "rqs";
    // Used only by the RqsIngestion overload without a config. Every other overload that builds a
    // default config takes the YakqConsumerConfig builder's own defaults instead.
    private static final int DEFAULT_NUMBER_ATTEMPTS_TO_PROCESS_RECORD = 30;
    private static final int DEFAULT_YAKQ_DEQUEUE_BATCH_SIZE = 5000;
    // One queue per helper. Every publisher, consumer and failure consumer this helper creates
    // works on this same instance.
    private final Yakq<Object> yakq;

    /**
     * Construct helper along with DB for the producer and consumer.
     *
     * @param mappedDataStore for the producer and consumer to use
     */
    public ResourceIngestionHelper(MappedDataStore mappedDataStore) {
        YakqDependencies<Object> deps = YakqDependencies.builder()
                .name(YAKQ_NAME)
                .serializer(new RqsYakqSerializer())
                .mappedDataStore(mappedDataStore)
                .build();

        yakq = Yakq.forProduction(deps);
    }

    /**
     * Construct helper along with DB for the producer and consumer.
     *
     * @param mappedDataStore for the producer and consumer to use
     * @param clientName      unique key dedicated to the client service
     */
    public ResourceIngestionHelper(MappedDataStore mappedDataStore, String clientName) {
        // The caller's clientName becomes the queue name, so it must be unique per client service,
        // or two clients would share a queue.
        YakqDependencies<Object> deps = YakqDependencies.builder()
                .name(clientName)
                .serializer(new RqsYakqSerializer())
                .mappedDataStore(mappedDataStore)
                .build();
        // Alternative naming is applied to the dependencies, so it must run before the queue is
        // built from them.
        MultiYakqSinglePdbHelper.setAlternativeNaming(deps);

        yakq = Yakq.forProduction(deps);
    }

    // Each call wraps a new publisher around the same queue. Events from every publisher land in
    // the consumers this helper creates.
    public TransactionalResourcePublisher createPublisher() {
        return new YakqResourcePublisher(yakq.publisher());
    }

    public Managed createManagedComponent(RqsIngestion rqsIngestionClient,
                                          Optional<String> httpScopeHeader,
                                          Set<String> resourceTypes) {
        // Caps processing at 30 attempts per record before removal and dequeues up to 5000 records
        // per batch.
        return createManagedComponent(
                rqsIngestionClient,
                httpScopeHeader,
                resourceTypes,
                YakqConsumerConfig.builder()
                        .processingAttemptsBeforeRemoval(DEFAULT_NUMBER_ATTEMPTS_TO_PROCESS_RECORD)
                        .dequeueBatchSize(DEFAULT_YAKQ_DEQUEUE_BATCH_SIZE)
                        .build());
    }


    public Managed createManagedComponent(RqsIngestion rqsIngestionClient,
                                          Optional<String> httpScopeHeader,
                                          Set<String> resourceTypes,
                                          YakqConsumerConfig yakqConsumerConfig) {
        // The supplier is asked for a fresh retry policy on each call, so components do not share
        // a policy instance.
        ResourcePublisher resourcePublisher = new SyncResourcePublisher(rqsIngestionClient, SyncResourcePublisher.defaultRetryPolicySupplier.get());

        return createManagedComponent(resourcePublisher,
                httpScopeHeader, resourceTypes, yakqConsumerConfig);
    }

    /**
     * Creates a managed service that consumes messages from the YakQueue (over Kiev) corresponding to this Yakq
     * instance and publishes the messages to the {@link SyncResourcePublisher}.
     *
     * @deprecated Please use {@link #createManagedComponent(RqsIngestion, Optional, Set)}.
     */
    @Deprecated
    public Managed createManagedComponent(String rqsIngestionEndpoint,
                                          TlsConfig tlsConfig,
                                          Optional<String> httpScopeHeader,
                                          Set<String> resourceTypes) {
        // Uses the builder's default consumer config, not the 30-attempt, 5000-record defaults of
        // the RqsIngestion overload.
        return createManagedComponent(rqsIngestionEndpoint, tlsConfig, httpScopeHeader, resourceTypes,
                YakqConsumerConfig.builder().build());
    }

    /**
     * Creates a managed service that consumes and publishes messages from the YakQueue (over Kiev) corresponding to this
     * Yakq instance configured with YakqConsumerConfig.
     *
     * @deprecated Please use {@link #createManagedComponent(RqsIngestion, Optional, Set, YakqConsumerConfig)}.
     */
    @Deprecated
    public Managed createManagedComponent(@NonNull String rqsIngestionEndpoint,
                                          @NonNull TlsConfig tlsConfig,
                                          Optional<String> httpScopeHeader,
                                          @NonNull Set<String> resourceTypes,
                                          @NonNull YakqConsumerConfig consumerConfig) {
        ResourcePublisher resourcePublisher = new SyncResourcePublisher(rqsIngestionEndpoint, tlsConfig);

        return createManagedComponent(resourcePublisher, httpScopeHeader, resourceTypes, consumerConfig);
    }


    /**
     * Creates a managed consumer that publishes with instance principal authentication.
     *
     * @deprecated Please use {@link #createManagedComponent(RqsIngestion, Optional, Set)}.
     */
    @Deprecated
    public Managed createManagedComponent(Optional<String> rqsIngestionEndpoint,
                                          Optional<String> federationEndpoint,
                                          Optional<String> httpScopeHeader,
                                          @NonNull Set<String> resourceTypes) {
        if (resourceTypes == null) {
            throw new NullPointerException("resourceTypes");
        }

        return createManagedComponent(rqsIngestionEndpoint,
                federationEndpoint,
                httpScopeHeader,
                resourceTypes,
                YakqConsumerConfig.builder().build());
    }


    /**
     * Creates a managed consumer that publishes with instance principal authentication.
     *
     * @deprecated Please use {@link #createManagedComponent(RqsIngestion, Optional, Set, YakqConsumerConfig)}.
     */
    @Deprecated
    public Managed createManagedComponent(Optional<String> rqsIngestionEndpoint,
                                          Optional<String> federationEndpoint,
                                          Optional<String> httpScopeHeader,
                                          @NonNull Set<String> resourceTypes,
                                          @NonNull YakqConsumerConfig consumerConfig) {
        if (resourceTypes == null) {
            throw new NullPointerException("resourceTypes");
        }
        if (consumerConfig == null) {
            throw new NullPointerException("consumerConfig");
        }

        // Publishes with instance principal authentication. Both endpoints are optional and are
        // passed through unchanged.
        ResourcePublisher resourcePublisher = new SyncResourcePublisher(rqsIngestionEndpoint, federationEndpoint);

        return createManagedComponent(resourcePublisher, httpScopeHeader, resourceTypes, consumerConfig);
    }

    /**
     * Creates a managed service that consumes messages from the YakQueue (over Kiev) corresponding to this Yakq
     * instance and publishes the messages to the {@link RqsIngestion}.
     *
     * @deprecated Please use {@link #createManagedComponent(RqsIngestion, Optional, Set)}.
     */
    @Deprecated
    public Managed createManagedComponent(@NonNull BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                          @NonNull String rqsIngestionEndpoint,
                                          Optional<String> httpScopeHeader,
                                          @NonNull Set<String> resourceTypes) {

        ResourcePublisher resourcePublisher = new SyncResourcePublisher(rqsIngestionEndpoint, authenticationDetailsProvider);

        return createManagedComponent(resourcePublisher, httpScopeHeader, resourceTypes, YakqConsumerConfig.builder().build());
    }

    /**
     * Creates a managed service that consumes messages from the YakQueue (over Kiev) corresponding to this Yakq
     * instance and publishes the messages to the {@link RqsIngestion}.
     *
     * @deprecated Please use {@link #createManagedComponent(RqsIngestion, Optional, Set, YakqConsumerConfig)}.
     */
    @Deprecated
    public Managed createManagedComponent(@NonNull BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                          @NonNull String rqsIngestionEndpoint,
                                          Optional<String> httpScopeHeader,
                                          @NonNull Set<String> resourceTypes,
                                          @NonNull YakqConsumerConfig consumerConfig) {

        ResourcePublisher resourcePublisher = new SyncResourcePublisher(rqsIngestionEndpoint,
                authenticationDetailsProvider);

        return createManagedComponent(resourcePublisher, httpScopeHeader, resourceTypes, consumerConfig);
    }

    private Managed createManagedComponent(ResourcePublisher resourcePublisher,
                                           Optional<String> httpScopeHeader,
                                           Set<String> resourceTypes,
                                           YakqConsumerConfig consumerConfig) {
        // An empty set is rejected with IllegalArgumentException before any consumer is created.
        // This path needs at least one type to send heartbeats for.
        Preconditions.checkArgument(!resourceTypes.isEmpty(),
                "Must provide at least one resource type that should be publishing");
        Consumer<Object> consumer = yakq.consumer(consumerConfig);
        // The second argument carries the dry-run flag in the reprocessor path. Live consumption
        // always passes false, so events are always published.
        consumer.withConsumeFunction(new RqsConsumerFunction(resourcePublisher, false));

        // The set is copied, so later changes to the caller's set do not change which types get
        // heartbeats.
        return new ResourceQueryModelPusher(resourcePublisher, consumer, httpScopeHeader, new HashSet<>(resourceTypes));
    }

    /**
     * Create {@link FailedRecordReprocessor} using the default retry policy.
     */
    public FailedRecordReprocessor createFailedRecordReprocessor(RqsIngestion rqsIngestionClient,
                                                                 boolean isDryRun,
                                                                 boolean allowMessageDeletion) {
        // Uses the builder's default consumer config, not the 30-attempt, 5000-record defaults
        // used for live consumption.
        return createFailedRecordReprocessor(rqsIngestionClient,
                YakqConsumerConfig.builder().build(), isDryRun, allowMessageDeletion);
    }


    /**
     * Create {@link FailedRecordReprocessor} using the default retry policy.
     */
    public FailedRecordReprocessor createFailedRecordReprocessor(RqsIngestion rqsIngestionClient,
                                                                 YakqConsumerConfig consumerConfig,
                                                                 boolean isDryRun,
                                                                 boolean allowMessageDeletion) {
        // Uses the same default retry policy supplier as live consumption.
        ResourcePublisher resourcePublisher = new SyncResourcePublisher(rqsIngestionClient,
                SyncResourcePublisher.defaultRetryPolicySupplier.get());

        return createFailedRecordReprocessor(resourcePublisher, consumerConfig, isDryRun, allowMessageDeletion);
    }


    /**
     * Create {@link FailedRecordReprocessor}.
     *
     * @deprecated Please use {@link #createFailedRecordReprocessor(RqsIngestion, boolean, boolean)}.
     */
    @Deprecated
    public FailedRecordReprocessor createFailedRecordReprocessor(TlsConfig tlsConfig,
                                                                 String rqsIngestionEndpoint,
                                                                 YakqConsumerConfig consumerConfig,
                                                                 boolean isDryRun,
                                                                 boolean allowMessageDeletion) {
        ResourcePublisher resourcePublisher = new SyncResourcePublisher(rqsIngestionEndpoint, tlsConfig);

        return createFailedRecordReprocessor(resourcePublisher, consumerConfig, isDryRun, allowMessageDeletion);
    }

    /**
     * Create {@link FailedRecordReprocessor}.
     *
     * @deprecated Please use {@link #createFailedRecordReprocessor(RqsIngestion, boolean, boolean)}.
     */
    @Deprecated
    public FailedRecordReprocessor createFailedRecordReprocessor(Optional<String> rqsIngestionEndpoint,
                                                                 Optional<String> federationEndpoint,
                                                                 YakqConsumerConfig consumerConfig,
                                                                 boolean isDryRun,
                                                                 boolean allowMessageDeletion) {
        ResourcePublisher resourcePublisher = new SyncResourcePublisher(rqsIngestionEndpoint, federationEndpoint);

        return createFailedRecordReprocessor(resourcePublisher, consumerConfig, isDryRun, allowMessageDeletion);
    }

    private FailedRecordReprocessor createFailedRecordReprocessor(ResourcePublisher resourcePublisher,
                                                                  YakqConsumerConfig consumerConfig,
                                                                  boolean isDryRun,
                                                                  boolean allowMessageDeletion) {
        // isDryRun goes to both the failure consumer and the consume function, so a dry run
        // affects how records are handled and whether they are published.
        FailureConsumer<Object> consumer = yakq.failureConsumer(consumerConfig, isDryRun, allowMessageDeletion);
        consumer.withConsumeFunction(new RqsConsumerFunction(resourcePublisher, isDryRun));

        return new FailedRecordReprocessor(consumer);
    }
}
