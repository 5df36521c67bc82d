/*
 * Immutable result holding a single cursor string; Jackson builds it from JSON through the nested
 * Builder and reads it back through the Lombok getter.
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
        builder = GetStreamCursorResult20190913.Builder.class
)
@Getter
public final class GetStreamCursorResult20190913 {
    @JsonProperty("cursor")
    private final String cursor;

    /**
     * Starts a builder whose cursor stays null until it is set.
     */
    public static GetStreamCursorResult20190913.Builder builder() {
        return new GetStreamCursorResult20190913.Builder();
    }

    /**
     * Stores the cursor as given; the constructor is marked deprecated, and build() is its caller
     * here.
     */
    @ConstructorProperties("cursor")
    @Deprecated
    public GetStreamCursorResult20190913(String cursor) {
        this.cursor = cursor;
    }

    /**
     * An empty prefix makes cursor(String) the setter that Jackson calls for the cursor property
     * before build().
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("cursor")
        private String cursor;

        public Builder(){

        }

        public GetStreamCursorResult20190913.Builder cursor(String cursor) {
            this.cursor = cursor;
            return this;
        }

        public GetStreamCursorResult20190913 build() {
            GetStreamCursorResult20190913 instance = new GetStreamCursorResult20190913(cursor);
            return instance;
        }

        /**
         * Takes o's cursor and returns this builder; JsonIgnore keeps Jackson from mapping it to a
         * property.
         */
        @JsonIgnore
        public GetStreamCursorResult20190913.Builder copy(GetStreamCursorResult20190913 o) {
            GetStreamCursorResult20190913.Builder copiedBuilder = cursor(o.getCursor());
            return copiedBuilder;
        }
    }
}
