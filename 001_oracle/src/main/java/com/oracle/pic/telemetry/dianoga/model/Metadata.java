/*
 * Immutable record of creation and last-update times and the names behind them, read from JSON
 * through the nested builder and exposed through generated getters. Jackson calls the builder's
 * unprefixed setters, one per JSON property, and then build, which runs the constructor. copy
 * seeds a builder from an existing instance, so a caller can change one field and build a new
 * value.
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

import lombok.Value;

/**
 * Class represents creation and update information.
 */
@JsonDeserialize(builder = Metadata.Builder.class)
@Value
public class Metadata {

    /** Time of creation. */
    @JsonProperty("creationTime")
    @Valid
    @NotNull
    private Date creationTime;

    /** Time of the last update. */
    @JsonProperty("lastUpdatedTime")
    @Valid
    @NotNull
    private Date lastUpdatedTime;

    /** Author. */
    @JsonProperty("author")
    @Valid
    @NotNull
    private String author;

    /** Last user to update. */
    @JsonProperty("lastUpdatedBy")
    @Valid
    @NotNull
    private String lastUpdatedBy;

    /**
     * The listed names must stay in the same order as the constructor parameters, because each
     * name is matched to the parameter at its position.
     */
    @ConstructorProperties({
            "creationTime",
            "lastUpdatedTime",
            "author",
            "lastUpdatedBy"
    })
    @lombok.Builder(builderClassName = "Builder")
    public Metadata(Date creationTime, Date lastUpdatedTime, String author, String lastUpdatedBy) {
        this.creationTime = creationTime;
        this.lastUpdatedTime = lastUpdatedTime;
        this.author = author;
        this.lastUpdatedBy = lastUpdatedBy;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /** Copies every field of the given instance into this builder. */
        @JsonIgnore
        public Builder copy(Metadata o) {
            // For example, builder().copy(old).lastUpdatedBy(user).build() returns a new instance
            // that keeps old's other three fields and changes only lastUpdatedBy.
            return creationTime(o.getCreationTime()).lastUpdatedTime(o.getLastUpdatedTime()).author(o.getAuthor())
                    .lastUpdatedBy(o.getLastUpdatedBy());
        }
    }
}
