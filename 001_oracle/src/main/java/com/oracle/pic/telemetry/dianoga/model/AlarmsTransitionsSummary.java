/*
 * Describes one alarm state change: the alarm and compartment, severity, labels, the kind of
 * transition and two timestamps. Jackson builds instances through the nested Builder. It maps the
 * Transition enum to and from its wire strings with the @JsonValue and @JsonCreator methods, and
 * unknown strings make deserialization fail. No property is required, so any may be null; only
 * alarmId and compartmentId carry length limits, which a validator checks rather than this code.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.Size;

@JsonDeserialize(builder = AlarmsTransitionsSummary.Builder.class)
public final class AlarmsTransitionsSummary {
    @JsonProperty("alarmId")
    @Valid
    @Size(min =1,max=255)
    private final String alarmId;
    @JsonProperty("compartmentId")
    @Valid
    @Size(min =1,max=255)
    private final String compartmentId;
    @JsonProperty("severity")
    @Valid
    private final Integer severity;
    @JsonProperty("labels")
    @Valid
    private final List<String> labels;
    @JsonProperty("transition")
    @Valid
    private final Transition transition;

    /**
     * Each constant carries the string used in JSON; getValue writes it on output and create looks
     * it up on input.
     */
    public enum Transition{
        OkToFiring("OK_TO_FIRING"),
        FiringToOk("FIRING_TO_OK"),
        Reset("RESET");

        private final String value;
        /**
         * Maps wire strings to constants and is filled once by the static block below. Enum
         * constants exist before static initializers run, so values() is complete when the block
         * executes.
         */
        private static Map<String, Transition> map = new HashMap<String, Transition>();

        static {
            for (Transition v : Transition.values()) {
                map.put(v.getValue(), v);
            }
        }

        private Transition(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Matches only exact, case-sensitive keys. "OK_TO_FIRING" returns OkToFiring, while
         * "OkToFiring", "ok_to_firing" or null are absent from the map and raise RuntimeException
         * with the key in the message.
         */
        @JsonCreator
        public static Transition create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid Transition: " + key);
        }
    }

    @JsonProperty("timestamp")
    @Valid
    private final Date timestamp;
    @JsonProperty("timestampTriggered")
    @Valid
    private final Date timestampTriggered;

    public static Builder builder() {
        return new Builder();
    }

    @ConstructorProperties({"alarmId", "compartmentId", "severity", "labels", "transition", "timestamp", "timestampTriggered"})
    public AlarmsTransitionsSummary(String alarmId, String compartmentId, Integer severity, List<String> labels,
            Transition transition, Date timestamp, Date timestampTriggered) {
        this.alarmId = alarmId;
        this.compartmentId = compartmentId;
        this.severity = severity;
        this.labels = labels;
        this.transition = transition;
        this.timestamp = timestamp;
        this.timestampTriggered = timestampTriggered;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public Integer getSeverity() {
        return severity;
    }

    public List<String> getLabels() {
        return labels;
    }

    public Transition getTransition() {
        return transition;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Date getTimestampTriggered() {
        return timestampTriggered;
    }

    private static boolean same(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AlarmsTransitionsSummary)) {
            return false;
        }
        AlarmsTransitionsSummary other = (AlarmsTransitionsSummary) o;
        // Transition constants compare by identity, and Date values are equal only when their
        // millisecond times match.
        return same(getAlarmId(), other.getAlarmId())
                && same(getCompartmentId(), other.getCompartmentId())
                && same(getSeverity(), other.getSeverity())
                && same(getLabels(), other.getLabels())
                && same(getTransition(), other.getTransition())
                && same(getTimestamp(), other.getTimestamp())
                && same(getTimestampTriggered(), other.getTimestampTriggered());
    }

    private static int hashOf(Object value) {
        return value == null ? 43 : value.hashCode();
    }

    /**
     * Uses the same scheme as AlarmV2Summary: each property hash, or 43 for null, is folded in
     * with multiplier 59. Example: alarmId "a" (hash 97) gives 1*59+97 = 156 before compartmentId
     * is mixed in.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + hashOf(getAlarmId());
        result = result * PRIME + hashOf(getCompartmentId());
        result = result * PRIME + hashOf(getSeverity());
        result = result * PRIME + hashOf(getLabels());
        result = result * PRIME + hashOf(getTransition());
        result = result * PRIME + hashOf(getTimestamp());
        result = result * PRIME + hashOf(getTimestampTriggered());
        return result;
    }

    @Override
    public String toString() {
        return "AlarmsTransitionsSummary(alarmId=" + getAlarmId() + ", compartmentId=" + getCompartmentId()
                + ", severity=" + getSeverity() + ", labels=" + getLabels() + ", transition=" + getTransition()
                + ", timestamp=" + getTimestamp() + ", timestampTriggered=" + getTimestampTriggered() + ")";
    }

    /**
     * An empty prefix lets Jackson call setters named after each property, then build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("alarmId")
        private String alarmId;
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("severity")
        private Integer severity;
        @JsonProperty("labels")
        private List<String> labels;
        @JsonProperty("transition")
        private Transition transition;
        @JsonProperty("timestamp")
        private Date timestamp;
        @JsonProperty("timestampTriggered")
        private Date timestampTriggered;

        /**
         * Unset properties stay null, and nothing is validated here.
         */
        public AlarmsTransitionsSummary build() {
            return new AlarmsTransitionsSummary(alarmId, compartmentId, severity, labels, transition, timestamp, timestampTriggered);
        }

        /**
         * Takes every value from o, nulls included, and shares its list and Date references;
         * Jackson ignores this method.
         */
        @JsonIgnore
        public Builder copy(AlarmsTransitionsSummary o) {
            return alarmId(o.getAlarmId())
                .compartmentId(o.getCompartmentId())
                .severity(o.getSeverity())
                .labels(o.getLabels())
                .transition(o.getTransition())
                .timestamp(o.getTimestamp())
                .timestampTriggered(o.getTimestampTriggered());
        }

        /**
         * Each setter assigns one field and returns this for chaining; a repeated call keeps the
         * last value.
         */
        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder severity(Integer severity) {
            this.severity = severity;
            return this;
        }

        public Builder labels(List<String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder transition(Transition transition) {
            this.transition = transition;
            return this;
        }

        public Builder timestamp(Date timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder timestampTriggered(Date timestampTriggered) {
            this.timestampTriggered = timestampTriggered;
            return this;
        }
    }

}
