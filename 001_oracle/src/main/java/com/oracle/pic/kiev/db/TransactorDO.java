/*
 * Immutable record of one transactor instance, holding its instance ID, host, last heartbeat and
 * leader flag, built through a Lombok builder whose leader setter takes Y/N text.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;

import java.sql.Timestamp;

import lombok.NonNull;
import lombok.Value;

@Value
@lombok.Builder(builderClassName = "Builder")
public class TransactorDO {
    @NonNull private final String instanceId;
    @NonNull private final String host;
    @NonNull private final Timestamp lastHeartbeat;
    @NonNull private final boolean isLeader;

    public static class Builder {
        // Accepts "Y" or "N" in any case
        public Builder isLeader(String isLeader) {
            Preconditions.checkArgument(isLeader != null);
            Preconditions.checkArgument(isLeader.toUpperCase().equals("Y") || isLeader.toUpperCase().equals("N"));
            // For example, "y" gives true and "N" gives false, while "yes" or null fail with
            // IllegalArgumentException.
            this.isLeader = isLeader.toUpperCase().equals("Y");
            return this;
        }
    }

}
