/*
 * Lets an event be copied with a different resource version.
 */
package com.oracle.pic.rqs.publishing.model;

public interface VersionedResourceEvent {
    ResourceEvent copyWithNewResourceVersion(Long newResourceVersion);
}
