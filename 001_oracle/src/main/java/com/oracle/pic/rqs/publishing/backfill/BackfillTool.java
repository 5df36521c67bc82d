package com.oracle.pic.rqs.publishing.backfill;

import com.oracle.pic.rqs.publishing.api.ResourcePublisher;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Provides an abstraction to load resource data from an external source into a file and publish it to RQS.
 *
 * @param <T> the type of the resource for which we're backfilling data
 */
public class BackfillTool<T> {
    /**
     * Holds no progress between calls. The resume position lives in the state file next to the
     * data file.
     */
    private final BackfillHelper<T> helper = new BackfillHelper<>();
    private final ResourcePublisher resourcePublisher;
    private final Optional<String> scope;
    private final String resourceType;
    private final int schemaVersion;

    /**
     * Convenience method which combines {@link BackfillTool#load} and {@link BackfillTool#push} into a single
     * operation.
     *
     * @param resourceSupplier supplies data for loading and pushing
     * @param outputFile the file which will be used for temporary storage of the data once loaded
     * @param tps the maximum desired rate of pushing. Will not be exceeded, but the actual rate may be smaller
     *            than this value.
     * @throws IOException if the data cannot be saved on disk
     */
    public void loadAndPush(Supplier<ResourceVersionPair<T>> resourceSupplier, String outputFile, int tps) throws IOException {
        // load closes the file before push reopens it. load also removes a .state file left from an
        // earlier push, so push starts at the first entry of the new contents.
        load(resourceSupplier, outputFile);
        push(outputFile, tps);
    }

    /**
     * Retrieves data from the provided data source and saves it to the named file using json serialization.
     *
     * @param resourceSupplier supplies data for loading and pushing
     * @param outputFile the file which will be used for temporary storage of the data once loaded
     * @throws IOException if the data cannot be saved on disk
     */
    public void load(Supplier<ResourceVersionPair<T>> resourceSupplier, String outputFile) throws IOException {
        // Scope, type and schema version are fixed for this tool and are written into every entry.
        helper.load(resourceSupplier, scope, resourceType, schemaVersion, outputFile);
    }

    /**
     * Pushes the data in the specified file to RQS, in the order provided.
     *
     * @param inputFile the file which will be used for temporary storage of the data once loaded
     * @param tps the maximum desired rate of pushing. Will not be exceeded, but the actual rate may be smaller
     *            than this value.
     */
    public void push(String inputFile, int tps) {
        // tps must be positive. If a publish throws, the run stops, and entries published since
        // the last multiple of 20 are sent again on the next run.
        helper.push(inputFile, resourcePublisher, tps);
    }

    @ConstructorProperties({"resourcePublisher", "scope", "resourceType", "schemaVersion"})
    public BackfillTool(ResourcePublisher resourcePublisher, Optional<String> scope, String resourceType, int schemaVersion) {
        this.resourcePublisher = resourcePublisher;
        this.scope = scope;
        this.resourceType = resourceType;
        this.schemaVersion = schemaVersion;
    }


    /**
     * Associates a resource with it's last-updated version.  Used when creating events to be published.
     *
     * @param <T> the type of the resource for which we're backfilling data
     */
    public static class ResourceVersionPair<T> {
        /**
         * A resource object.
         */
        private final T resource;

        /**
         * The resource's last-updated version.
         */
        private final Long resourceVersion;

        /**
         * These names match the getters, so Jackson can build the pair from JSON through this
         * constructor.
         */
        @ConstructorProperties({"resource", "resourceVersion"})
        public ResourceVersionPair(T resource, Long resourceVersion) {
            this.resource = resource;
            this.resourceVersion = resourceVersion;
        }

        public T getResource() {
            return resource;
        }

        public Long getResourceVersion() {
            return resourceVersion;
        }
    }
}
