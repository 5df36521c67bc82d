package com.oracle.pic.rqs.publishing.model;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Holds the unique identifier of an OCI resource and its compartmentId. This can be used for the delete resource
 * event for any resource type that doesn't require more attributes for deletion.
 */
@Value
@Builder
public class ResourceIdentity {
    @NonNull
    private String identifier;
    @NonNull
    private String compartmentId;
}
