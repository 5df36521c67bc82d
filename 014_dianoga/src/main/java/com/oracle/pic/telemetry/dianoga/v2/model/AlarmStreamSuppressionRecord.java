/*
 * Holds one alarm stream suppression entry (compartment, project, fleet, metric name, dimension
 * map, comment, author, creation time) together with an ADD or REMOVE action, as an immutable
 * Jackson-bound model. JSON is read through the nested Builder: each property method stores a
 * value and records the property name, and build() passes the values to the constructor and then
 * marks those names on the new instance. copy() and toBuilder() go the other way, copying back
 * only the properties the instance reports as explicitly set. Action maps wire strings to
 * constants and turns any unrecognised string into UnknownEnumValue instead of failing.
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A suppression record plus an action.
 * The range of actions is defined by the Action enum.
 */
@JsonDeserialize(builder = AlarmStreamSuppressionRecord.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class AlarmStreamSuppressionRecord extends ExplicitlySetBmcModel {
    @JsonProperty("compartmentId")
    private final String compartmentId;
    @JsonProperty("project")
    private final String project;
    @JsonProperty("fleet")
    private final String fleet;
    @JsonProperty("metricName")
    private final String metricName;
    /**
     * The map is stored and returned by reference, so changes a caller makes to it after building
     * show up in this record and in its equals and hashCode.
     */
    @JsonProperty("dimensions")
    private final Map<String, String> dimensions;
    @JsonProperty("comment")
    private final String comment;
    @JsonProperty("updatedBy")
    private final String updatedBy;
    @JsonProperty("timeCreated")
    private final Date timeCreated;
    @JsonProperty("action")
    private final Action action;

    @Deprecated
    @ConstructorProperties({"compartmentId", "project", "fleet", "metricName", "dimensions", "comment", "updatedBy", "timeCreated", "action"})
    public AlarmStreamSuppressionRecord(String compartmentId, String project, String fleet, String metricName, Map<String, String> dimensions, String comment, String updatedBy, Date timeCreated, Action action) {
        super();
        this.compartmentId = compartmentId;
        this.project = project;
        this.fleet = fleet;
        this.metricName = metricName;
        this.dimensions = dimensions;
        this.comment = comment;
        this.updatedBy = updatedBy;
        this.timeCreated = timeCreated;
        this.action = action;
    }

    /**
     * With an empty prefix, Jackson binds each JSON property to the builder method of the same
     * name and then calls build(), so deserialized records carry the names of the properties
     * present in the input.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("project")
        private String project;
        @JsonProperty("fleet")
        private String fleet;
        @JsonProperty("metricName")
        private String metricName;
        @JsonProperty("dimensions")
        private Map<String, String> dimensions;
        @JsonProperty("comment")
        private String comment;
        @JsonProperty("updatedBy")
        private String updatedBy;
        @JsonProperty("timeCreated")
        private Date timeCreated;
        @JsonProperty("action")
        private Action action;

        /**
         * The name is recorded even when the value is null, which lets copy() tell an explicit
         * null apart from a property never touched. The HashSet keeps one entry if the method is
         * called twice, and the last value wins.
         */
        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            __explicitlySet__.add("compartmentId");
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            __explicitlySet__.add("project");
            return this;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            __explicitlySet__.add("fleet");
            return this;
        }

        public Builder metricName(String metricName) {
            this.metricName = metricName;
            __explicitlySet__.add("metricName");
            return this;
        }

        public Builder dimensions(Map<String, String> dimensions) {
            this.dimensions = dimensions;
            __explicitlySet__.add("dimensions");
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            __explicitlySet__.add("comment");
            return this;
        }

        public Builder updatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
            __explicitlySet__.add("updatedBy");
            return this;
        }

        public Builder timeCreated(Date timeCreated) {
            this.timeCreated = timeCreated;
            __explicitlySet__.add("timeCreated");
            return this;
        }

        public Builder action(Action action) {
            this.action = action;
            __explicitlySet__.add("action");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public AlarmStreamSuppressionRecord build() {
            // The constructor must run first because marking needs the finished instance. Every
            // recorded name is then copied onto it, including names whose value was set to null.
            AlarmStreamSuppressionRecord model = new AlarmStreamSuppressionRecord(compartmentId, project, fleet,
                    metricName, dimensions, comment, updatedBy, timeCreated, action);
            for (String explicitlySetProperty : __explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        @JsonIgnore
        public Builder copy(AlarmStreamSuppressionRecord model) {
            if (model.wasPropertyExplicitlySet("compartmentId")) {
                compartmentId(model.getCompartmentId());
            }
            if (model.wasPropertyExplicitlySet("project")) {
                project(model.getProject());
            }
            if (model.wasPropertyExplicitlySet("fleet")) {
                fleet(model.getFleet());
            }
            if (model.wasPropertyExplicitlySet("metricName")) {
                metricName(model.getMetricName());
            }
            if (model.wasPropertyExplicitlySet("dimensions")) {
                dimensions(model.getDimensions());
            }
            if (model.wasPropertyExplicitlySet("comment")) {
                comment(model.getComment());
            }
            if (model.wasPropertyExplicitlySet("updatedBy")) {
                updatedBy(model.getUpdatedBy());
            }
            if (model.wasPropertyExplicitlySet("timeCreated")) {
                timeCreated(model.getTimeCreated());
            }
            if (model.wasPropertyExplicitlySet("action")) {
                action(model.getAction());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts from an empty builder, so the result holds only this record's explicitly set
     * properties.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getProject() {
        return project;
    }

    public String getFleet() {
        return fleet;
    }

    public String getMetricName() {
        return metricName;
    }

    public Map<String, String> getDimensions() {
        return dimensions;
    }

    public String getComment() {
        return comment;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public Date getTimeCreated() {
        return timeCreated;
    }

    /**
     * The action associated with the Suppression, one of <code>ADD</code> or <code>REMOVE</code>.
     */
    public static enum Action {
        Add("ADD"),
        Remove("REMOVE"),
        /**
         * UnknownEnumValue is returned when the received value is not one of the values defined here.
         */
        UnknownEnumValue(null);
        
        private static final Logger LOG = LoggerFactory.getLogger(Action.class);
        
        private final String value;
        /**
         * Lookup table from wire string to constant, filled once by the static block below. That
         * block must come after this declaration so the map already exists when it runs.
         */
        private static Map<String, Action> map = new HashMap<>();
        
        static {
            for (Action v : Action.values()) {
                // UnknownEnumValue is skipped because its value is null, so no key can resolve to
                // it through the map.
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }
        
        Action(String value) {
            this.value = value;
        }
        
        /**
         * Jackson writes each constant as this string: Add becomes "ADD", which is the same key
         * create() accepts.
         */
        @JsonValue
        public String getValue() {
            return value;
        }
        
        @JsonCreator
        public static Action create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'Action', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    }

    public Action getAction() {
        return action;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        // String.valueOf writes unset fields as the text null instead of throwing.
        StringBuilder sb = new StringBuilder();
        sb.append("AlarmStreamSuppressionRecord(");
        sb.append("super=").append(super.toString());
        sb.append("compartmentId=").append(String.valueOf(compartmentId));
        sb.append(", project=").append(String.valueOf(project));
        sb.append(", fleet=").append(String.valueOf(fleet));
        sb.append(", metricName=").append(String.valueOf(metricName));
        sb.append(", dimensions=").append(String.valueOf(dimensions));
        sb.append(", comment=").append(String.valueOf(comment));
        sb.append(", updatedBy=").append(String.valueOf(updatedBy));
        sb.append(", timeCreated=").append(String.valueOf(timeCreated));
        sb.append(", action=").append(String.valueOf(action));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmStreamSuppressionRecord)) {
            return false;
        }
        AlarmStreamSuppressionRecord other = (AlarmStreamSuppressionRecord) o;
        // Compares all nine fields null-safely, with dimensions compared by map contents. The base
        // class equals must also agree, so whatever state it compares takes part as well.
        return Objects.equals(compartmentId, other.compartmentId) && Objects.equals(project, other.project)
                && Objects.equals(fleet, other.fleet) && Objects.equals(metricName, other.metricName)
                && Objects.equals(dimensions, other.dimensions) && Objects.equals(comment, other.comment)
                && Objects.equals(updatedBy, other.updatedBy) && Objects.equals(timeCreated, other.timeCreated)
                && Objects.equals(action, other.action) && super.equals(other);
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        // Each field is folded in as result times 59 plus its hash, with 43 used for null. With
        // compartmentId and project both null, the first two steps give 1*59+43=102, then
        // 102*59+43=6061. The base class hash is folded in last, in step with equals.
        int result = 1;
        result = result * 59 + (compartmentId == null ? 43 : compartmentId.hashCode());
        result = result * 59 + (project == null ? 43 : project.hashCode());
        result = result * 59 + (fleet == null ? 43 : fleet.hashCode());
        result = result * 59 + (metricName == null ? 43 : metricName.hashCode());
        result = result * 59 + (dimensions == null ? 43 : dimensions.hashCode());
        result = result * 59 + (comment == null ? 43 : comment.hashCode());
        result = result * 59 + (updatedBy == null ? 43 : updatedBy.hashCode());
        result = result * 59 + (timeCreated == null ? 43 : timeCreated.hashCode());
        result = result * 59 + (action == null ? 43 : action.hashCode());
        result = result * 59 + super.hashCode();
        return result;
    }
}
