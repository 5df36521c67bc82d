/*
 * Pairs a sequence name and a column name with two Long settings, startsWith and incrementBy, in
 * an immutable value that Jackson reads through the Lombok builder and writes through the getters.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

import java.beans.ConstructorProperties;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = SequenceColumnDescription.Builder.class)
public class SequenceColumnDescription {

    @JsonProperty("seqName")
    String seqName;

    /**
     * Both numbers are boxed Longs, so an omitted JSON property yields null, not 0; nothing here
     * checks their sign or range.
     */
    @JsonProperty("startsWith")
    Long startsWith;

    @JsonProperty("incrementBy")
    Long incrementBy;

    @JsonProperty("columnName")
    String columnName;

    @ConstructorProperties({"seqName", "startsWith", "incrementBy", "columnName"})
    @Deprecated
    public SequenceColumnDescription(String seqName, Long startsWith, Long incrementBy, String columnName) {
        this.seqName = seqName;
        this.startsWith = startsWith;
        this.incrementBy = incrementBy;
        this.columnName = columnName;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(SequenceColumnDescription o) {
            return seqName(o.getSeqName())
                    .startsWith(o.getStartsWith())
                    .incrementBy(o.getIncrementBy())
                    .columnName(o.getColumnName());
        }
    }
}
