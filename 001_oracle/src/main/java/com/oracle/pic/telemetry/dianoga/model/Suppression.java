/*
 * Models a suppression window as an immutable pair of dates plus an optional description, which
 * Jackson deserializes through the nested Builder. Both dates are required. The description, if
 * present, must be 1 to 255 characters. Only a Bean Validation pass enforces these rules.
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
import javax.validation.constraints.Size;

import lombok.Value;

/**
 * A suppression period with an optional description.
 */
@JsonDeserialize(builder = Suppression.Builder.class)
@Value
public class Suppression {

    @JsonProperty("description")
    @Size(min = 1, max = 255)
    @Valid
    private final String description;

    @JsonProperty("timeSuppressFrom")
    @Valid
    @NotNull
    private final Date timeSuppressFrom;

    @JsonProperty("timeSuppressUntil")
    @Valid
    @NotNull
    private final Date timeSuppressUntil;


    /**
     * Stores the Date objects as passed, without copying. If a caller later changes a Date it
     * supplied, this suppression changes too. The two dates are not compared with each other.
     */
    @ConstructorProperties({"description", "timeSuppressFrom", "timeSuppressUntil"})
    public Suppression(String description, Date timeSuppressFrom, Date timeSuppressUntil) {
        this.description = description;
        this.timeSuppressFrom = timeSuppressFrom;
        this.timeSuppressUntil = timeSuppressUntil;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {

        @JsonProperty("description")
        private String description;

        @JsonProperty("timeSuppressFrom")
        private Date timeSuppressFrom;

        @JsonProperty("timeSuppressUntil")
        private Date timeSuppressUntil;

        public Suppression build() {
            return new Suppression(this.description,
                    this.timeSuppressFrom,
                    this.timeSuppressUntil);
        }

        @JsonIgnore
        public Builder copy(Suppression o) {
            return this.description(o.getDescription())
                    .timeSuppressFrom(o.getTimeSuppressFrom())
                    .timeSuppressUntil(o.getTimeSuppressUntil());
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder timeSuppressFrom(Date timeSuppressFrom) {
            this.timeSuppressFrom = timeSuppressFrom;
            return this;
        }

        public Builder timeSuppressUntil(Date timeSuppressUntil) {
            this.timeSuppressUntil = timeSuppressUntil;
            return this;
        }
    }
}
