/*
 * Holds one appliance record as an immutable value that Jackson reads and writes as JSON. It has a
 * nested State enum for the lifecycle string and a Builder that Jackson uses to deserialize it.
 * Each builder setter stores its value and adds the property name to a set. build passes all eight
 * values to the constructor and then copies that set onto the instance, so the object remembers
 * which properties were assigned, even when they were assigned null.
 */
package com.oracle.pic.rhino.client.ims.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson creates instances through Builder rather than the constructor. The filter id is attached
 * whenever this type is serialized, so the ObjectMapper writing it needs a filter registered under
 * that name.
 */
@JsonDeserialize(builder = Appliance.Builder.class)
@JsonFilter("explicitlySetFilter")
@lombok.Value
public class Appliance {

    @JsonProperty("serial")
    String serial;
    @JsonProperty("version")
    String version;
    @JsonProperty("timeCreated")
    Date timeCreated;
    @JsonProperty("state")
    Appliance.State state;
    @JsonProperty("shelfLocation")
    String shelfLocation;
    @JsonProperty("xaLabel")
    String xaLabel;
    @JsonProperty("jobLabel")
    String jobLabel;
    @JsonProperty("biosPassword")
    String biosPassword;
    /**
     * Names of the properties assigned through the Builder. Only build fills it, so an object made
     * with the public constructor keeps an empty set.
     */
    @JsonIgnore
    Set<String> __explicitlySet__ = new HashSet<>();

    public static Appliance.Builder builder() {
        return new Appliance.Builder();
    }

    @ConstructorProperties({"serial", "version", "timeCreated", "state", "shelfLocation", "xaLabel", "jobLabel",
            "biosPassword"})
    public Appliance(String serial, String version, Date timeCreated, Appliance.State state, String shelfLocation,
            String xaLabel, String jobLabel, String biosPassword) {
        this.serial = serial;
        this.version = version;
        this.timeCreated = timeCreated;
        this.state = state;
        this.shelfLocation = shelfLocation;
        this.xaLabel = xaLabel;
        this.jobLabel = jobLabel;
        this.biosPassword = biosPassword;
    }

    /**
     * Each constant carries the exact string used on the wire. UnknownEnumValue carries null and
     * stands in for any string outside the list.
     */
    @lombok.AllArgsConstructor
    public enum State {
        Onboarding("ONBOARDING"),
        Ready("READY"),
        Assigned("ASSIGNED"),
        Reserved("RESERVED"),
        Provisioned("PROVISIONED"),
        Lost("LOST"),
        Servicing("SERVICING"),
        Retired("RETIRED"),
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(Appliance.State.class);
        private final String value;
        private static Map<String, Appliance.State> map = new HashMap<>();

        /**
         * Writes a constant as its wire string, so Ready becomes "READY" and UnknownEnumValue
         * becomes null.
         */
        @JsonValue
        public String getValue() {
            return this.value;
        }

        @JsonCreator
        public static Appliance.State create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                LOG.warn("Received unknown value '{}' for enum 'State', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
        }

        static {
            for (Appliance.State v : values()) {
                // UnknownEnumValue is left out so a null key has no entry and reaches it only
                // through the warning branch in create.
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }

        }
    }

    /**
     * The empty prefix lets Jackson match builder methods named exactly like the properties, such
     * as serial(String), before it calls build().
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("serial")
        private String serial;
        @JsonProperty("version")
        private String version;
        @JsonProperty("timeCreated")
        private Date timeCreated;
        @JsonProperty("state")
        private Appliance.State state;
        @JsonProperty("shelfLocation")
        private String shelfLocation;
        @JsonProperty("xaLabel")
        private String xaLabel;
        @JsonProperty("jobLabel")
        private String jobLabel;
        @JsonProperty("biosPassword")
        private String biosPassword;

        public Builder() {
        }

        public Appliance.Builder serial(String serial) {
            this.serial = serial;
            this.__explicitlySet__.add("serial");
            return this;
        }

        public Appliance.Builder version(String version) {
            this.version = version;
            this.__explicitlySet__.add("version");
            return this;
        }

        public Appliance.Builder timeCreated(Date timeCreated) {
            this.timeCreated = timeCreated;
            this.__explicitlySet__.add("timeCreated");
            return this;
        }

        public Appliance.Builder state(Appliance.State state) {
            this.state = state;
            this.__explicitlySet__.add("state");
            return this;
        }

        public Appliance.Builder shelfLocation(String shelfLocation) {
            this.shelfLocation = shelfLocation;
            this.__explicitlySet__.add("shelfLocation");
            return this;
        }

        public Appliance.Builder xaLabel(String xaLabel) {
            this.xaLabel = xaLabel;
            this.__explicitlySet__.add("xaLabel");
            return this;
        }

        public Appliance.Builder jobLabel(String jobLabel) {
            this.jobLabel = jobLabel;
            this.__explicitlySet__.add("jobLabel");
            return this;
        }

        public Appliance.Builder biosPassword(String biosPassword) {
            this.biosPassword = biosPassword;
            this.__explicitlySet__.add("biosPassword");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public Appliance build() {
            Appliance __instance__ = new Appliance(this.serial, this.version, this.timeCreated, this.state, this.shelfLocation, this.xaLabel, this.jobLabel, this.biosPassword);
            // The constructor does not take the set, so it is copied afterwards; without this step
            // every built object would report no properties as set.
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        /**
         * Overwrites all eight builder fields from o, then cuts the builder's set down to the
         * names o had set. If o was built with only serial and state, the set becomes {serial,
         * state}, even though the other six fields were copied too. Anything set on this builder
         * earlier is overwritten and drops out of the set unless o had it.
         */
        @JsonIgnore
        public Appliance.Builder copy(Appliance o) {
            Appliance.Builder copiedBuilder = this.serial(o.getSerial()).version(o.getVersion()).timeCreated(o.getTimeCreated()).state(o.getState()).shelfLocation(o.getShelfLocation()).xaLabel(o.getXaLabel()).jobLabel(o.getJobLabel()).biosPassword(o.getBiosPassword());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
