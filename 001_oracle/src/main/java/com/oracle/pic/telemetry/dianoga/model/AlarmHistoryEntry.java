/*
 * Immutable alarm history record with a required summary and timestamp and an optional trigger
 * timestamp. Jackson fills the Lombok builder by property name and then calls build. The builder's
 * copy method seeds all three fields from an existing entry, so one field can be changed before
 * rebuilding.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AlarmHistoryEntry.Builder.class)
public class AlarmHistoryEntry {
    @Valid @NotNull
    @JsonProperty
    private final String summary;
    @Valid @NotNull
    @JsonProperty
    private final Date timestamp;
    @Valid
    @JsonProperty
    private final Date timestampTriggered;

    @ConstructorProperties({ "summary", "timestamp", "timestampTriggered" })
    public AlarmHistoryEntry(String summary, Date timestamp, Date timestampTriggered) {
        this.summary = summary;
        this.timestamp = timestamp;

        // May be null: unlike the other two fields it has no @NotNull, so validation accepts
        // entries without it.
        this.timestampTriggered = timestampTriggered;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(AlarmHistoryEntry o) {
            return summary(o.getSummary())
                    .timestamp(o.getTimestamp())
                    .timestampTriggered(o.getTimestampTriggered());
        }
    }
}
