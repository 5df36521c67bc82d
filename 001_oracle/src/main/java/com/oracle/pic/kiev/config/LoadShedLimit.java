/*
 * Holds a limit, a buffer and a wait timeout for load shedding, with all validation in
 * Builder.build. Jackson deserializes through that builder, so parsed limits are checked too,
 * while the package-private constructor itself checks nothing.
 */
package com.oracle.pic.kiev.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.ToString;

@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = LoadShedLimit.Builder.class)
@Data
public final class LoadShedLimit {
    /**
     * Sentinel for no limit; isUnlimited compares against it, and JsonIgnore keeps it out of the
     * JSON.
     */
    public static final int UNLIMITED = -1;

    private final int limit;
    private final int buffer;
    private final long waitTimeoutMillis;

    @JsonIgnore
    public boolean isUnlimited() {
        return limit == UNLIMITED;
    }

    @ConstructorProperties({"limit", "buffer", "waitTimeoutMillis"})
    LoadShedLimit(int limit, int buffer, long waitTimeoutMillis) {
        this.limit = limit;
        this.buffer = buffer;
        this.waitTimeoutMillis = waitTimeoutMillis;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        public LoadShedLimit build() {
            // Zero is rejected: a limit of 5 or -1 passes, while 0 or -2 throws
            // IllegalArgumentException.
            Preconditions.checkArgument(this.limit > 0 || this.limit == UNLIMITED,
                    "Limit %s must be positive or %s.", this.limit, LoadShedLimit.UNLIMITED);
            Preconditions.checkArgument(this.buffer >= 0,
                    "Buffer %s must be non negative.", this.buffer);

            // Buffer and timeout come as a pair: buffer 10 needs a timeout such as 500, while
            // buffer 0 needs a timeout of exactly 0, so (0, 500) and (10, 0) both fail.
            if (this.buffer > 0) {
                Preconditions.checkArgument(this.waitTimeoutMillis > 0,
                        "waitTimeoutMillis %s must be positive if buffer is specified.", this.waitTimeoutMillis);
            } else {
                Preconditions.checkArgument(this.waitTimeoutMillis == 0,
                        "waitTimeoutMillis %s must be zero if buffer is not specified.", this.waitTimeoutMillis);
            }

            return new LoadShedLimit(limit, buffer, waitTimeoutMillis);
        }
    }
}
