package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;

/**
 * Jackson builds instances through Builder, not the constructor. Because withPrefix is empty, the
 * JSON key "beginTime" maps to builder method beginTime(...). equals and hashCode cover all four
 * fields.
 */
@JsonDeserialize(builder = AbortTransactionDetails.Builder.class)
@lombok.Getter
@lombok.EqualsAndHashCode
@lombok.ToString
@lombok.Builder(builderClassName = "Builder")
public final class AbortTransactionDetails {

    @JsonProperty(value = "application")
    private final String application;

    @JsonProperty(value = "name")
    private final String name;

    @JsonProperty(value = "beginTime")
    private final Date beginTime;

    @JsonProperty(value = "snapshotId")
    private final Long snapshotId;

    /**
     * Init the object with specified fields.
     */
    @ConstructorProperties({
        "application", "name", "beginTime", "snapshotId",
    })
    @Deprecated
    public AbortTransactionDetails(String application, String name, Date beginTime, Long snapshotId) {
        // Arguments are stored as passed with no checks, so any field may be null.
        this.application = application;
        this.name = name;
        this.beginTime = beginTime;
        this.snapshotId = snapshotId;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Set application for the Builder.
         */
        private String application;

        /**
         * Set name for the Builder.
         */
        private String name;

        /**
         * Set beginTime for the Builder.
         */
        private Date beginTime;

        /**
         * Set snapshotId for the Builder.
         */
        private Long snapshotId;

        /**
         * Copy method to populate the builder with values from the given instance.
         *
         * param o instance from which to copy values
         */
        @JsonIgnore
        public Builder copy(AbortTransactionDetails o) {
            // Overwrites every builder field with o's values, nulls included; o must not be null.
            Builder copiedBuilder = this.application(o.getApplication())
                .name(o.getName())
                .beginTime(o.getBeginTime())
                .snapshotId(o.getSnapshotId());
            return copiedBuilder;
        }
    }
}
