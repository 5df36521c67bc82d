/*
 * Describes one suppression window for the named notification, along with who created it and when,
 * as an immutable JSON value. Jackson deserializes it through the Lombok builder. A caller can use
 * copy to start from an existing suppression and replace only, for example, the end.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;

import lombok.Data;

/**
 * Indicates when a notification should be suppressed
 */
@Data
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ManualSuppression.Builder.class)
public final class ManualSuppression {
    @JsonProperty("creatingUser")
    @Valid
    private final String creatingUser;
    /**
     * The timestamps are boxed Long values, so a missing JSON key leaves them null rather than
     * zero. Callers that unbox them must check for null first, or they will get a
     * NullPointerException.
     */
    @JsonProperty("creationTimestamp")
    @Valid
    private final Long creationTimestamp;
    @JsonProperty("notificationName")
    @Valid
    private final String notificationName;
    @JsonProperty("start")
    @Valid
    private final Long start;
    @JsonProperty("end")
    @Valid
    private final Long end;
    @JsonProperty("managedBy")
    @Valid
    private final ManagedBy managedBy;

    @ConstructorProperties({"creatingUser", "creationTimestamp", "notificationName", "start", "end", "managedBy"})
    public ManualSuppression(String creatingUser, Long creationTimestamp, String notificationName, Long start, Long end,
            ManagedBy managedBy) {
        this.creatingUser = creatingUser;
        this.creationTimestamp = creationTimestamp;
        this.notificationName = notificationName;
        this.start = start;
        this.end = end;
        this.managedBy = managedBy;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Carries managedBy over as the same object, so the copy and the original share one
         * ManagedBy instance.
         */
        @JsonIgnore
        public Builder copy(ManualSuppression o) {
            return creatingUser(o.getCreatingUser())
                    .creationTimestamp(o.getCreationTimestamp())
                    .notificationName(o.getNotificationName())
                    .start(o.getStart())
                    .end(o.getEnd())
                    .managedBy(o.getManagedBy());
        }

    }
}
