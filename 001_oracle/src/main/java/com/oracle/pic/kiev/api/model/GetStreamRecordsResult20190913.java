/*
 * Immutable result carrying a list of stream records, a next-cursor string and a seconds-from-tip
 * value. Jackson reads it from JSON through the nested Builder's property-named setters and
 * build(), and writes it through the Lombok getters. Equality and hash code cover all three
 * fields.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@JsonDeserialize(
        builder = GetStreamRecordsResult20190913.Builder.class
)
@Getter
public final class GetStreamRecordsResult20190913 {
    @JsonProperty("nextCursor")
    private final String nextCursor;
    /**
     * The amount of time between the record's timestamp and the ends of the shard.
     */
    @JsonProperty("secondsFromTip")
    private final Long secondsFromTip;
    @JsonProperty("records")
    private final List<Record> records;

    /**
     * Returns an empty builder; unset fields, records included, stay null.
     */
    public static GetStreamRecordsResult20190913.Builder builder() {
        return new GetStreamRecordsResult20190913.Builder();
    }

    @ConstructorProperties({"nextCursor", "secondsFromTip", "records"})
    @Deprecated
    public GetStreamRecordsResult20190913(String nextCursor, Long secondsFromTip, List<Record> records) {
        this.nextCursor = nextCursor;
        this.secondsFromTip = secondsFromTip;
        this.records = records;
    }

    /**
     * With no prefix, Jackson calls nextCursor, secondsFromTip and records for the matching JSON
     * keys, then calls build().
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("nextCursor")
        private String nextCursor;
        /**
         * The amount of time between the record's timestamp and the ends of the shard.
         */
        @JsonProperty("secondsFromTip")
        private Long secondsFromTip;
        @JsonProperty("records")
        private List<Record> records;

        public Builder(){

        }

        public GetStreamRecordsResult20190913.Builder nextCursor(String nextCursor) {
            this.nextCursor = nextCursor;
            return this;
        }

        public GetStreamRecordsResult20190913.Builder secondsFromTip(Long secondsFromTip) {
            this.secondsFromTip = secondsFromTip;
            return this;
        }

        public GetStreamRecordsResult20190913.Builder records(List<Record> records) {
            this.records = records;
            return this;
        }

        public GetStreamRecordsResult20190913 build() {
            GetStreamRecordsResult20190913 instance = new GetStreamRecordsResult20190913(nextCursor, secondsFromTip, records);
            return instance;
        }

        /**
         * Overwrites all three fields with o's values and returns this builder, so a copy can be
         * changed field by field; o's records list is shared, and a null o throws
         * NullPointerException.
         */
        @JsonIgnore
        public GetStreamRecordsResult20190913.Builder copy(GetStreamRecordsResult20190913 o) {
            GetStreamRecordsResult20190913.Builder copiedBuilder = nextCursor(o.getNextCursor())
                    .secondsFromTip(o.getSecondsFromTip()).records(o.getRecords());
            return copiedBuilder;
        }
    }
}
