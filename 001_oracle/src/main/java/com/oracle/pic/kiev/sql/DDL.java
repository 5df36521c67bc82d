package com.oracle.pic.kiev.sql;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Accessors;

/**
 * Comment: a string comment for the DDL which will be logged
 * sql: DDL statement
 * silenceError: if set, exceptions from the DDL are swallowed instead of being rethrown
 */
@AllArgsConstructor
@Value
@Accessors(fluent = true)
public class DDL {
    @NonNull private final String comment;
    @NonNull private final String sql;
    private final boolean silenceError;

    /**
     * The two-argument form sets silenceError to false, so a failure is rethrown.
     */
    public DDL(String comment, String sql) {
        this(comment, sql, false);
    }
}
