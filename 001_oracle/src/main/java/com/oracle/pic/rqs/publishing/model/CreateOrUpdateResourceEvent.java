/*
 * Wraps an UpdateResource request as a create-or-update event. Factory overloads fill in a missing
 * scope (none) or resource version (null) and funnel into one validating builder path, while
 * of(UpdateResource) and the Jackson constructor wrap an existing request as it is.
 * copyWithNewResourceVersion rebuilds the request through the validating path with only the
 * version replaced.
 */
package com.oracle.pic.rqs.publishing.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.oracle.pic.rqs.ingestion.model.UpdateResource;

import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * Event that gets processed when a resource is created or updated.
 *
 * This is a wrapper around {@link UpdateResource}.
 */
@ToString
@EqualsAndHashCode
public class CreateOrUpdateResourceEvent extends ResourceEvent implements VersionedResourceEvent {
    private final UpdateResource indexResource;

    /**
     * Jackson builds instances from an "indexResource" property through this private constructor,
     * which skips the checks done by the factories.
     */
    @JsonCreator
    private CreateOrUpdateResourceEvent(@JsonProperty("indexResource") UpdateResource indexResource) {
        this.indexResource = indexResource;
    }

    @Override
    public CreateOrUpdateResourceEvent copyWithNewResourceVersion(Long newResourceVersion) {
        return of(
            Optional.ofNullable(indexResource.getScope()),
            indexResource.getResourceType(),
            indexResource.getResourceSchemaVersion(),
            newResourceVersion,
            indexResource.getResource()
        );
    }

    public static CreateOrUpdateResourceEvent of(
        Optional<String> scope,
        @NonNull String resourceType,
        @NonNull Integer resourceSchemaVersion,
        Long resourceVersion,
        @NonNull Object resource
    ) {
        // Lombok's @NonNull on the parameters throws NullPointerException for a null type, schema
        // version or resource before these checks run; a schema version of 0 fails here, while 1
        // passes.
        Preconditions.checkArgument(
            resourceSchemaVersion >= 1,
            "resourceSchemaVersion should be >= 1, was %s",
            resourceSchemaVersion
        );
        // A null resourceVersion is allowed and stays unset in the request; 0 passes and -1
        // throws.
        Preconditions.checkArgument(
            resourceVersion == null || resourceVersion >= 0,
            "resourceVersion should be >= 0, was %s",
            resourceVersion
        );
        return new CreateOrUpdateResourceEvent(
            UpdateResource.builder()
                .scope(scope.orElse(null))
                .resourceType(resourceType)
                .resourceSchemaVersion(resourceSchemaVersion)
                .resourceVersion(resourceVersion)
                .resource(resource)
                .build()
        );
    }

    public static CreateOrUpdateResourceEvent of(
        @NonNull String resourceType,
        @NonNull Integer resourceSchemaVersion,
        Long resourceVersion,
        @NonNull Object resource
    ) {
        return of(Optional.empty(), resourceType, resourceSchemaVersion, resourceVersion, resource);
    }

    public static <T extends BaseResource> CreateOrUpdateResourceEvent of(
        Optional<String> scope,
        String resourceType,
        Integer resourceSchemaVersion,
        Long resourceVersion,
        T resource
    ) {
        // The cast to Object selects the non-generic overload above; without it, this call would
        // resolve to this same method and recurse.
        return of(scope, resourceType, resourceSchemaVersion, resourceVersion, (Object) resource);
    }

    public static <T extends BaseResource> CreateOrUpdateResourceEvent of(
        String resourceType,
        Integer resourceSchemaVersion,
        Long resourceVersion,
        T resource
    ) {
        return of(Optional.empty(), resourceType, resourceSchemaVersion, resourceVersion, resource);
    }

    public static <T extends BaseResource> CreateOrUpdateResourceEvent of(
        Optional<String> scope,
        String resourceType,
        Integer resourceSchemaVersion,
        T resource
    ) {
        // Overloads without a version pass null, which leaves the version unset.
        return of(scope, resourceType, resourceSchemaVersion, null, resource);
    }

    public static <T extends BaseResource> CreateOrUpdateResourceEvent of(
        String resourceType,
        Integer resourceSchemaVersion,
        T resource
    ) {
        return of(Optional.empty(), resourceType, resourceSchemaVersion, null, resource);
    }

    /**
     * Unlike the other factories, this one applies no argument checks to the given request.
     */
    public static CreateOrUpdateResourceEvent of(UpdateResource updateResource) {
        return new CreateOrUpdateResourceEvent(updateResource);
    }

    /**
     * Returns the {@link UpdateResource} instance, which is a wrapper around the resource object.
     */
    public UpdateResource getIndexResource() {
        return indexResource;
    }
}
