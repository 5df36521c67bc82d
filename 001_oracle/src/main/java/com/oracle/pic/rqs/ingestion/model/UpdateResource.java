/*
 * Holds one resource record to send for indexing and remembers which of its properties were given
 * a value. Instances come from Builder, either in code or when Jackson reads JSON, since the class
 * names Builder as its deserializer and the no-prefix builder annotation lets Jackson call the
 * methods named after each property. Each builder call records its property name, and build copies
 * those names into the immutable instance, whose serialization names the explicitlySetFilter
 * filter. Lombok supplies the getters, toString and an equals that also compares the set of
 * recorded names.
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

/**
 * Resource record to be indexed.
 */
@lombok.ToString
@lombok.EqualsAndHashCode
@lombok.Getter
@lombok.experimental.FieldDefaults(level = lombok.AccessLevel.PRIVATE, makeFinal = true)
@JsonDeserialize(builder = UpdateResource.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class UpdateResource {
    /**
     * Type that identifies the resource.
     */
    @JsonProperty("resourceType")
    String resourceType;

    /**
     * Scope of the resource.
     */
    @JsonProperty("scope")
    String scope;

    /**
     * Version number of the resource content schema.
     */
    @JsonProperty("resourceSchemaVersion")
    Integer resourceSchemaVersion;

    /**
     * Version number of the resource.
     */
    @JsonProperty("resourceVersion")
    Long resourceVersion;

    /**
     * JSON representation of the resource.
     */
    @JsonProperty("resource")
    Object resource;

    /**
     * Names of the properties that were set explicitly through the builder.
     */
    @JsonIgnore
    Set<String> __explicitlySet__ = new HashSet<>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Instances made directly through this constructor start with an empty set of recorded names,
     * so none of their properties count as explicitly set.
     */
    @ConstructorProperties({"resourceType", "scope", "resourceSchemaVersion", "resourceVersion", "resource"})
    @Deprecated
    public UpdateResource(String resourceType, String scope, Integer resourceSchemaVersion, Long resourceVersion,
            Object resource) {
        this.resourceType = resourceType;
        this.scope = scope;
        this.resourceSchemaVersion = resourceSchemaVersion;
        this.resourceVersion = resourceVersion;
        this.resource = resource;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("resourceType")
        private String resourceType;
        @JsonProperty("scope")
        private String scope;
        @JsonProperty("resourceSchemaVersion")
        private Integer resourceSchemaVersion;
        @JsonProperty("resourceVersion")
        private Long resourceVersion;
        @JsonProperty("resource")
        private Object resource;

        /**
         * Each property method stores its value and records the property name even when the value
         * is null, so a null passed here still counts as set; the same holds for the four methods
         * below.
         */
        public Builder resourceType(String resourceType) {
            this.resourceType = resourceType;
            __explicitlySet__.add("resourceType");
            return this;
        }

        public Builder scope(String scope) {
            this.scope = scope;
            __explicitlySet__.add("scope");
            return this;
        }

        public Builder resourceSchemaVersion(Integer resourceSchemaVersion) {
            this.resourceSchemaVersion = resourceSchemaVersion;
            __explicitlySet__.add("resourceSchemaVersion");
            return this;
        }

        public Builder resourceVersion(Long resourceVersion) {
            this.resourceVersion = resourceVersion;
            __explicitlySet__.add("resourceVersion");
            return this;
        }

        public Builder resource(Object resource) {
            this.resource = resource;
            __explicitlySet__.add("resource");
            return this;
        }

        /**
         * Per-builder record of named properties; build copies it into the instance's own set
         * rather than sharing it, so later calls on the builder do not change instances already
         * built.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public UpdateResource build() {
            UpdateResource __instance__ = new UpdateResource(resourceType, scope, resourceSchemaVersion,
                    resourceVersion, resource);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        /**
         * Calling every property method marks all five names, and the retainAll below then drops
         * any the source did not record; for example a source that only set scope and resource
         * yields a builder with just those two names, though all five values are copied. Names
         * recorded on this builder before copy are dropped too unless the source also had them.
         */
        @JsonIgnore
        public Builder copy(UpdateResource o) {
            Builder copiedBuilder = resourceType(o.getResourceType()).scope(o.getScope())
                    .resourceSchemaVersion(o.getResourceSchemaVersion()).resourceVersion(o.getResourceVersion())
                    .resource(o.getResource());
            // only keep the properties that were explicitly set on the copied instance
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
