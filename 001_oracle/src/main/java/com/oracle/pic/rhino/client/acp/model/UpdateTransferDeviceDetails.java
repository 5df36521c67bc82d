/*
 * Requests a change to a transfer device's lifecycle state, carried as one optional LifecycleState
 * and built through the nested Builder. The Builder's setter records that the field was assigned.
 * build() constructs the instance and copies that record across, so an explicit null differs from
 * an omitted field. LifecycleState maps between its constants and the upper-case wire strings for
 * Jackson. equals, hashCode and toString include the record of assigned fields.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Jackson reads through Builder, so a lifecycleState key in the JSON is recorded as set, even with
 * a null value. Writing needs a filter provider for the id explicitlySetFilter.
 */
@JsonDeserialize(builder = UpdateTransferDeviceDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class UpdateTransferDeviceDetails {

    @JsonProperty("lifecycleState")
    private final LifecycleState lifecycleState;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    @ConstructorProperties("lifecycleState")
    public UpdateTransferDeviceDetails(LifecycleState lifecycleState) {
        this.lifecycleState = lifecycleState;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /**
     * Returns the instance's own mutable set, so edits through it change equality and hashing.
     */
    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UpdateTransferDeviceDetails)) {
            return false;
        }
        UpdateTransferDeviceDetails other = (UpdateTransferDeviceDetails) o;
        Object thisLifecycleState = getLifecycleState();
        Object otherLifecycleState = other.getLifecycleState();
        if (thisLifecycleState == null ? otherLifecycleState != null
                : !thisLifecycleState.equals(otherLifecycleState)) {
            return false;
        }
        // new UpdateTransferDeviceDetails(LifecycleState.Complete) is not equal to
        // builder().lifecycleState(LifecycleState.Complete).build(), since the name sets are {}
        // and {lifecycleState}.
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
        // With a null state and an empty name set, the result is (1*59+43)*59 + 0 = 6018. Once the
        // field is recorded, the set's hash becomes the hash of the string "lifecycleState".
        final int PRIME = 59;
        int result = 1;
        Object lifecycleState = getLifecycleState();
        result = result * PRIME + (lifecycleState == null ? 43 : lifecycleState.hashCode());
        Object explicitlySet = get__explicitlySet__();
        result = result * PRIME + (explicitlySet == null ? 43 : explicitlySet.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "UpdateTransferDeviceDetails(lifecycleState=" + getLifecycleState() + ", __explicitlySet__="
                + get__explicitlySet__() + ")";
    }

    public enum LifecycleState {
        Processing("PROCESSING"),
        Complete("COMPLETE"),
        Missing("MISSING"),
        Error("ERROR");

        private final String value;
        /**
         * Keyed by wire string, not constant name, and filled once by the static block.
         */
        private static Map<String, LifecycleState> map = new HashMap<>();
        static {
            for (LifecycleState v : LifecycleState.values()) {
                map.put(v.getValue(), v);
            }
        }

        private LifecycleState(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static LifecycleState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid LifecycleState: " + key);
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("lifecycleState")
        private LifecycleState lifecycleState;

        /**
         * Marks the field as set whatever the argument, null included.
         */
        public Builder lifecycleState(LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            __explicitlySet__.add("lifecycleState");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public UpdateTransferDeviceDetails build() {
            UpdateTransferDeviceDetails instance = new UpdateTransferDeviceDetails(lifecycleState);
            // Copies the recorded name into the new instance's own set, leaving the built object
            // independent of later builder calls.
            instance.__explicitlySet__.addAll(__explicitlySet__);
            return instance;
        }

        // Copies the values, keeping only the fields that were explicitly set on the source.
        @JsonIgnore
        public Builder copy(UpdateTransferDeviceDetails o) {
            Builder copiedBuilder = lifecycleState(o.getLifecycleState());
            // The setter call above marked lifecycleState, and retainAll removes that mark unless
            // the source had it. A source made by the plain constructor therefore gives a builder
            // holding its state but with no field marked.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
