/*
 * Reply envelope like the other vault models, but data is typed for lists: each key maps to a list
 * of strings. Jackson fills the fields through the builder, with snake_case keys mapped by
 * @JsonProperty.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;
import java.util.Map;

/**
 * A list reply (roles, configs): data holds the names under "keys". Jackson reads it through its Lombok builder; absent keys stay null.
 */
@lombok.Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ListDetails.Builder.class)
public class ListDetails {

    @JsonProperty("request_id")
    String requestId;

    @JsonProperty("lease_id")
    String leaseId;

    @JsonProperty("renewable")
    Boolean renewable;

    @JsonProperty("lease_duration")
    Integer leaseDuration;

    /**
     * The names are read as data.get("keys"), which is null when the reply has no such key; data
     * itself can be null too, so check it first.
     */
    @JsonProperty("data")
    Map<String, List<String>> data;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
