/*
 * Immutable model of a resource deletion that carries a type, a scope, a version and an arbitrary
 * resource object. Callers build it through the nested Builder, and so does Jackson when reading
 * JSON. Each builder setter stores its value and records the property name. build() passes those
 * names to the new instance, so each instance knows which properties were set, including any set
 * to null.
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
    builder = DeleteResource.Builder.class
)
@JsonFilter("explicitlySetFilter")
@lombok.Getter
@lombok.ToString(
    includeFieldNames = true
)
@lombok.EqualsAndHashCode
public final class DeleteResource {
    /**
     * Identifies the type of the resource.
     *
     */
    @JsonProperty("resourceType")
    private final String resourceType;

    /**
     * Represents the scope of the resource.
     *
     */
    @JsonProperty("scope")
    private final String scope;

    /**
     * Represents the version of the resource.
     *
     */
    @JsonProperty("resourceVersion")
    private final Long resourceVersion;

    /**
     * Represents the `resource` to be deleted.
     *
     */
    @JsonProperty("resource")
    private final Object resource;

    /**
     * Names of the properties set through the builder; the public constructor leaves it empty.
     * Lombok's equals and hashCode include this field, so two instances with equal values but
     * different sets of set properties are not equal.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Deprecated in favour of builder(), because building this way records no set properties.
     */
    @ConstructorProperties({"resourceType", "scope", "resourceVersion", "resource"})
    @Deprecated
    public DeleteResource(String resourceType, String scope, Long resourceVersion, Object resource) {
        this.resourceType = resourceType;
        this.scope = scope;
        this.resourceVersion = resourceVersion;
        this.resource = resource;
    }

    /**
     * With an empty prefix, Jackson's builder setters are the methods named after the properties,
     * such as scope(String).
     */
    @JsonPOJOBuilder(
        withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("resourceType")
        private String resourceType;

        @JsonProperty("scope")
        private String scope;

        @JsonProperty("resourceVersion")
        private Long resourceVersion;

        @JsonProperty("resource")
        private Object resource;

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

        public Builder resourceVersion(Long resourceVersion) {
            this.resourceVersion = resourceVersion;
            this.__explicitlySet__.add("resourceVersion");
            return this;
        }

        public Builder resource(Object resource) {
            this.resource = resource;
            this.__explicitlySet__.add("resource");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Each call makes a fresh instance with its own copy of the names, so later builder
         * changes do not touch instances already built.
         */
        public DeleteResource build() {
            DeleteResource __instance__ = new DeleteResource(resourceType, scope, resourceVersion, resource);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        /**
         * Copies the values of the given model into this builder.
         * @param o The DeleteResource to copy.
         * @return Copied builder.
         */
        @JsonIgnore
        public Builder copy(DeleteResource o) {
            Builder copiedBuilder = resourceType(o.getResourceType())
                    .scope(o.getScope())
                    .resourceVersion(o.getResourceVersion())
                    .resource(o.getResource());

            // The setter chain above marks all four properties as set. Intersecting with the
            // source's set leaves exactly the source's names. For example, a source built with
            // only scope gives a builder that marks only scope, although the other three values
            // are still copied.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);

            return copiedBuilder;
        }
    }
}
