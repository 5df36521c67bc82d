package com.oracle.pic.rqs.publishing.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.oracle.pic.rqs.ingestion.model.Heartbeat;

import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Heartbeat event for a resource type, with an optional scope.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
public class HeartbeatResourceEvent extends ResourceEvent {
    /**
     * The only field used by equals, hashCode and toString, since callSuper = false.
     */
    private final Heartbeat heartbeat;

    /**
     * Jackson creator reading the "heartbeat" property. It is private, so callers use the
     * factories.
     */
    @JsonCreator
    private HeartbeatResourceEvent(@JsonProperty("heartbeat") Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }


    /**
     * Creates an event with just the resource type.
     */
    public static HeartbeatResourceEvent of(Optional<String> scope, @NonNull String resourceType) {
        // An empty scope is stored as null. A null resourceType makes Lombok throw
        // NullPointerException.
        return new HeartbeatResourceEvent(Heartbeat.builder()
                .scope(scope.orElse(null))
                .resourceType(resourceType).build());
    }

    /**
     * Creates an event with just the resource type and empty scope.
     */
    public static HeartbeatResourceEvent of(@NonNull String resourceType) {
        return of(Optional.empty(), resourceType);
    }
}
