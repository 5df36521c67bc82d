/*
 * Names where an issue is filed or updated: a project, component and item, plus an UpdatesLocation
 * saying where updates go. The nested UpdatesLocation enum maps wire strings to constants.
 * Anything unrecognized becomes UnknownEnumValue with a logged warning rather than failing. The
 * Builder records each property passed through a setter, build() moves those marks onto the
 * immutable model, and toBuilder() replays only the marked properties. equals and hashCode combine
 * all four fields with the base class result.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Destination to file/update a Jira issue
 */
@JsonDeserialize(builder = JiraDestination.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class JiraDestination extends ExplicitlySetBmcModel {

    /**
     * name of the Jira project
     */
    @JsonProperty("project")
    private final String project;

    /**
     * The component of the Jira project
     */
    @JsonProperty("component")
    private final String component;

    /**
     * The item number in the Jira project
     */
    @JsonProperty("item")
    private final String item;

    /**
     * Where any updates to the jira item (if filed) should go
     */
    public enum UpdatesLocation {
        /**
         * Wire strings are upper case while the Java names are not; getValue() supplies the string
         * used in JSON.
         */
        Comment("COMMENT"),
        Worklog("WORKLOG"),
        /**
         * This value is used if a service returns a value for this enum that is not recognized by this
         * version of the SDK.
         */
        UnknownEnumValue(null);

        private final String value;
        private static final Logger LOG = LoggerFactory.getLogger(UpdatesLocation.class);
        private static Map<String, UpdatesLocation> map;
        static {
            map = new HashMap<>();
            for (UpdatesLocation v : UpdatesLocation.values()) {
                // UnknownEnumValue is skipped because its value is null. No null key is stored, so
                // create(null) falls through to the warning path.
                if (v != UpdatesLocation.UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        UpdatesLocation(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static UpdatesLocation create(String key) {
            // For example, "WORKLOG" returns Worklog, while "worklog", "UPDATES" or null log a
            // warning and return UnknownEnumValue. A new value from a service therefore still
            // deserializes.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'UpdatesLocation', returning UnknownEnumValue", key);
            // The unrecognized key is not kept. This constant's getValue() is null, so the
            // original string cannot be recovered from it.
            return UnknownEnumValue;
        }

    };
    @JsonProperty("updatesLocation")
    private final UpdatesLocation updatesLocation;

    /**
     * Assigns the values without marking them, so an instance made here reports every property as
     * not explicitly set.
     */
    @Deprecated
    @ConstructorProperties({"project", "component", "item", "updatesLocation"})
    public JiraDestination(String project, String component, String item, UpdatesLocation updatesLocation) {
        super();
        this.project = project;
        this.component = component;
        this.item = item;
        this.updatesLocation = updatesLocation;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("project")
        private String project;
        @JsonProperty("component")
        private String component;
        @JsonProperty("item")
        private String item;
        @JsonProperty("updatesLocation")
        private UpdatesLocation updatesLocation;

        public Builder project(String project) {
            this.project = project;
            // Recorded even for null, so an explicit null stays distinguishable from an omitted
            // project; the other three setters follow the same rule.
            this.__explicitlySet__.add("project");
            return this;
        }

        public Builder component(String component) {
            this.component = component;
            this.__explicitlySet__.add("component");
            return this;
        }

        public Builder item(String item) {
            this.item = item;
            this.__explicitlySet__.add("item");
            return this;
        }

        public Builder updatesLocation(UpdatesLocation updatesLocation) {
            this.updatesLocation = updatesLocation;
            this.__explicitlySet__.add("updatesLocation");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public JiraDestination build() {
            JiraDestination model =
            new JiraDestination(project, component, item, updatesLocation);
            // Carries each recorded name onto the model; properties never passed through a setter
            // stay unmarked.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
}
            return model;
        }

        @JsonIgnore
        public Builder copy(JiraDestination model) {
            // Replays only marked properties through the setters. When the source came from
            // build(), toBuilder().build() yields the same values and the same marks.
            if (model.wasPropertyExplicitlySet("project")) {
                this.project(model.getProject());
            }
            if (model.wasPropertyExplicitlySet("component")) {
                this.component(model.getComponent());
            }
            if (model.wasPropertyExplicitlySet("item")) {
                this.item(model.getItem());
            }
            if (model.wasPropertyExplicitlySet("updatesLocation")) {
                this.updatesLocation(model.getUpdatesLocation());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public String getProject() {
        return this.project;
    }

    public String getComponent() {
        return this.component;
    }

    public String getItem() {
        return this.item;
    }

    public UpdatesLocation getUpdatesLocation() {
        return this.updatesLocation;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * @param includeByteArrayContents include the binary contents of byte arrays in the output
     * @return A string representation of the object
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("JiraDestination(");
        sb.append("super=").append(super.toString());
        sb.append("project=").append(String.valueOf(this.project));
        sb.append(", component=").append(String.valueOf(this.component));
        sb.append(", item=").append(String.valueOf(this.item));
        sb.append(", updatesLocation=").append(String.valueOf(this.updatesLocation));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JiraDestination)) {
            return false;
        }
        JiraDestination other = (JiraDestination) o;
        return Objects.equals(this.project, other.project)
            && Objects.equals(this.component, other.component)
            && Objects.equals(this.item, other.item)
            && Objects.equals(this.updatesLocation, other.updatesLocation)
            && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Four fields are hashed in declaration order, using 43 for null. With all four null the
        // running value reaches 21100921, and then 21100921 * 59 plus the base hash is taken; int
        // overflow simply wraps.
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.component == null ? 43 : this.component.hashCode());
        result = result * PRIME + (this.item == null ? 43 : this.item.hashCode());
        // updatesLocation hashes by enum identity, so the overall result can differ between JVM
        // runs.
        result = result * PRIME + (this.updatesLocation == null ? 43 : this.updatesLocation.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }

}
