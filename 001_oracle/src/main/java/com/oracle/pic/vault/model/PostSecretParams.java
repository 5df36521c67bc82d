/*
 * Map of string keys to string values, made by extending HashMap, with a builder whose build()
 * returns a new empty instance. Because the class declares no fields, the Builder carries no
 * state; entries are added afterwards through the inherited Map methods.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.HashMap;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * With callSuper false and no declared fields, the Lombok-generated equals takes nothing from the
 * map contents.
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@JsonDeserialize(builder = PostSecretParams.Builder.class)
public final class PostSecretParams extends HashMap<String, String> {
    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        /**
         * Returns an empty map on each call; callers put entries into it afterwards.
         */
        public PostSecretParams build() {
            return new PostSecretParams();
        }

        /**
         * Reads nothing from o and returns this builder unchanged.
         */
        @JsonIgnore
        public Builder copy(PostSecretParams o) {
            return this;
        }
    }
}
