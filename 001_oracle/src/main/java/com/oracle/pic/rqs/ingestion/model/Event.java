/*
 * Immutable event model with a type, a timestamp and an arbitrary payload object, created through
 * its nested Builder by callers and by Jackson. The builder records each property whose setter was
 * called. build() passes that record to the instance, and copy() carries over both an existing
 * event's values and its record.
 */
package com.oracle.pic.rqs.ingestion.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@JsonDeserialize(
    builder = Event.Builder.class
)
@JsonFilter("explicitlySetFilter")
@lombok.Getter
@lombok.ToString(
    includeFieldNames = true
)
@lombok.EqualsAndHashCode
public final class Event {
    /**
     * Identifies the type of the payload.
     *
     */
    @JsonProperty("type")
    private final String type;

    /**
     * Contains the timestamp of the event.
     *
     */
    @JsonProperty("timestamp")
    private final Date timestamp;

    /**
     * Contains the contents of the event.
     *
     */
    @JsonProperty("payload")
    private final Object payload;

    /**
     * Property names set through the builder. It stays empty for events made with the deprecated
     * constructor, and Lombok's equals, hashCode and toString include it.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Deprecated because direct construction records no set properties; use builder().
     */
    @ConstructorProperties({"type", "timestamp", "payload"})
    @Deprecated
    public Event(String type, Date timestamp, Object payload) {
        this.type = type;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @JsonPOJOBuilder(
        withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("type")
        private String type;

        @JsonProperty("timestamp")
        private Date timestamp;

        @JsonProperty("payload")
        private Object payload;

        public Builder type(String type) {
            this.type = type;
            this.__explicitlySet__.add("type");
            return this;
        }

        public Builder timestamp(Date timestamp) {
            this.timestamp = timestamp;
            this.__explicitlySet__.add("timestamp");
            return this;
        }

        public Builder payload(Object payload) {
            this.payload = payload;
            this.__explicitlySet__.add("payload");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * The instance receives its own copy of the names, so the builder can be changed and
         * reused without affecting earlier events.
         */
        public Event build() {
            Event __instance__ = new Event(type, timestamp, payload);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        /**
         * Copies the values of the given model into this builder.
         * @param o The Event to copy.
         * @return Copied builder.
         */
        @JsonIgnore
        public Builder copy(Event o) {
            Builder copiedBuilder = type(o.getType())
                    .timestamp(o.getTimestamp())
                    .payload(o.getPayload());

            // Each setter in the chain adds its name, so all three start marked. retainAll trims
            // them to the source's set. For example, an event built with only type and payload
            // gives a builder that does not mark timestamp.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);

            return copiedBuilder;
        }
    }
}
