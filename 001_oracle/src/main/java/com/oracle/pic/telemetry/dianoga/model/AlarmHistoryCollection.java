/*
 * Immutable JSON model grouping one alarm's history entries with the alarm id and whether the
 * alarm is enabled. Lombok generates the getters and builder, and Jackson deserializes through
 * that builder using the JsonProperty names.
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

import lombok.Value;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AlarmHistoryCollection.Builder.class)
public class AlarmHistoryCollection {
    @JsonProperty("alarmId")
    @Valid
    @NotNull
    String alarmId;

    @JsonProperty("isEnabled")
    @Valid
    @NotNull
    Boolean isEnabled;

    /**
     * The list is stored as given with no copy, so the collection is only as immutable as the list
     * passed in.
     */
    @JsonProperty("entries")
    @Valid
    @NotNull
    List<AlarmHistoryEntry> entries;

    @ConstructorProperties({"alarmId", "isEnabled", "entries"})
    public AlarmHistoryCollection(String alarmId, Boolean isEnabled, List<AlarmHistoryEntry> entries) {
        this.alarmId = alarmId;
        this.isEnabled = isEnabled;
        this.entries = entries;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(AlarmHistoryCollection o) {
            return alarmId(o.getAlarmId())
                    .isEnabled(o.getIsEnabled())
                    .entries(o.getEntries());
        }
    }
}
