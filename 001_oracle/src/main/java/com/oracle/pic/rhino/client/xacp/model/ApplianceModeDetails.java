/*
 * Models an appliance's operating mode as an immutable value, with a Jackson-driven builder that
 * records which properties were set. Jackson deserializes through Builder, calling its
 * operatingMode method for the JSON property and then build, which copies the builder's set of
 * explicitly set names into the new instance. The class carries the explicitlySetFilter filter id,
 * and the set is exposed through get__explicitlySet__. The nested OperatingMode enum maps wire
 * strings to constants and falls back to UnknownEnumValue for anything it does not recognize.
 * equals, hashCode and toString all include the explicitly set names alongside the mode.
 */
package com.oracle.pic.rhino.client.xacp.model;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ApplianceModeDetails resource.
 */
@JsonDeserialize(
        builder = ApplianceModeDetails.Builder.class
)@JsonFilter("explicitlySetFilter")
public final class ApplianceModeDetails {

    /**
     * ApplianceModeDetails operational modes.
     */
    @JsonProperty("operatingMode")
    private final ApplianceModeDetails.OperatingMode operatingMode;

    /**
     * Holds the names of properties set through the builder; it is filled only by Builder.build,
     * so an instance made with the constructor directly starts with an empty set.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public static ApplianceModeDetails.Builder builder() {
        return new ApplianceModeDetails.Builder();
    }

    @ConstructorProperties({
            "operatingMode"
    })
    public ApplianceModeDetails(final ApplianceModeDetails.OperatingMode operatingMode) {
        super();
        this.operatingMode = operatingMode;
    }

    /**
     * Get the operatingMode.
     *
     * @return operatingMode
     */
    public ApplianceModeDetails.OperatingMode getOperatingMode() {
        return operatingMode;
    }


    /**
     * Returns the live set itself, so a caller that changes it alters this instance's equality and
     * hash.
     */
    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }


    /**
     * Two instances are equal only if both the mode and the explicitly set names match. For
     * example, builder().build() and builder().operatingMode(null).build() both hold a null mode
     * but differ, because only the second set contains "operatingMode".
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (! (o instanceof ApplianceModeDetails)) {
            return false;
        }
        final ApplianceModeDetails other = (ApplianceModeDetails)o;
        final Object thisOperatingMode = this.getOperatingMode();
        final Object otherOperatingMode = other.getOperatingMode();
        if (thisOperatingMode == null ? otherOperatingMode != null : !thisOperatingMode.equals(otherOperatingMode)) {
            return false;
        }
        final Object thisExplicitlySet = this.get__explicitlySet__();
        final Object otherExplicitlySet = other.get__explicitlySet__();
        if (thisExplicitlySet == null ? otherExplicitlySet != null : !thisExplicitlySet.equals(otherExplicitlySet)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field into a running total with multiplier 59, using 43 for a null field; for
        // a null mode and an empty set the result is 1*59+43 = 102, then 102*59+0 = 6018.
        final int PRIME = 59;
        int result = 1;
        final Object $operatingMode = this.getOperatingMode();
        result = result * PRIME + ($operatingMode == null ? 43 : $operatingMode.hashCode());
        final Object $explicitlySet = this.get__explicitlySet__();
        result = result * PRIME + ($explicitlySet == null ? 43 : $explicitlySet.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ApplianceModeDetails(operatingMode=" + this.getOperatingMode() + ", __explicitlySet__="
                + this.get__explicitlySet__() + ")";
    }



    /**
     * ApplianceModeDetails operational modes.
     */
    public enum OperatingMode {
        Locked("LOCKED"),
        ObjectMode("OBJECT_MODE"),
        NfsMode("NFS_MODE"),
        /**
         * This value is used if a service returns a value for this enum that is not recognized by this
         * version of the SDK.
         */
        UnknownEnumValue(null);

	private static final Logger LOG = LoggerFactory.getLogger(OperatingMode.class);

        private final String value;

        OperatingMode(String value) {
            this.value = value;
        }

        /**
         * Jackson writes each constant as its wire string, so NfsMode becomes "NFS_MODE", while
         * UnknownEnumValue writes as null.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        private static Map<String, OperatingMode> map;

        static {
            // Filled once when the enum class loads; UnknownEnumValue is left out because its
            // value is null, so a null key finds no entry.
            map = new HashMap<String, OperatingMode>();
            for (OperatingMode v : OperatingMode.values()) {
                if(v != UnknownEnumValue){
                    map.put(v.getValue(), v);
                }
            }
        }

        /**
         * Jackson calls this for each incoming string. "OBJECT_MODE" returns ObjectMode, while an
         * unrecognized value such as "SLEEP", or null, logs a warning and returns UnknownEnumValue
         * instead of failing.
         */
        @JsonCreator
        public static OperatingMode create(String key) {
            if(map.containsKey(key)){
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'OperatingMode', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {

        /**
         * ApplianceModeDetails operational modes.
         */
        @JsonProperty("operatingMode")
        private ApplianceModeDetails.OperatingMode operatingMode;

        /**
         * ApplianceModeDetails operational modes.
         *
         * @param operatingMode operatingMode to set
         * @return this builder
         */
        public ApplianceModeDetails.Builder operatingMode(final ApplianceModeDetails.OperatingMode operatingMode) {
            // Records the property as explicitly set even when the value passed is null.
            this.operatingMode = operatingMode;
            __explicitlySet__.add("operatingMode");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Passes the mode to the constructor, then copies the builder's names into the new
         * instance; the builder's set is not cleared, so later builds from the same builder keep
         * them.
         */
        public ApplianceModeDetails build() {
            ApplianceModeDetails __instance__= new ApplianceModeDetails(operatingMode);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public ApplianceModeDetails.Builder copy(final ApplianceModeDetails o) {
            // operatingMode marks the property as set, then retainAll keeps that mark only if the
            // source instance had it. Copying an instance built without the setter therefore
            // yields an empty set again.
            ApplianceModeDetails.Builder copiedBuilder= operatingMode(o.getOperatingMode());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;

        }

    }

}
