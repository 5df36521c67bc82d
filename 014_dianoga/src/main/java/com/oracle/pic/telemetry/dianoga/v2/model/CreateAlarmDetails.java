/*
 * Holds the request fields for creating an alarm as an immutable value, with a nested Builder that
 * both callers and Jackson use to assemble instances. Each Builder setter stores its value and
 * records the property name in a set. build() passes all sixteen values to the constructor, then
 * marks each recorded name on the new instance through the inherited markPropertyAsExplicitlySet.
 * copy() reads that record back through wasPropertyExplicitlySet, so toBuilder() carries over only
 * properties that were set through a builder. equals, hashCode and toString cover all sixteen
 * fields and then defer to the superclass.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;
import com.oracle.pic.telemetry.dianoga.model.Suppression;

import java.beans.ConstructorProperties;

/**
 * Details for creating an alarm.
 **/
@JsonDeserialize(
        builder = CreateAlarmDetails.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class CreateAlarmDetails extends ExplicitlySetBmcModel {
    /**
     * Each field is final and assigned once by the constructor. Any of them may be null, since
     * neither the constructor nor build() checks for missing values.
     */
    @JsonProperty("displayName")
    private final String displayName;
    @JsonProperty("compartmentId")
    private final String compartmentId;
    @JsonProperty("project")
    private final String project;
    @JsonProperty("fleet")
    private final String fleet;
    @JsonProperty("query")
    private final String query;
    @JsonProperty("pendingDuration")
    private final String pendingDuration;
    @JsonProperty("severity")
    private final Double severity;
    @JsonProperty("body")
    private final String body;
    @JsonProperty("dedupeKey")
    private final String dedupeKey;
    @JsonProperty("isDedupeKeyCrossRegion")
    private final Boolean isDedupeKeyCrossRegion;
    @JsonProperty("destinations")
    private final Destinations destinations;
    @JsonProperty("suppression")
    private final Suppression suppression;
    @JsonProperty("managedBy")
    private final ManagedBy managedBy;
    /**
     * Kept as the same list reference passed to the constructor. Later changes made through
     * another reference to that list show up here and in equals and hashCode.
     */
    @JsonProperty("labels")
    private final java.util.List<String> labels;
    @JsonProperty("isEnabled")
    private final Boolean isEnabled;
    @JsonProperty("daytimeSev2Offset")
    private final String daytimeSev2Offset;

    @Deprecated
    @ConstructorProperties({"displayName", "compartmentId", "project", "fleet", "query", "pendingDuration", "severity", "body", "dedupeKey", "isDedupeKeyCrossRegion", "destinations", "suppression", "managedBy", "labels", "isEnabled", "daytimeSev2Offset"})
    public CreateAlarmDetails(String displayName, String compartmentId, String project, String fleet, String query, String pendingDuration, Double severity, String body, String dedupeKey, Boolean isDedupeKeyCrossRegion, Destinations destinations, Suppression suppression, ManagedBy managedBy, java.util.List<String> labels, Boolean isEnabled, String daytimeSev2Offset) {
        this.displayName = displayName;
        this.compartmentId = compartmentId;
        this.project = project;
        this.fleet = fleet;
        this.query = query;
        this.pendingDuration = pendingDuration;
        this.severity = severity;
        this.body = body;
        this.dedupeKey = dedupeKey;
        this.isDedupeKeyCrossRegion = isDedupeKeyCrossRegion;
        this.destinations = destinations;
        this.suppression = suppression;
        this.managedBy = managedBy;
        this.labels = labels;
        this.isEnabled = isEnabled;
        this.daytimeSev2Offset = daytimeSev2Offset;
    }

    /**
     * With withPrefix set to the empty string, Jackson matches each JSON key to the builder method
     * of the same name and finishes with build(). The builder is mutable and has no locking, and
     * build() can be called more than once; each call makes a new instance from the current
     * values.
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("displayName")
        private String displayName;
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("project")
        private String project;
        @JsonProperty("fleet")
        private String fleet;
        @JsonProperty("query")
        private String query;
        @JsonProperty("pendingDuration")
        private String pendingDuration;
        @JsonProperty("severity")
        private Double severity;
        @JsonProperty("body")
        private String body;
        @JsonProperty("dedupeKey")
        private String dedupeKey;
        @JsonProperty("isDedupeKeyCrossRegion")
        private Boolean isDedupeKeyCrossRegion;
        @JsonProperty("destinations")
        private Destinations destinations;
        @JsonProperty("suppression")
        private Suppression suppression;
        @JsonProperty("managedBy")
        private ManagedBy managedBy;
        @JsonProperty("labels")
        private java.util.List<String> labels;
        @JsonProperty("isEnabled")
        private Boolean isEnabled;
        @JsonProperty("daytimeSev2Offset")
        private String daytimeSev2Offset;


        /**
         * Every setter follows the same pattern: store the value, add the property name to
         * __explicitlySet__, and return this for chaining. Passing null still counts as explicitly
         * set. Calling a setter twice keeps the last value, while the set holds the name only
         * once.
         */
        public Builder displayName(String displayName) {
            this.displayName = displayName;
            this.__explicitlySet__.add("displayName");
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            this.__explicitlySet__.add("compartmentId");
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            this.__explicitlySet__.add("project");
            return this;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            this.__explicitlySet__.add("fleet");
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            this.__explicitlySet__.add("query");
            return this;
        }

        public Builder pendingDuration(String pendingDuration) {
            this.pendingDuration = pendingDuration;
            this.__explicitlySet__.add("pendingDuration");
            return this;
        }

        public Builder severity(Double severity) {
            this.severity = severity;
            this.__explicitlySet__.add("severity");
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            this.__explicitlySet__.add("body");
            return this;
        }

        public Builder dedupeKey(String dedupeKey) {
            this.dedupeKey = dedupeKey;
            this.__explicitlySet__.add("dedupeKey");
            return this;
        }

        public Builder isDedupeKeyCrossRegion(Boolean isDedupeKeyCrossRegion) {
            this.isDedupeKeyCrossRegion = isDedupeKeyCrossRegion;
            this.__explicitlySet__.add("isDedupeKeyCrossRegion");
            return this;
        }

        public Builder destinations(Destinations destinations) {
            this.destinations = destinations;
            this.__explicitlySet__.add("destinations");
            return this;
        }

        public Builder suppression(Suppression suppression) {
            this.suppression = suppression;
            this.__explicitlySet__.add("suppression");
            return this;
        }

        public Builder managedBy(ManagedBy managedBy) {
            this.managedBy = managedBy;
            this.__explicitlySet__.add("managedBy");
            return this;
        }

        public Builder labels(java.util.List<String> labels) {
            this.labels = labels;
            this.__explicitlySet__.add("labels");
            return this;
        }

        public Builder isEnabled(Boolean isEnabled) {
            this.isEnabled = isEnabled;
            this.__explicitlySet__.add("isEnabled");
            return this;
        }

        public Builder daytimeSev2Offset(String daytimeSev2Offset) {
            this.daytimeSev2Offset = daytimeSev2Offset;
            this.__explicitlySet__.add("daytimeSev2Offset");
            return this;
        }

        @JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        /**
         * The constructor has to run first so that there is an instance to mark. The HashSet's
         * iteration order does not matter, because each name is marked independently.
         */
        public CreateAlarmDetails build() {
            CreateAlarmDetails __instance__ = new CreateAlarmDetails(displayName, compartmentId, project, fleet, query, pendingDuration, severity, body, dedupeKey, isDedupeKeyCrossRegion, destinations, suppression, managedBy, labels, isEnabled, daytimeSev2Offset);
            for (String __explicitlySetProperty__ : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(__explicitlySetProperty__);
            }
            return __instance__;
        }

        /**
         * Merges o into this builder property by property, calling the normal setters so that each
         * copied name is also recorded here. A property that o never had explicitly set is
         * skipped, leaving this builder's value and record untouched even if o holds a value for
         * it. For example, copying an instance built with only displayName and severity set
         * changes just those two. A null o throws NullPointerException at the first
         * wasPropertyExplicitlySet call.
         */
        @JsonIgnore
        public Builder copy(CreateAlarmDetails o) {
            if (o.wasPropertyExplicitlySet("displayName")) {
                this.displayName(o.getDisplayName());
            }
            if (o.wasPropertyExplicitlySet("compartmentId")) {
                this.compartmentId(o.getCompartmentId());
            }
            if (o.wasPropertyExplicitlySet("project")) {
                this.project(o.getProject());
            }
            if (o.wasPropertyExplicitlySet("fleet")) {
                this.fleet(o.getFleet());
            }
            if (o.wasPropertyExplicitlySet("query")) {
                this.query(o.getQuery());
            }
            if (o.wasPropertyExplicitlySet("pendingDuration")) {
                this.pendingDuration(o.getPendingDuration());
            }
            if (o.wasPropertyExplicitlySet("severity")) {
                this.severity(o.getSeverity());
            }
            if (o.wasPropertyExplicitlySet("body")) {
                this.body(o.getBody());
            }
            if (o.wasPropertyExplicitlySet("dedupeKey")) {
                this.dedupeKey(o.getDedupeKey());
            }
            if (o.wasPropertyExplicitlySet("isDedupeKeyCrossRegion")) {
                this.isDedupeKeyCrossRegion(o.getIsDedupeKeyCrossRegion());
            }
            if (o.wasPropertyExplicitlySet("destinations")) {
                this.destinations(o.getDestinations());
            }
            if (o.wasPropertyExplicitlySet("suppression")) {
                this.suppression(o.getSuppression());
            }
            if (o.wasPropertyExplicitlySet("managedBy")) {
                this.managedBy(o.getManagedBy());
            }
            if (o.wasPropertyExplicitlySet("labels")) {
                this.labels(o.getLabels());
            }
            if (o.wasPropertyExplicitlySet("isEnabled")) {
                this.isEnabled(o.getIsEnabled());
            }
            if (o.wasPropertyExplicitlySet("daytimeSev2Offset")) {
                this.daytimeSev2Offset(o.getDaytimeSev2Offset());
            }
            return this;
        }
    }


    /**
     * Create a new builder.
     *
     * @return builder
     */
    public static Builder builder() {
        // Returns a fresh builder with every field null and nothing recorded.
        return new Builder();
    }

    /**
     * Create a builder for this instance.
     *
     * @return builder
     */
    public Builder toBuilder() {
        // Starts from an empty builder, so any property not explicitly set on this instance comes
        // out null in the next build() rather than keeping this instance's value.
        return new Builder().copy(this);
    }


    /**
     * The display name of the alarm.
     */
    public String getDisplayName() {
        return displayName;
    }


    /**
     * The compartment id of the alarm.
     */
    public String getCompartmentId() {
        return compartmentId;
    }


    /**
     * The project name.
     */
    public String getProject() {
        return project;
    }


    /**
     * The fleet name.
     */
    public String getFleet() {
        return fleet;
    }


    /**
     * The alarm query.
     */
    public String getQuery() {
        return query;
    }


    /**
     * The pending duration of the alarm, as a string.
     */
    public String getPendingDuration() {
        return pendingDuration;
    }


    /**
     * The severity of the alarm.
     */
    public Double getSeverity() {
        return severity;
    }


    /**
     * Optional body for the alarm.
     */
    public String getBody() {
        return body;
    }


    /**
     * The dedupe key of the alarm.
     */
    public String getDedupeKey() {
        return dedupeKey;
    }


    /**
     * Whether the dedupe key applies across regions.
     */
    public Boolean getIsDedupeKeyCrossRegion() {
        return isDedupeKeyCrossRegion;
    }


    /**
     * Notification destinations of the alarm.
     */
    public Destinations getDestinations() {
        return destinations;
    }


    /**
     * Suppression Document for the Alarm
     */
    public Suppression getSuppression() {
        return suppression;
    }


    /**
     * Indicates where this alarm is managed.
     */
    public ManagedBy getManagedBy() {
        return managedBy;
    }


    /**
     * Optional labels for categorizing alarms
     */
    public java.util.List<String> getLabels() {
        // Returns the stored list itself, not a copy.
        return labels;
    }


    /**
     * True if the alarm is enabled
     */
    public Boolean getIsEnabled() {
        return isEnabled;
    }


    /**
     * Time offset of the alarm severity from Sev2 to Sev3 for tasks fired in daytime.
     */
    public String getDaytimeSev2Offset() {
        return daytimeSev2Offset;
    }


    @Override
    public String toString() {
        // Delegates to the flagged overload with true.
        return this.toString(true);
    }

    /**
     * Return a string representation of the object.
     *
     * @param includeByteArrayContents include byte array contents in the output
     * @return string
     */
    public String toString(boolean includeByteArrayContents) {
        // Each field goes through String.valueOf, so a null field prints as the text null, and
        // lists and nested objects print through their own toString.
        StringBuilder sb = new StringBuilder();
        sb.append("CreateAlarmDetails(");

        sb.append("super=").append(super.toString());
        sb.append("displayName=").append(String.valueOf(this.displayName));
        sb.append(", compartmentId=").append(String.valueOf(this.compartmentId));
        sb.append(", project=").append(String.valueOf(this.project));
        sb.append(", fleet=").append(String.valueOf(this.fleet));
        sb.append(", query=").append(String.valueOf(this.query));
        sb.append(", pendingDuration=").append(String.valueOf(this.pendingDuration));
        sb.append(", severity=").append(String.valueOf(this.severity));
        sb.append(", body=").append(String.valueOf(this.body));
        sb.append(", dedupeKey=").append(String.valueOf(this.dedupeKey));
        sb.append(", isDedupeKeyCrossRegion=").append(String.valueOf(this.isDedupeKeyCrossRegion));
        sb.append(", destinations=").append(String.valueOf(this.destinations));
        sb.append(", suppression=").append(String.valueOf(this.suppression));
        sb.append(", managedBy=").append(String.valueOf(this.managedBy));
        sb.append(", labels=").append(String.valueOf(this.labels));
        sb.append(", isEnabled=").append(String.valueOf(this.isEnabled));
        sb.append(", daytimeSev2Offset=").append(String.valueOf(this.daytimeSev2Offset));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Compares all sixteen fields with Objects.equals, so two nulls match and labels must hold
     * equal elements in the same order; super.equals must also hold. Because the class is final,
     * the instanceof test cannot admit a subclass.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CreateAlarmDetails)) {
            return false;
        }

        CreateAlarmDetails other = (CreateAlarmDetails) o;
        return java.util.Objects.equals(this.displayName, other.displayName)
                && java.util.Objects.equals(this.compartmentId, other.compartmentId)
                && java.util.Objects.equals(this.project, other.project)
                && java.util.Objects.equals(this.fleet, other.fleet)
                && java.util.Objects.equals(this.query, other.query)
                && java.util.Objects.equals(this.pendingDuration, other.pendingDuration)
                && java.util.Objects.equals(this.severity, other.severity)
                && java.util.Objects.equals(this.body, other.body)
                && java.util.Objects.equals(this.dedupeKey, other.dedupeKey)
                && java.util.Objects.equals(this.isDedupeKeyCrossRegion, other.isDedupeKeyCrossRegion)
                && java.util.Objects.equals(this.destinations, other.destinations)
                && java.util.Objects.equals(this.suppression, other.suppression)
                && java.util.Objects.equals(this.managedBy, other.managedBy)
                && java.util.Objects.equals(this.labels, other.labels)
                && java.util.Objects.equals(this.isEnabled, other.isEnabled)
                && java.util.Objects.equals(this.daytimeSev2Offset, other.daytimeSev2Offset)
                && super.equals(other);
    }

    /**
     * Folds the fields in the same order as equals: multiply the running value by 59, then add the
     * field's hash, or 43 for a null field. With displayName and compartmentId both null, the
     * result goes from 1 to 1*59+43=102, then to 102*59+43=6061. The int arithmetic wraps on
     * overflow without error. Keep this field list in step with equals so that equal objects hash
     * alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.displayName == null ? 43 : this.displayName.hashCode());
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.fleet == null ? 43 : this.fleet.hashCode());
        result = result * PRIME + (this.query == null ? 43 : this.query.hashCode());
        result = result * PRIME + (this.pendingDuration == null ? 43 : this.pendingDuration.hashCode());
        result = result * PRIME + (this.severity == null ? 43 : this.severity.hashCode());
        result = result * PRIME + (this.body == null ? 43 : this.body.hashCode());
        result = result * PRIME + (this.dedupeKey == null ? 43 : this.dedupeKey.hashCode());
        result = result * PRIME + (this.isDedupeKeyCrossRegion == null ? 43 : this.isDedupeKeyCrossRegion.hashCode());
        result = result * PRIME + (this.destinations == null ? 43 : this.destinations.hashCode());
        result = result * PRIME + (this.suppression == null ? 43 : this.suppression.hashCode());
        result = result * PRIME + (this.managedBy == null ? 43 : this.managedBy.hashCode());
        result = result * PRIME + (this.labels == null ? 43 : this.labels.hashCode());
        result = result * PRIME + (this.isEnabled == null ? 43 : this.isEnabled.hashCode());
        result = result * PRIME + (this.daytimeSev2Offset == null ? 43 : this.daytimeSev2Offset.hashCode());
        // The superclass hash is folded in last, matching the super.equals term in equals.
        result = result * PRIME + super.hashCode();
        return result;
    }
}
