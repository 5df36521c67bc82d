/*
 * Immutable JSON model of an alarm event with ten nullable properties: identifiers, status,
 * project, compartment, severity and two timestamps. Jackson builds instances through Builder,
 * whose setters record each property name they touch. build() copies those names onto the model as
 * explicitly set, and the class names the Jackson filter "explicitlySetFilter" for serialization.
 * toBuilder and copy carry over only marked properties. The nested Status enum maps wire strings
 * to constants and falls back to UnknownEnumValue. equals and hashCode cover all ten fields plus
 * the superclass.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deserialization goes through Builder rather than the constructor, so properties present in
 * incoming JSON are recorded as explicitly set.
 */
@JsonDeserialize(builder = AlarmEvent.Builder.class)
@com.fasterxml.jackson.annotation.JsonFilter("explicitlySetFilter")
public final class AlarmEvent extends ExplicitlySetBmcModel {
    @JsonProperty("dedupeKey")
    private final String dedupeKey;

    @JsonProperty("alarmId")
    private final String alarmId;

    @JsonProperty("ticketId")
    private final String ticketId;

    @JsonProperty("pageId")
    private final String pageId;

    /**
     * Stored as the enum, so unrecognized wire strings arrive as UnknownEnumValue rather than
     * failing.
     */
    @JsonProperty("status")
    private final AlarmEvent.Status status;

    @JsonProperty("project")
    private final String project;

    @JsonProperty("compartmentId")
    private final String compartmentId;

    /**
     * A boxed Double, so an absent severity stays null instead of becoming 0.0.
     */
    @JsonProperty("severity")
    private final Double severity;

    @JsonProperty("timeCreated")
    private final java.util.Date timeCreated;

    @JsonProperty("timeUpdated")
    private final java.util.Date timeUpdated;

    /**
     * Direct construction assigns fields but marks nothing as explicitly set. Only build() adds
     * marks after calling it.
     */
    @java.beans.ConstructorProperties({"dedupeKey", "alarmId", "ticketId", "pageId", "status", "project", "compartmentId", "severity", "timeCreated", "timeUpdated"})
    @Deprecated
    public AlarmEvent(String dedupeKey, String alarmId, String ticketId, String pageId, AlarmEvent.Status status, String project, String compartmentId, Double severity, java.util.Date timeCreated, java.util.Date timeUpdated) {
        this.dedupeKey = dedupeKey;
        this.alarmId = alarmId;
        this.ticketId = ticketId;
        this.pageId = pageId;
        this.status = status;
        this.project = project;
        this.compartmentId = compartmentId;
        this.severity = severity;
        this.timeCreated = timeCreated;
        this.timeUpdated = timeUpdated;
    }

    /**
     * withPrefix "" makes Jackson treat the bare-named methods such as dedupeKey(String) as the
     * setters for each JSON property.
     */
    @com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("dedupeKey")
        private String dedupeKey;

        @JsonProperty("alarmId")
        private String alarmId;

        @JsonProperty("ticketId")
        private String ticketId;

        @JsonProperty("pageId")
        private String pageId;

        @JsonProperty("status")
        private AlarmEvent.Status status;

        @JsonProperty("project")
        private String project;

        @JsonProperty("compartmentId")
        private String compartmentId;

        @JsonProperty("severity")
        private Double severity;

        @JsonProperty("timeCreated")
        private java.util.Date timeCreated;

        @JsonProperty("timeUpdated")
        private java.util.Date timeUpdated;

        /**
         * Each setter marks its property even when the value is null. For example, pageId(null)
         * still leaves "pageId" in the set, so an explicit null can be told apart from an unset
         * field.
         */
        public Builder dedupeKey(String dedupeKey) {
            this.dedupeKey = dedupeKey;
            this.__explicitlySet__.add("dedupeKey");
            return this;
        }
        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            this.__explicitlySet__.add("alarmId");
            return this;
        }
        public Builder ticketId(String ticketId) {
            this.ticketId = ticketId;
            this.__explicitlySet__.add("ticketId");
            return this;
        }
        public Builder pageId(String pageId) {
            this.pageId = pageId;
            this.__explicitlySet__.add("pageId");
            return this;
        }
        public Builder status(AlarmEvent.Status status) {
            this.status = status;
            this.__explicitlySet__.add("status");
            return this;
        }
        public Builder project(String project) {
            this.project = project;
            this.__explicitlySet__.add("project");
            return this;
        }
        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            this.__explicitlySet__.add("compartmentId");
            return this;
        }
        public Builder severity(Double severity) {
            this.severity = severity;
            this.__explicitlySet__.add("severity");
            return this;
        }
        public Builder timeCreated(java.util.Date timeCreated) {
            this.timeCreated = timeCreated;
            this.__explicitlySet__.add("timeCreated");
            return this;
        }
        public Builder timeUpdated(java.util.Date timeUpdated) {
            this.timeUpdated = timeUpdated;
            this.__explicitlySet__.add("timeUpdated");
            return this;
        }
        /**
         * Kept out of JSON by JsonIgnore. Being a set, repeated calls to the same setter record
         * the name once.
         */
        @JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        /**
         * Fields are passed positionally in the constructor's order, so adding a property means
         * updating both lists in step.
         */
        public AlarmEvent build() {
            AlarmEvent model =
                new AlarmEvent(
                    this.dedupeKey,
                    this.alarmId,
                    this.ticketId,
                    this.pageId,
                    this.status,
                    this.project,
                    this.compartmentId,
                    this.severity,
                    this.timeCreated,
                    this.timeUpdated);
            // Each recorded name is transferred to the model. The set's iteration order does not
            // matter because each mark is independent.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Copies only properties the source marked as set, and re-marks them here through the
         * setters. A field that holds a value but was never marked is not copied, so a model whose
         * marks are empty yields an empty builder.
         */
        @JsonIgnore
        public Builder copy(AlarmEvent model) {
            if (model.wasPropertyExplicitlySet("dedupeKey")) {
                this.dedupeKey(model.getDedupeKey());
            }
            if (model.wasPropertyExplicitlySet("alarmId")) {
                this.alarmId(model.getAlarmId());
            }
            if (model.wasPropertyExplicitlySet("ticketId")) {
                this.ticketId(model.getTicketId());
            }
            if (model.wasPropertyExplicitlySet("pageId")) {
                this.pageId(model.getPageId());
            }
            if (model.wasPropertyExplicitlySet("status")) {
                this.status(model.getStatus());
            }
            if (model.wasPropertyExplicitlySet("project")) {
                this.project(model.getProject());
            }
            if (model.wasPropertyExplicitlySet("compartmentId")) {
                this.compartmentId(model.getCompartmentId());
            }
            if (model.wasPropertyExplicitlySet("severity")) {
                this.severity(model.getSeverity());
            }
            if (model.wasPropertyExplicitlySet("timeCreated")) {
                this.timeCreated(model.getTimeCreated());
            }
            if (model.wasPropertyExplicitlySet("timeUpdated")) {
                this.timeUpdated(model.getTimeUpdated());
            }
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Round-trips a model into a builder that carries its set values and marks, so individual
     * fields can be changed and rebuilt.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public String getDedupeKey() {
        return dedupeKey;
    }
    public String getAlarmId() {
        return alarmId;
    }
    public String getTicketId() {
        return ticketId;
    }
    public String getPageId() {
        return pageId;
    }
    /**
     * Wire values are "OPEN" and "CLOSED". UnknownEnumValue carries a null value and stands in for
     * anything else.
     */
    public enum Status {
        Open("OPEN"),
        Closed("CLOSED"),
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(Status.class);

        private Status(String value) {
            this.value = value;
        }

        /**
         * Lombok generates getValue() annotated with JsonValue, so serialization writes the wire
         * string, and UnknownEnumValue writes null.
         */
        @Getter(onMethod = @__(@JsonValue))
        private final String value;

        /**
         * Filled once when the enum class initializes. UnknownEnumValue is skipped, so its null
         * value never becomes a key.
         */
        private static Map<String, AlarmEvent.Status> map = new HashMap<String, AlarmEvent.Status>();
        static {
            for (AlarmEvent.Status v : AlarmEvent.Status.values()) {
                if (v == UnknownEnumValue) {
                    continue;
                }
                map.put(v.getValue(), v);
            }
        }

        /**
         * Lookup is exact and case-sensitive. "OPEN" returns Open, while "open" or null finds no
         * key, logs a warning and returns UnknownEnumValue.
         */
        @JsonCreator
        public static AlarmEvent.Status create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'Status', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    };
    public AlarmEvent.Status getStatus() {
        return status;
    }
    public String getProject() {
        return project;
    }
    public String getCompartmentId() {
        return compartmentId;
    }
    public Double getSeverity() {
        return severity;
    }
    public java.util.Date getTimeCreated() {
        return timeCreated;
    }
    public java.util.Date getTimeUpdated() {
        return timeUpdated;
    }

    @Override
    public String toString() {
        // Delegates with the flag set to true.
        return this.toString(true);
    }

    /**
     * Fields appear in declaration order, and String.valueOf prints a null field as "null".
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("AlarmEvent(");
        sb.append("super=").append(super.toString());
        sb.append("dedupeKey=").append(String.valueOf(this.dedupeKey));
        sb.append(", alarmId=").append(String.valueOf(this.alarmId));
        sb.append(", ticketId=").append(String.valueOf(this.ticketId));
        sb.append(", pageId=").append(String.valueOf(this.pageId));
        sb.append(", status=").append(String.valueOf(this.status));
        sb.append(", project=").append(String.valueOf(this.project));
        sb.append(", compartmentId=").append(String.valueOf(this.compartmentId));
        sb.append(", severity=").append(String.valueOf(this.severity));
        sb.append(", timeCreated=").append(String.valueOf(this.timeCreated));
        sb.append(", timeUpdated=").append(String.valueOf(this.timeUpdated));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Field-by-field comparison with Objects.equals, so two nulls match. The superclass must agree
     * as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmEvent)) {
            return false;
        }
        AlarmEvent other = (AlarmEvent) o;
        return java.util.Objects.equals(this.dedupeKey, other.dedupeKey)
            && java.util.Objects.equals(this.alarmId, other.alarmId)
            && java.util.Objects.equals(this.ticketId, other.ticketId)
            && java.util.Objects.equals(this.pageId, other.pageId)
            && java.util.Objects.equals(this.status, other.status)
            && java.util.Objects.equals(this.project, other.project)
            && java.util.Objects.equals(this.compartmentId, other.compartmentId)
            && java.util.Objects.equals(this.severity, other.severity)
            && java.util.Objects.equals(this.timeCreated, other.timeCreated)
            && java.util.Objects.equals(this.timeUpdated, other.timeUpdated)
            && super.equals(other);
    }

    /**
     * Starts at 1 and, for each field in order, multiplies by 59 and adds that field's hash, or 43
     * for null. A null dedupeKey gives 1*59+43 = 102 after the first step. The superclass hash is
     * folded in last, and int overflow wraps silently. Because it uses the same fields as equals,
     * equal events get equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $dedupeKey = this.dedupeKey;
        result = result * PRIME + ($dedupeKey == null ? 43 : $dedupeKey.hashCode());
        final Object $alarmId = this.alarmId;
        result = result * PRIME + ($alarmId == null ? 43 : $alarmId.hashCode());
        final Object $ticketId = this.ticketId;
        result = result * PRIME + ($ticketId == null ? 43 : $ticketId.hashCode());
        final Object $pageId = this.pageId;
        result = result * PRIME + ($pageId == null ? 43 : $pageId.hashCode());
        final Object $status = this.status;
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $project = this.project;
        result = result * PRIME + ($project == null ? 43 : $project.hashCode());
        final Object $compartmentId = this.compartmentId;
        result = result * PRIME + ($compartmentId == null ? 43 : $compartmentId.hashCode());
        final Object $severity = this.severity;
        result = result * PRIME + ($severity == null ? 43 : $severity.hashCode());
        final Object $timeCreated = this.timeCreated;
        result = result * PRIME + ($timeCreated == null ? 43 : $timeCreated.hashCode());
        final Object $timeUpdated = this.timeUpdated;
        result = result * PRIME + ($timeUpdated == null ? 43 : $timeUpdated.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
