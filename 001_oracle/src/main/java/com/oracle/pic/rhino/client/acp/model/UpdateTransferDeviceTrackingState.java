/*
 * Requests a change to a transfer device's tracking state, holding one optional TrackingState
 * built through the nested Builder. The Builder's setter records that the field was assigned.
 * build() creates the instance and copies that record across, so an explicit null can be told
 * apart from an omitted field. TrackingState converts between its constants and the wire strings
 * for Jackson. equals, hashCode and toString all include the record of assigned fields.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.RequiredArgsConstructor;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Jackson deserializes through Builder, recording trackingState whenever the key appears.
 * Serializing requires the ObjectMapper to resolve the filter id explicitlySetFilter.
 */
@JsonDeserialize(builder = UpdateTransferDeviceTrackingState.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class UpdateTransferDeviceTrackingState {
    @JsonProperty("trackingState")
    private final TrackingState trackingState;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    @ConstructorProperties("trackingState")
    public UpdateTransferDeviceTrackingState(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    /**
     * Returns the live set, not a copy; adding to it changes equals and hashCode.
     */
    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UpdateTransferDeviceTrackingState)) {
            return false;
        }
        UpdateTransferDeviceTrackingState other = (UpdateTransferDeviceTrackingState) o;
        Object thisTrackingState = getTrackingState();
        Object otherTrackingState = other.getTrackingState();
        if (thisTrackingState == null ? otherTrackingState != null : !thisTrackingState.equals(otherTrackingState)) {
            return false;
        }
        // The same CheckedIn value compares unequal when one object came from the constructor (set
        // {}) and the other from the builder (set {trackingState}).
        Object thisExplicitlySet = get__explicitlySet__();
        Object otherExplicitlySet = other.get__explicitlySet__();
        if (thisExplicitlySet == null ? otherExplicitlySet != null
                : !thisExplicitlySet.equals(otherExplicitlySet)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With a null state and no names recorded, the result is (1*59+43)*59 + 0 = 6018.
        final int PRIME = 59;
        int result = 1;
        Object trackingState = getTrackingState();
        result = result * PRIME + (trackingState == null ? 43 : trackingState.hashCode());
        Object explicitlySet = get__explicitlySet__();
        result = result * PRIME + (explicitlySet == null ? 43 : explicitlySet.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "UpdateTransferDeviceTrackingState(trackingState=" + getTrackingState() + ", __explicitlySet__="
                + get__explicitlySet__() + ")";
    }

    /**
     * Lombok generates the private constructor that takes value for each constant, since value is
     * the enum's only final field.
     */
    @RequiredArgsConstructor
    public enum TrackingState {
        Untracked("UNTRACKED"),
        CheckedIn("CHECKED_IN"),
        CheckedOut("CHECKED_OUT");

        private final String value;
        /**
         * Maps wire strings to constants, filled once by the static block; lookups are
         * case-sensitive.
         */
        private static Map<String, TrackingState> map = new HashMap<>();
        static {
            for (TrackingState v : TrackingState.values()) {
                map.put(v.getValue(), v);
            }
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static TrackingState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid TrackingState: " + key);
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("trackingState")
        private TrackingState trackingState;

        /**
         * Records the field as assigned even for null, so the update can explicitly clear the
         * state.
         */
        public Builder trackingState(TrackingState trackingState) {
            this.trackingState = trackingState;
            __explicitlySet__.add("trackingState");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public UpdateTransferDeviceTrackingState build() {
            UpdateTransferDeviceTrackingState instance = new UpdateTransferDeviceTrackingState(trackingState);
            // Gives the instance its own copy of the recorded name, so later calls on this builder
            // do not reach it.
            instance.__explicitlySet__.addAll(__explicitlySet__);
            return instance;
        }

        // Copies the values, keeping only the fields that were explicitly set on the source.
        @JsonIgnore
        public Builder copy(UpdateTransferDeviceTrackingState o) {
            Builder copiedBuilder = trackingState(o.getTrackingState());
            // retainAll keeps the trackingState mark only if the source had it, so a copy
            // reproduces the source's set exactly.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
