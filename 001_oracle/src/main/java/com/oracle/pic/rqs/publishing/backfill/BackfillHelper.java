/*
 * Copies resources from a supplier into a JSON array file, then reads that file back and publishes
 * each entry as a create-or-update event at a paced rate. The load and push methods share two
 * things: the entry format, given by ResourceWrapper, and the progress file at the data path plus
 * ".state". Push resumes after the entry count stored in that progress file and rewrites it after
 * every twentieth entry. Load deletes it, so a push after a fresh load starts from the first
 * entry.
 */
package com.oracle.pic.rqs.publishing.backfill;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.pic.rqs.publishing.api.ResourcePublisher;
import com.oracle.pic.rqs.publishing.model.CreateOrUpdateResourceEvent;
import lombok.SneakyThrows;

import java.beans.ConstructorProperties;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;
import java.util.function.Supplier;

class BackfillHelper<T> {
    /**
     * One mapper both writes and reads ResourceWrapper, so the two directions use the same
     * serialization settings.
     */
    private static final ObjectMapper MAPPER = RestClientFactory.getObjectMapper();

    /**
     * Every array element carries the same scope, type and schema version; only the version and
     * resource come from each supplied pair. If the supplier returns null at once, the file holds
     * an empty array.
     */
    void load(Supplier<BackfillTool.ResourceVersionPair<T>> resourceSupplier, Optional<String> scope, String resourceType,
              int resourceSchemaVersion, String outFile) throws IOException {
        System.out.println("Loading all input into: " + outFile);
        // AUTO_CLOSE_TARGET makes closing the generator also close the file stream. An existing
        // file at this path is truncated, and the state file of its earlier push is removed, so a
        // push of the new contents starts at the first entry.
        Files.deleteIfExists(new File(outFile + ".state").toPath());
        final JsonGenerator generator = MAPPER.getFactory().createGenerator(new BufferedOutputStream(new FileOutputStream(outFile)))
                .enable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        try (generator) {
            generator.writeStartArray();
            BackfillTool.ResourceVersionPair<T> resourceVersionPair = resourceSupplier.get();
            // A null pair is the only end signal, so a supplier that never returns null keeps this
            // loop running.
            while (resourceVersionPair != null) {
                ResourceWrapper resourceWrapper = new ResourceWrapper(scope,
                        resourceType,
                        resourceSchemaVersion,
                        resourceVersionPair.getResourceVersion(),
                        resourceVersionPair.getResource());
                generator.writeObject(resourceWrapper);
                resourceVersionPair = resourceSupplier.get();
            }
            generator.writeEndArray();
        }
        System.out.println("Finished loading resources into: " + outFile);
    }

    /**
     * SneakyThrows lets the IOException from file access and the InterruptedException from sleep
     * escape without a throws clause.
     */
    @SneakyThrows
    void push(String inFile, ResourcePublisher publisher, int tps) {
        final String stateFilePath = inFile + ".state";
        System.out.println("Using state file at " + stateFilePath +
                ".  Will resume executions from the offset found in this file. Delete file to start over.");
        final File stateFile = new File(stateFilePath);
        long offset = 0;
        if (stateFile.exists()) {
            offset = readState(stateFile);
            System.out.println("Found state file, will start at offset " + offset);
        }

        // With integer division, tps 5 gives a 200 ms pause after each publish. Any tps above 1000
        // gives 0 ms, so there is no pause, and tps 0 throws ArithmeticException here before the
        // file is opened.
        long maximumTimeBetweenAttemptsInMillis = 1000 / tps;
        final JsonParser parser = MAPPER.getFactory().createParser(new BufferedInputStream(new FileInputStream(inFile)))
                .enable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
        try (parser) {
            parser.nextToken();
            JsonToken currentToken = parser.getCurrentToken();
            if (currentToken != JsonToken.START_ARRAY) {
                // Array of resources and versions expected
                throw new IllegalStateException("Invalid token found: " + currentToken);
            }
            parser.nextToken();
            int currResource = 0;
            // The loop ends at the first token that does not start an object, normally the closing
            // END_ARRAY.
            while (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                // readValueAs leaves the parser on this object's END_OBJECT, so the next line
                // moves to the following element.
                final ResourceWrapper resourceWrapper = parser.readValueAs(ResourceWrapper.class);
                // The parser advances before the skip check, so skipped entries are consumed too.
                parser.nextToken();
                // The count is 1-based, so an offset of 40 skips entries 1 to 40 and publishes
                // from entry 41.
                currResource++;
                if (currResource <= offset) {
                    // Ignore any resources which we have already published
                    continue;
                }

                CreateOrUpdateResourceEvent event =
                        CreateOrUpdateResourceEvent.of(resourceWrapper.scope,
                                resourceWrapper.resourceType,
                                resourceWrapper.resourceSchemaVersion,
                                resourceWrapper.version,
                                resourceWrapper.resource);
                publisher.publishEvent(event);
                // Progress is saved only at multiples of 20. If the run stops after entry 47, the
                // file still holds 40, and a resumed push republishes entries 41 to 47.
                if (currResource % 20 == 0) {
                    writeState(stateFile, currResource);
                }
                Thread.sleep(maximumTimeBetweenAttemptsInMillis);
            }
        }
    }

    /**
     * Replaces the whole state file with a single JSON number.
     */
    private void writeState(File stateFile, long value) throws IOException {
        final JsonGenerator generator = MAPPER.getFactory().createGenerator(stateFile, JsonEncoding.UTF8);
        try (generator) {
            generator.writeNumber(value);
            System.out.println("Saved state to offset: " + value);
        }
    }

    /**
     * Returns the number that writeState stored; a file containing 40 yields 40.
     */
    private long readState(File stateFile) throws IOException {
        final JsonParser parser = MAPPER.getFactory().createParser(stateFile);
        try (parser) {
            return parser.readValueAs(Long.class);
        }
    }

    public BackfillHelper() {}

    // Utility class for (de)serialization as json of the Resource with the associated version and scope
    static final class ResourceWrapper {
        private final Optional<String> scope;
        private final String resourceType;
        private final int resourceSchemaVersion;
        private final Long version;
        /**
         * Read back from the file, this holds generic JSON values such as maps, lists, strings and
         * numbers rather than a T, and that form is what goes into the event.
         */
        private final Object resource;

        /**
         * These names let Jackson match JSON properties to constructor parameters, so entries can
         * be read into the final fields, while the getters supply the same names on write.
         */
        @ConstructorProperties({"scope", "resourceType", "resourceSchemaVersion", "version", "resource"})
        public ResourceWrapper(Optional<String> scope, String resourceType, int resourceSchemaVersion, Long version,
                               Object resource) {
            this.scope = scope;
            this.resourceType = resourceType;
            this.resourceSchemaVersion = resourceSchemaVersion;
            this.version = version;
            this.resource = resource;
        }

        public Optional<String> getScope() {
            return scope;
        }

        public String getResourceType() {
            return resourceType;
        }

        public int getResourceSchemaVersion() {
            return resourceSchemaVersion;
        }

        public Long getVersion() {
            return version;
        }

        public Object getResource() {
            return resource;
        }
    }

}
