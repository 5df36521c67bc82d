/*
 * Carries the fields of an appliance update (serial, version, state, shelf location and two
 * labels) as an immutable object that Jackson builds through the nested Builder. Each builder
 * setter stores its value and records the property name. build copies those names into the new
 * instance. copy replays another instance while keeping only the names that instance had recorded.
 * The State enum maps between Java constants and the uppercase strings written to and read from
 * JSON.
 */
package com.oracle.pic.rhino.client.ims.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonDeserialize(
        builder = UpdateApplianceDetails.Builder.class
)
@JsonFilter("explicitlySetFilter")
@Getter
@ToString(of = {"serial", "version", "state", "shelfLocation", "applianceLabel", "jobLabel", "__explicitlySet__"})
@EqualsAndHashCode
public final class UpdateApplianceDetails {
    @JsonProperty("serial")
    private final String serial;
    @JsonProperty("version")
    private final String version;
    @JsonProperty("state")
    private final UpdateApplianceDetails.State state;
    @JsonProperty("shelfLocation")
    private final String shelfLocation;
    @JsonProperty("applianceLabel")
    private final String applianceLabel;
    @JsonProperty("jobLabel")
    private final String jobLabel;

    // Names of the properties that were set explicitly through the builder
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    public static UpdateApplianceDetails.Builder builder() {
        return new UpdateApplianceDetails.Builder();
    }

    @ConstructorProperties({"serial", "version", "state", "shelfLocation", "applianceLabel", "jobLabel"})
    public UpdateApplianceDetails(String serial, String version, UpdateApplianceDetails.State state, String shelfLocation, String applianceLabel, String jobLabel) {
        this.serial = serial;
        this.version = version;
        this.state = state;
        this.shelfLocation = shelfLocation;
        this.applianceLabel = applianceLabel;
        this.jobLabel = jobLabel;
    }

    // Each constant carries the string Jackson writes and reads: getValue serializes a constant,
    // and create turns a string back into one.
    public static enum State {
        Onboarding("ONBOARDING"),
        Ready("READY"),
        Assigned("ASSIGNED"),
        Reserved("RESERVED"),
        Provisioned("PROVISIONED"),
        Lost("LOST"),
        Servicing("SERVICING"),
        Retired("RETIRED");

        private final String value;
        /**
         * Java creates the enum constants first, then runs this initializer, then the static block
         * below, so the map exists before the block fills it from values().
         */
        private static Map<String, UpdateApplianceDetails.State> map = new HashMap<>();

        private State(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return this.value;
        }

        @JsonCreator
        public static UpdateApplianceDetails.State create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                throw new RuntimeException("Invalid State: " + key);
            }
        }

        static {
            // Keys come from getValue, so if two constants ever shared a string, only the later
            // one would remain in the map.
            for (UpdateApplianceDetails.State v : values()) {
                map.put(v.getValue(), v);
            }
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    @NoArgsConstructor
    public static class Builder {
        @JsonProperty("serial")
        private String serial;
        @JsonProperty("version")
        private String version;
        @JsonProperty("state")
        private UpdateApplianceDetails.State state;
        @JsonProperty("shelfLocation")
        private String shelfLocation;
        @JsonProperty("applianceLabel")
        private String applianceLabel;
        @JsonProperty("jobLabel")
        private String jobLabel;

        public UpdateApplianceDetails.Builder serial(String serial) {
            this.serial = serial;
            // The name is recorded even for a null serial, which marks the field as set on
            // purpose; the other setters below follow the same pattern.
            this.__explicitlySet__.add("serial");
            return this;
        }

        public UpdateApplianceDetails.Builder version(String version) {
            this.version = version;
            this.__explicitlySet__.add("version");
            return this;
        }

        public UpdateApplianceDetails.Builder state(UpdateApplianceDetails.State state) {
            this.state = state;
            this.__explicitlySet__.add("state");
            return this;
        }

        public UpdateApplianceDetails.Builder shelfLocation(String shelfLocation) {
            this.shelfLocation = shelfLocation;
            this.__explicitlySet__.add("shelfLocation");
            return this;
        }

        public UpdateApplianceDetails.Builder applianceLabel(String applianceLabel) {
            this.applianceLabel = applianceLabel;
            this.__explicitlySet__.add("applianceLabel");
            return this;
        }

        public UpdateApplianceDetails.Builder jobLabel(String jobLabel) {
            this.jobLabel = jobLabel;
            this.__explicitlySet__.add("jobLabel");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public UpdateApplianceDetails build() {
            UpdateApplianceDetails __instance__ = new UpdateApplianceDetails(this.serial, this.version, this.state, this.shelfLocation, this.applianceLabel, this.jobLabel);
            // After this addAll, the builder and the instance keep separate sets.
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public UpdateApplianceDetails.Builder copy(UpdateApplianceDetails o) {
            // All six setters run, so all six names are added first. The retainAll below trims the
            // set back to the names o had recorded, while every value is still taken from o.
            UpdateApplianceDetails.Builder copiedBuilder = this.serial(o.getSerial()).version(o.getVersion()).state(o.getState()).shelfLocation(o.getShelfLocation()).applianceLabel(o.getApplianceLabel()).jobLabel(o.getJobLabel());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }

}
