/*
 * Gathers everything one transaction did into a single body: the names it runs under, and the
 * lists of keys written, keys read, identity updates and write validations. Each list is null when
 * the JSON leaves it out, so a caller should check for null before iterating.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;
import lombok.Value;

/**
 * A whole transaction posted in one call: what it read and wrote. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = TransactionDetails.Builder.class)
public class TransactionDetails {

    @JsonProperty("application")
    String application;

    @JsonProperty("name")
    String name;

    /**
     * A null list when absent, not an empty one; the WriteKeys entries are kept in the order the
     * JSON gives.
     */
    @JsonProperty("keysWritten")
    List<WriteKeys> keysWritten;

    @JsonProperty("keysRead")
    List<ReadKey> keysRead;

    @JsonProperty("identitiesUpdated")
    List<IdentityUpdate> identitiesUpdated;

    /**
     * Each check carries its own Type and writeIndex; this class keeps the order the JSON gives.
     */
    @JsonProperty("writeValidations")
    List<WriteValidation> writeValidations;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
