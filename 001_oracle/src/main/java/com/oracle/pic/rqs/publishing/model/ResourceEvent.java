package com.oracle.pic.rqs.publishing.model;

/**
 * An event to publish about resources: a create or update, a delete or a heartbeat of a resource
 * type. Publishers dispatch on the concrete type.
 */
public abstract class ResourceEvent {
}
