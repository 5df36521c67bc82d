/*
 * Immutable heartbeat model holding a resource type and a scope, created through its nested
 * Builder by callers or by Jackson. Setter calls are recorded by property name, and build() hands
 * that record to the new heartbeat. copy() preserves an existing heartbeat's values and its
 * record.
 */
package com.oracle.pic.rqs.ingestion.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

@JsonDeserialize(
    builder = Heartbeat.Builder.class
)
@JsonFilter("explicitlySetFilter")
@lombok.Getter
@lombok.ToString(
    includeFieldNames = true
)
@lombok.EqualsAndHashCode
public final class Heartbeat {
    /**
     * Identifies the type of the heartbeat.
     *
     */
    @JsonProperty("resourceType")
    private final String resourceType;

    /**
     * Represents the scope of the heartbeat.
     *
     */
    @JsonProperty("scope")
    private final String scope;

    /**
     * Names of the properties set through the builder; it is empty when the constructor is used
     * directly. Lombok's equality and toString include it.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Deprecated because construction this way leaves no record of set properties.
     */
    @ConstructorProperties({"resourceType", "scope"})
    @Deprecated
    public Heartbeat(String resourceType, String scope) {
        this.resourceType = resourceType;
        this.scope = scope;
    }

    @JsonPOJOBuilder(
        withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("resourceType")
        private String resourceType;

        @JsonProperty("scope")
        private String scope;

        public Builder resourceType(String resourceType) {
            this.resourceType = resourceType;
            this.__explicitlySet__.add("resourceType");
            return this;
        }

        public Builder scope(String scope) {
            this.scope = scope;
            this.__explicitlySet__.add("scope");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Copying the builder's names into the instance's own set keeps earlier heartbeats
         * unaffected when the builder is reused.
         */
        public Heartbeat build() {
            Heartbeat __instance__ = new Heartbeat(resourceType, scope);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        /**
         * Copies the values of the given model into this builder.
         * @param o The Heartbeat to copy.
         * @return Copied builder.
         */
        @JsonIgnore
        public Builder copy(Heartbeat o) {
            Builder copiedBuilder = resourceType(o.getResourceType())
                    .scope(o.getScope());

            // Both setters mark their names, then retainAll keeps only the source's names. For
            // example, a source built with scope alone leaves only scope marked, while
            // resourceType still holds the source's value, which may be null.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);

            return copiedBuilder;
        }
    }
}
