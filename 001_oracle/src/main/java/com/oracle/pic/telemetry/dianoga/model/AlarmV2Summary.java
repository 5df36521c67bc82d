/*
 * Holds one alarm's thirteen properties in final fields: identifiers, query, severity, the nested
 * destination, suppression and ownership objects, labels, an enabled flag and a lifecycle state.
 * Jackson reads JSON through the nested Builder, whose setters fill fields one by one before
 * build() calls the constructor. The same builder can be seeded from an existing instance with
 * copy() to derive a changed summary. The constraint annotations are declarations only: neither
 * the constructor nor build() checks them, so a Bean Validation validator must run to enforce
 * them.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Jackson deserializes through Builder rather than the constructor, so a JSON property arrives
 * only if Builder has a matching field or setter.
 */
@JsonDeserialize(builder = AlarmV2Summary.Builder.class)
public final class AlarmV2Summary {
    /**
     * Required and 1 to 255 characters when validated; compartmentId, project and fleet share
     * these bounds, while displayName allows up to 384 and query up to 1000.
     */
    @JsonProperty("id")
    @Valid
    @NotNull
    @Size(min =1,max=255)
    private final String id;
    @JsonProperty("displayName")
    @Valid
    @NotNull
    @Size(min =1,max=384)
    private final String displayName;
    @JsonProperty("compartmentId")
    @Valid
    @NotNull
    @Size(min =1,max=255)
    private final String compartmentId;
    @JsonProperty("project")
    @Valid
    @NotNull
    @Size(min =1,max=255)
    private final String project;
    @JsonProperty("fleet")
    @Valid
    @NotNull
    @Size(min =1,max=255)
    private final String fleet;
    @JsonProperty("query")
    @Valid
    @NotNull
    @Size(min =1,max=1000)
    private final String query;
    /**
     * Severity, isEnabled and lifecycleState are required but have no range or length bound.
     */
    @JsonProperty("severity")
    @Valid
    @NotNull
    private final Integer severity;
    @JsonProperty("destinations")
    @Valid
    private final Destinations destinations;
    @JsonProperty("suppression")
    @Valid
    private final Suppression suppression;
    @JsonProperty("managedBy")
    @Valid
    private final ManagedBy managedBy;
    @JsonProperty("labels")
    @Valid
    private final List<String> labels;
    @JsonProperty("isEnabled")
    @Valid
    @NotNull
    private final Boolean isEnabled;
    @JsonProperty("lifecycleState")
    @Valid
    @NotNull
    private final String lifecycleState;

    public static Builder builder() {
        return new Builder();
    }

    @ConstructorProperties({"id", "displayName", "compartmentId", "project", "fleet", "query", "severity", "destinations", "suppression", "managedBy", "labels", "isEnabled", "lifecycleState"})
    public AlarmV2Summary(String id, String displayName, String compartmentId, String project, String fleet,
            String query, Integer severity, Destinations destinations, Suppression suppression, ManagedBy managedBy,
            List<String> labels, Boolean isEnabled, String lifecycleState) {
        this.id = id;
        this.displayName = displayName;
        this.compartmentId = compartmentId;
        this.project = project;
        this.fleet = fleet;
        this.query = query;
        this.severity = severity;
        this.destinations = destinations;
        this.suppression = suppression;
        this.managedBy = managedBy;
        this.labels = labels;
        this.isEnabled = isEnabled;
        this.lifecycleState = lifecycleState;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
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

    public String getQuery() {
        return query;
    }

    public Integer getSeverity() {
        return severity;
    }

    public Destinations getDestinations() {
        return destinations;
    }

    public Suppression getSuppression() {
        return suppression;
    }

    public ManagedBy getManagedBy() {
        return managedBy;
    }

    public List<String> getLabels() {
        return labels;
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

    /**
     * Two nulls count as equal, and a null never equals a non-null value; otherwise the first
     * value's equals decides.
     */
    private static boolean same(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Compares all thirteen properties and stops at the first mismatch; a null or
     * non-AlarmV2Summary argument gives false. Nested objects match only as far as their own
     * equals allows.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AlarmV2Summary)) {
            return false;
        }
        AlarmV2Summary other = (AlarmV2Summary) o;
        return same(getId(), other.getId())
                && same(getDisplayName(), other.getDisplayName())
                && same(getCompartmentId(), other.getCompartmentId())
                && same(getProject(), other.getProject())
                && same(getFleet(), other.getFleet())
                && same(getQuery(), other.getQuery())
                && same(getSeverity(), other.getSeverity())
                && same(getDestinations(), other.getDestinations())
                && same(getSuppression(), other.getSuppression())
                && same(getManagedBy(), other.getManagedBy())
                && same(getLabels(), other.getLabels())
                && same(getIsEnabled(), other.getIsEnabled())
                && same(getLifecycleState(), other.getLifecycleState());
    }

    /**
     * A null property contributes the fixed value 43, so nulls, which same() treats as equal, also
     * hash alike.
     */
    private static int hashOf(Object value) {
        return value == null ? 43 : value.hashCode();
    }

    /**
     * Folds each property hash into result with multiplier 59, over the same properties equals
     * compares, so equal objects hash alike; int overflow wraps silently. Example: a null id turns
     * the starting 1 into 1*59+43 = 102.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + hashOf(getId());
        result = result * PRIME + hashOf(getDisplayName());
        result = result * PRIME + hashOf(getCompartmentId());
        result = result * PRIME + hashOf(getProject());
        result = result * PRIME + hashOf(getFleet());
        result = result * PRIME + hashOf(getQuery());
        result = result * PRIME + hashOf(getSeverity());
        result = result * PRIME + hashOf(getDestinations());
        result = result * PRIME + hashOf(getSuppression());
        result = result * PRIME + hashOf(getManagedBy());
        result = result * PRIME + hashOf(getLabels());
        result = result * PRIME + hashOf(getIsEnabled());
        result = result * PRIME + hashOf(getLifecycleState());
        return result;
    }

    /**
     * Null properties print as the text null; nested objects and the list use their own toString.
     */
    @Override
    public String toString() {
        return "AlarmV2Summary(id=" + getId() + ", displayName=" + getDisplayName() + ", compartmentId="
                + getCompartmentId() + ", project=" + getProject() + ", fleet=" + getFleet() + ", query=" + getQuery()
                + ", severity=" + getSeverity() + ", destinations=" + getDestinations() + ", suppression="
                + getSuppression() + ", managedBy=" + getManagedBy() + ", labels=" + getLabels() + ", isEnabled="
                + getIsEnabled() + ", lifecycleState=" + getLifecycleState() + ")";
    }

    /**
     * An empty prefix lets Jackson call setters named after the property, such as id(...), rather
     * than withId(...), and then build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("id")
        private String id;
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
        @JsonProperty("severity")
        private Integer severity;
        @JsonProperty("destinations")
        private Destinations destinations;
        @JsonProperty("suppression")
        private Suppression suppression;
        @JsonProperty("managedBy")
        private ManagedBy managedBy;
        @JsonProperty("labels")
        private List<String> labels;
        @JsonProperty("isEnabled")
        private Boolean isEnabled;
        @JsonProperty("lifecycleState")
        private String lifecycleState;

        public AlarmV2Summary build() {
            return new AlarmV2Summary(id, displayName, compartmentId, project, fleet, query, severity, destinations, suppression, managedBy, labels, isEnabled, lifecycleState);
        }

        @JsonIgnore
        public Builder copy(AlarmV2Summary o) {
            return id(o.getId())
                .displayName(o.getDisplayName())
                .compartmentId(o.getCompartmentId())
                .project(o.getProject())
                .fleet(o.getFleet())
                .query(o.getQuery())
                .severity(o.getSeverity())
                .destinations(o.getDestinations())
                .suppression(o.getSuppression())
                .managedBy(o.getManagedBy())
                .labels(o.getLabels())
                .isEnabled(o.getIsEnabled())
                .lifecycleState(o.getLifecycleState());
        }

        /**
         * Each setter assigns one field and returns this for chaining; setting a property twice
         * keeps the last value.
         */
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            return this;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Builder severity(Integer severity) {
            this.severity = severity;
            return this;
        }

        public Builder destinations(Destinations destinations) {
            this.destinations = destinations;
            return this;
        }

        public Builder suppression(Suppression suppression) {
            this.suppression = suppression;
            return this;
        }

        public Builder managedBy(ManagedBy managedBy) {
            this.managedBy = managedBy;
            return this;
        }

        public Builder labels(List<String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder isEnabled(Boolean isEnabled) {
            this.isEnabled = isEnabled;
            return this;
        }

        public Builder lifecycleState(String lifecycleState) {
            this.lifecycleState = lifecycleState;
            return this;
        }
    }

}
