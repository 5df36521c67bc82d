/*
 * Immutable record of an alarm event: its dedupe key, alarm, related ticket and page ids, open or
 * closed status, project, compartment, severity, and creation and update times. Instances come
 * from Builder, either in code or through Jackson, which @JsonDeserialize routes through Builder.
 * The nested Status enum converts to and from the upper-case strings "OPEN" and "CLOSED" in JSON.
 * Lombok generates getters, equals, hashCode and toString over all ten fields, so two events with
 * the same dedupeKey but different status are not equal. The Size and NotNull rules take effect
 * only when a validator checks the object.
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
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.Value;

@JsonDeserialize(builder = AlarmEvent.Builder.class)
@Value
@Getter
@EqualsAndHashCode
@ToString
public class AlarmEvent {
    /**
     * Required and 1 to 255 characters when validated; the same bounds apply to alarmId, project
     * and compartmentId.
     */
    @JsonProperty("dedupeKey")
    @Valid
    @NotNull
    @Size(min = 1, max = 255)
    String dedupeKey;
    @JsonProperty("alarmId")
    @Valid
    @NotNull
    @Size(min = 1, max = 255)
    String alarmId;
    @JsonProperty("ticketId")
    @Valid
    @Size(min = 1, max = 255)
    String ticketId;
    @JsonProperty("pageId")
    @Valid
    @Size(min = 1, max = 255)
    String pageId;
    /**
     * Optional; it stays null when a builder never sets it.
     */
    @JsonProperty("status")
    @Valid
    Status status;
    @JsonProperty("project")
    @Valid
    @NotNull
    @Size(min = 1, max = 255)
    String project;
    @JsonProperty("compartmentId")
    @Valid
    @NotNull
    @Size(min = 1, max = 255)
    String compartmentId;
    /**
     * Required, but any integer passes, since no range is enforced.
     */
    @JsonProperty("severity")
    @Valid
    @NotNull
    Integer severity;
    /**
     * Date is mutable and is stored and returned as the same instance, so a caller who changes it
     * after build() changes this event too.
     */
    @JsonProperty("timeCreated")
    @Valid
    @NotNull
    Date timeCreated;
    @JsonProperty("timeUpdated")
    @Valid
    Date timeUpdated;

    /**
     * Generates a valid builder for AlarmEvent
     *
     * @return an AlarmEvent.Builder
     */
    public static AlarmEvent.Builder builder() {
        return new AlarmEvent.Builder();
    }

    public enum Status {
        Open("OPEN"), Closed("CLOSED");

        private final String value;
        /**
         * Filled in the static block rather than the constructor: the enum constants are built
         * before this field's initializer runs, so the map is still null while they are
         * constructed.
         */
        private static Map<String, Status> map = new HashMap<>();

        static {
            for (Status v : Status.values()) {
                map.put(v.getValue(), v);
            }
        }

        Status(String value) {
            this.value = value;
        }

        /**
         * Gets the standardized form of a status name
         *
         * @return The status name in all caps
         */
        @JsonValue
        public String getValue() {
            // Serves as the JSON form through @JsonValue and as the map key, so changing a value
            // string changes both the wire format and what create() accepts.
            return value;
        }

        /**
         * Looks up the status matching a standardized status name
         *
         * @param key a status name
         * @return the matching status
         */
        @JsonCreator
        public static Status create(String key) {
            // Lookup is exact and case-sensitive: "CLOSED" returns Closed, while "Closed", an
            // unknown name or null (the map holds no null key) throws a RuntimeException, which
            // makes Jackson reject that input.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid Status: " + key);
        }
    }

    /**
     * Parameter names are listed in constructor order; keep both in step when adding a field.
     */
    @ConstructorProperties({
            "dedupeKey", "alarmId", "ticketId", "pageId", "status", "project", "compartmentId", "severity", "timeCreated", "timeUpdated"
    })
    public AlarmEvent(String dedupeKey,
                      String alarmId,
                      String ticketId,
                      String pageId,
                      Status status,
                      String project,
                      String compartmentId,
                      Integer severity,
                      Date timeCreated,
                      Date timeUpdated) {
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
     * Builder Class
     */
    @JsonPOJOBuilder(withPrefix = "")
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
        private Status status;
        @JsonProperty("project")
        private String project;
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("severity")
        private Integer severity;
        @JsonProperty("timeCreated")
        private Date timeCreated;
        @JsonProperty("timeUpdated")
        private Date timeUpdated;

        /**
         * Builds an AlarmEvent
         *
         * @return an AlarmEvent
         */
        public AlarmEvent build() {
            // Performs no checks, so any unset field, including required ones such as dedupeKey
            // and timeCreated, is passed as null.
            return new AlarmEvent(this.dedupeKey, this.alarmId, this.ticketId, this.pageId, this.status, this.project, this.compartmentId, this.severity, this.timeCreated, this.timeUpdated);
        }

        /**
         * A fancy method that copies an existing AlarmEvent and turns it in to a builder.
         *
         * @param o The AlarmEvent to copy
         * @return A builder
         */
        @JsonIgnore
        public AlarmEvent.Builder copy(AlarmEvent o) {
            // Copies all ten fields from o into this builder, replacing anything set before. The
            // Date objects are shared with o, not cloned.
            return dedupeKey(o.getDedupeKey())
                    .alarmId(o.getAlarmId())
                    .ticketId(o.getTicketId())
                    .pageId(o.getPageId())
                    .status(o.getStatus())
                    .project(o.getProject())
                    .compartmentId(o.getCompartmentId())
                    .severity(o.getSeverity())
                    .timeCreated(o.getTimeCreated())
                    .timeUpdated(o.getTimeUpdated());
        }

        public AlarmEvent.Builder dedupeKey(String dedupeKey) {
            this.dedupeKey = dedupeKey;
            return this;
        }

        public AlarmEvent.Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        public AlarmEvent.Builder ticketId(String ticketId) {
            this.ticketId = ticketId;
            return this;
        }

        public AlarmEvent.Builder pageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public AlarmEvent.Builder status(Status status) {
            this.status = status;
            return this;
        }

        public AlarmEvent.Builder project(String project) {
            this.project = project;
            return this;
        }

        public AlarmEvent.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public AlarmEvent.Builder severity(Integer severity) {
            this.severity = severity;
            return this;
        }

        public AlarmEvent.Builder timeCreated(Date timeCreated) {
            this.timeCreated = timeCreated;
            return this;
        }

        public AlarmEvent.Builder timeUpdated(Date timeUpdated) {
            this.timeUpdated = timeUpdated;
            return this;
        }


    }
}
