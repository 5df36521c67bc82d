/*
 * Describes one change to a named identity value in a bucket: the value the caller expects it to
 * hold, and the value to set. TransactionDetails carries a list of these in identitiesUpdated.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

/**
 * The change a transaction makes to the identity column of a bucket. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = IdentityUpdate.Builder.class)
public class IdentityUpdate {

    @JsonProperty("bucket")
    String bucket;

    @JsonProperty("name")
    String name;

    /**
     * Boxed Long, so an absent expectedValue reads as null rather than 0; a caller must tell the
     * two apart.
     */
    @JsonProperty("expectedValue")
    Long expectedValue;

    /**
     * Also boxed; null means the JSON gave no updateValue.
     */
    @JsonProperty("updateValue")
    Long updateValue;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
