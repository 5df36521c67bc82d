package com.oracle.pic.kiev.sql;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.Value;
import lombok.experimental.Accessors;

/**
 *
 * A class to represent a batch of sql statements with the same sql
 */
@Value
@Builder
@Accessors(fluent = true)
public class BatchSqlStatement {
    /**
     * The human-readable id of the statement, can be used to track down statement in logs, etc
     */
    @NonNull
    private final String statementID;
    /**
     * The sql which will be executed
     */
    @NonNull
    private final String sql;
    /**
     * instances of an interface which provide a way to bind
     * a set of arguments to a {@link java.sql.PreparedStatement}
     */
    @NonNull
    @Singular
    private final List<PreparedStatementBinder> binders;

    public static class BatchSqlStatementBuilder {
        public BatchSqlStatement build() {
            String fullText = String.format("/* %s */ ", this.statementID) +
                    Objects.requireNonNull(this.sql);

            // A missing or empty binder list becomes the shared empty list; otherwise callers get
            // a read-only view.
            List<PreparedStatementBinder> canonical = (this.binders == null || this.binders.isEmpty()) ?
                    Collections.emptyList() : Collections.unmodifiableList(this.binders);
            return new BatchSqlStatement(this.statementID, fullText, canonical);
        }
    }
}
