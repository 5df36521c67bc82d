package com.oracle.pic.rqs.publishing.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.oracle.pic.rqs.ingestion.model.DeleteResource;

import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Versioned resource event, which holds information about what to delete from the index.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
public class DeleteResourceEvent extends ResourceEvent implements VersionedResourceEvent {

    /**
     * The wrapped delete payload. With callSuper = false, equals, hashCode and toString cover only
     * this field.
     */
    private final DeleteResource deleteResource;

    /**
     * Jackson builds instances through this, from the "deleteResource" property. It is private, so
     * code must go through the of(...) factories, and this path skips their version check.
     */
    @JsonCreator
    private DeleteResourceEvent(@JsonProperty("deleteResource") DeleteResource deleteResource) {
        this.deleteResource = deleteResource;
    }

    /**
     * Returns a new event and leaves this one unchanged. It passes back through the validating
     * factory, so a negative version throws IllegalArgumentException. A null scope maps to
     * Optional.empty() and is stored as null again.
     */
    @Override
    public DeleteResourceEvent copyWithNewResourceVersion(Long resourceVersion) {
        return DeleteResourceEvent.of(
                Optional.ofNullable(deleteResource.getScope()),
                deleteResource.getResourceType(),
                resourceVersion,
                deleteResource.getResource()
        );
    }

    /**
     * Creates a delete resource with just a POJO as the "resource".
     *
     * @param scope the optional resource scope
     * @param resourceType the resource type
     * @param resourceVersion the resource version
     * @param resource the POJO to include in the delete
     */
    public static DeleteResourceEvent of(Optional<String> scope, @NonNull String resourceType,
                                         Long resourceVersion, @NonNull Object resource) {
        // A null version means an unversioned delete and passes the check. For example, 0 is
        // accepted and -1 throws IllegalArgumentException.
        Preconditions.checkArgument(resourceVersion == null || resourceVersion >= 0,
                "resourceVersion should be >= 0, was %s", resourceVersion);
        return new DeleteResourceEvent(DeleteResource.builder()
                .scope(scope.orElse(null))
                .resourceType(resourceType)
                .resourceVersion(resourceVersion)
                .resource(resource)
                .build());
    }

    /**
     * Creates a delete resource with just a POJO as the "resource".
     *
     * @param resourceType the resource type
     * @param resourceVersion the resource version
     * @param resource the POJO to include in the delete
     */
    public static DeleteResourceEvent of(@NonNull String resourceType,
                                         Long resourceVersion, @NonNull Object resource) {
        return DeleteResourceEvent.of(Optional.empty(), resourceType, resourceVersion, resource);
    }

    /**
     * Creates an delete resource event with some resource identity information in the resource. Scope is optional.
     *
     * @param scope the optional resource scope
     * @param resourceType the resource type
     * @param resourceVersion the resource version
     * @param resourceIdentity an object with the resource identity attributes.
     */
    public static DeleteResourceEvent of(Optional<String> scope, String resourceType,
                                         Long resourceVersion, ResourceIdentity resourceIdentity) {
        // The cast to Object selects the general overload. Without it, this call would resolve to
        // this same method and recurse forever.
        return of(scope, resourceType, resourceVersion, (Object) resourceIdentity);
    }

    /**
     * Creates an delete resource event with some resource identity information in the resource.
     *
     * @param resourceType the resource type
     * @param resourceVersion the resource version
     * @param resourceIdentity an object with the resource identity attributes.
     */
    public static DeleteResourceEvent of(String resourceType,
                                         Long resourceVersion, ResourceIdentity resourceIdentity) {
        // The cast selects the four-argument Object overload rather than a ResourceIdentity one.
        return of(Optional.empty(), resourceType, resourceVersion, (Object) resourceIdentity);
    }


    /**
     * Creates a delete resource with resource identity information and no version.
     *
     * @param scope the optional resource scope
     * @param resourceType the resource type
     * @param resourceIdentity an object with the resource identity attributes.
     */
    public static DeleteResourceEvent of(Optional<String> scope, String resourceType,
                                         ResourceIdentity resourceIdentity) {
        // A null version skips the non-negative check.
        return of(scope, resourceType, null, resourceIdentity);
    }


    /**
     * Creates a delete resource with resource identity information, no scope and no version.
     *
     * @param resourceType the resource type
     * @param resourceIdentity an object with the resource identity attributes.
     */
    public static DeleteResourceEvent of(String resourceType, ResourceIdentity resourceIdentity) {
        return of(Optional.empty(), resourceType, null, resourceIdentity);
    }


    /**
     * Wraps an existing deleteResource.
     *
     * @param deleteResource the resource to wrap
     */
    public static DeleteResourceEvent of(DeleteResource deleteResource) {
        // Wraps the payload as given, with no version check.
        return new DeleteResourceEvent(deleteResource);
    }


}
