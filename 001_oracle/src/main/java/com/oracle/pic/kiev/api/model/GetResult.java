/*
 * Immutable wrapper for a list of column value sets, deserialized by Jackson through the nested
 * Builder.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@JsonDeserialize(
        builder = GetResult.Builder.class
)
@Getter
public final class GetResult {
    @JsonProperty("values")
    private final List<ColumnValueSet> values;

    /**
     * Fresh builder; calling build() without values() yields a null list, not an empty one.
     */
    public static GetResult.Builder builder() {
        return new GetResult.Builder();
    }

    /**
     * Keeps the list reference it is given, so later changes to that list show through
     * getValues(); null is accepted.
     */
    @ConstructorProperties("values")
    @Deprecated
    public GetResult(List<ColumnValueSet> values) {
        this.values = values;
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("values")
        private List<ColumnValueSet> values;

        public Builder(){

        }

        public GetResult.Builder values(List<ColumnValueSet> values) {
            this.values = values;
            return this;
        }

        public GetResult build() {
            GetResult instance = new GetResult(values);
            return instance;
        }

        /**
         * Sets values from o, sharing o's list rather than duplicating it, and returns this
         * builder; Jackson ignores this method.
         */
        @JsonIgnore
        public GetResult.Builder copy(GetResult o) {
            GetResult.Builder copiedBuilder = values(o.getValues());
            return copiedBuilder;
        }
    }
}
