/*
 * Immutable request naming a key to read, with an optional index name and an optional transaction
 * id; Jackson reads it through the nested Builder and writes it through the Lombok getters.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@JsonDeserialize(
        builder = GetRequest.Builder.class
)
@Getter
public final class GetRequest {
    @JsonProperty("key")
    private final ColumnValueSet key;
    /**
     * index name, optional
     */
    @JsonProperty("index")
    private final String index;
    /**
     * optional transactionId if in transaction
     */
    @JsonProperty("transactionId")
    private final Long transactionId;

    /**
     * Returns an empty builder; any field not set stays null, key included, since build() checks
     * nothing.
     */
    public static GetRequest.Builder builder() {
        return new GetRequest.Builder();
    }

    /**
     * Stores the three values as given; it is marked deprecated and is called by Builder.build().
     */
    @ConstructorProperties({"key", "index", "transactionId"})
    @Deprecated
    public GetRequest(ColumnValueSet key, String index, Long transactionId) {
        this.key = key;
        this.index = index;
        this.transactionId = transactionId;
    }

    /**
     * Jackson uses the unprefixed methods below as setters for the matching JSON properties and
     * then calls build().
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("key")
        private ColumnValueSet key;
        /**
         * index name, optional
         */
        @JsonProperty("index")
        private String index;
        /**
         * optional transactionId if in transaction
         */
        @JsonProperty("transactionId")
        private Long transactionId;

        public Builder(){

        }

        public GetRequest.Builder key(ColumnValueSet key) {
            this.key = key;
            return this;
        }

        public GetRequest.Builder index(String index) {
            this.index = index;
            return this;
        }

        public GetRequest.Builder transactionId(Long transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public GetRequest build() {
            GetRequest instance = new GetRequest(key, index, transactionId);
            return instance;
        }

        /**
         * Copies all three fields from o, overwriting anything already set, and returns this
         * builder so that single fields can be changed before build(); the key reference is shared
         * with o.
         */
        @JsonIgnore
        public GetRequest.Builder copy(GetRequest o) {
            GetRequest.Builder copiedBuilder = key(o.getKey())
                    .index(o.getIndex())
                    .transactionId(o.getTransactionId());
            return copiedBuilder;
        }
    }
}
