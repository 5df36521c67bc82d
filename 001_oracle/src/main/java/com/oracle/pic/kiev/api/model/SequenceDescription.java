/*
 * Carries a sequence's name, id, startsWith, incrementBy and comment as an immutable value;
 * Jackson fills it through the nested Builder, and Lombok generates getters, equals and hashCode
 * over all five fields.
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
@JsonDeserialize(builder = SequenceDescription.Builder.class)
public class SequenceDescription {

    @JsonProperty("seqName")
    String seqName;

    /**
     * The id and the two numeric settings are boxed, so each may be null when absent from the JSON
     * or unset on the builder.
     */
    @JsonProperty("id")
    Long id;

    @JsonProperty("startsWith")
    Long startsWith;

    @JsonProperty("incrementBy")
    Long incrementBy;

    @JsonProperty("comment")
    String comment;

    /**
     * Values are stored without validation; a null seqName or a zero incrementBy is accepted as
     * given.
     */
    @ConstructorProperties({"seqName", "id", "startsWith", "incrementBy", "comment"})
    @Deprecated
    public SequenceDescription(String seqName, Long id, Long startsWith, Long incrementBy, String comment) {
        this.seqName = seqName;
        this.id = id;
        this.startsWith = startsWith;
        this.incrementBy = incrementBy;
        this.comment = comment;
    }

    /**
     * Setting withPrefix to empty makes Jackson look for methods named seqName, id and so on
     * rather than withSeqName.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Copies each of the five fields onto this builder, so changing one field and calling
         * build() gives an altered copy while the source stays as it was.
         */
        @JsonIgnore
        public Builder copy(SequenceDescription o) {
            return seqName(o.getSeqName())
                    .id(o.getId())
                    .startsWith(o.getStartsWith())
                    .incrementBy(o.getIncrementBy())
                    .comment(o.getComment());
        }
    }
}
