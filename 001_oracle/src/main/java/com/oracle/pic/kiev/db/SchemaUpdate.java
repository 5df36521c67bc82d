/*
 * Models one schema migration as a fixed list of DDL steps that moves the schema from one
 * SchemaVersion to the next. Subclasses supply both versions and the steps through the
 * constructor. execute then runs the steps in list order against a DDLSqlSession and stops at the
 * first failure that is not suppressed. A plain DDL step always rethrows its failure, while a
 * ResilientDDL step asks its filter and only logs the failures the filter accepts.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.sql.DDLSqlSession;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionObjectExistsException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schema migration from one SchemaVersion to another, made of DDL steps executed in order.
 */
abstract class SchemaUpdate {

    private static final Logger log = LoggerFactory.getLogger(SchemaUpdate.class);

    private final SchemaVersion fromVersion;
    private final SchemaVersion toVersion;
    /**
     * Steps in execution order; a null list is rejected, and an empty list makes execute do
     * nothing.
     */
    private final List<DDL> ddls;
    /**
     * May be null; the three-argument constructor always stores null here, so callers of the
     * getter must handle that case.
     */
    private final Set<String> supportedLibVersions;

    SchemaUpdate(SchemaVersion fromVersion, SchemaVersion toVersion, List<DDL> ddls) {
        this(fromVersion, toVersion, ddls, null);
    }

    public SchemaUpdate(SchemaVersion fromVersion, SchemaVersion toVersion, List<DDL> ddls,
        Set<String> supportedLibVersions) {
        this.fromVersion = Preconditions.checkNotNull(fromVersion);
        this.toVersion = Preconditions.checkNotNull(toVersion);
        this.ddls = Preconditions.checkNotNull(ddls);
        this.supportedLibVersions = supportedLibVersions;
    }

    SchemaVersion getFromVersion() {
        return fromVersion;
    }

    SchemaVersion getToVersion() {
        return toVersion;
    }

    Set<String> getSupportedLibVersions() {
        return supportedLibVersions;
    }

    /**
     * Runs each step in order. When a step fails, it logs that step's comment and rethrows, so
     * later steps never run and this method undoes none of the earlier ones.
     */
    void execute(DDLSqlSession session) throws SqlSessionException {
        for (DDL ddl : ddls) {
            try {
                ddl.execute(session);
            } catch (SqlSessionException e) {
                log.error("initialization DDL step '{}' failed", ddl.comment);
                throw e;
            }
        }
    }

    /**
     * The constant names are concatenated into SQL text as sequence names, so renaming a constant
     * changes the name of the sequence that the DDL creates and references.
     */
    enum ID_Sequences {
        // Used to get KievBuckets.BucketID values
        KievBucketID,
        // Used to get Key ID values for KievBucketKeys
        KievBucketKeyID,
        // Used to get Value ID values for KievBucketValues
        KievBucketValueID,
        // Used to get Sequence ID values for KievSequences
        KievSequenceID,
        // Used to get Index ID values for KievIndexes
        KievIndexID,
        KievTxAuditLogID, ;
    }

    // A single DDL statement with a descriptive comment; the given lines are joined with newlines.
    static class DDL {
        protected final String comment;
        protected final String sql;

        /**
         * Joins the lines with newlines, so ("c", "A", "B") gives the SQL "A\nB". A null comment
         * or null line array throws NullPointerException, and an empty array throws
         * IllegalArgumentException.
         */
        DDL(String comment, String... lines) {
            this.comment = Preconditions.checkNotNull(comment);
            Preconditions.checkNotNull(lines);
            Preconditions.checkArgument(lines.length > 0, "lines cannot be empty");
            Joiner joiner = Joiner.on("\n");
            this.sql = joiner.join(lines);
        }

        void execute(DDLSqlSession session) throws SqlSessionException {
            session.executeDDL(new com.oracle.pic.kiev.sql.DDL(comment, sql), false);
        }
    }

    // DDL step whose failures are logged and ignored when the suppress filter accepts the exception.
    static class ResilientDDL extends DDL {

        Function<SqlSessionException, Boolean> suppressFilter;

        /**
         * When the filter returns true, the failure is logged at warn level and swallowed; when it
         * returns false, the failure is rethrown.
         */
        ResilientDDL(String comment, String sql, Function<SqlSessionException, Boolean> suppressFilter) {
            super(comment, sql);
            this.suppressFilter = suppressFilter;
        }

        ResilientDDL(String comment, String sql) {
            // The default filter accepts every SqlSessionException, so any session failure of this
            // step is only logged.
            this(comment, sql, (ex) -> true);
        }

        static ResilientDDL resilientOnAlreadyExist(String comment, String sql) {
            return new ResilientDDL(comment, sql, (ex) -> ex instanceof SqlSessionObjectExistsException);
        }

        /**
         * Suppresses only when the SQLException returned by DBUtils.extractFirstSqlCause has one
         * of the given codes. With codes 1 and 2, a cause with code 2 is suppressed, while code 3
         * or no SQLException is rethrown; an empty code list never suppresses.
         */
        static ResilientDDL resilientOnErrorCode(String comment, String sql, int... errorCodes) {
            return new ResilientDDL(comment, sql, (ex) -> {
                Optional<SQLException> sqlErrorMaybe = DBUtils.extractFirstSqlCause(ex);
                return sqlErrorMaybe.map(error -> Arrays.stream(errorCodes)
                    .anyMatch(err -> err == error.getErrorCode())).orElse(false);
            });
        }

        /**
         * Only a SqlSessionException goes through the filter; any other exception propagates
         * unchanged.
         */
        @Override
        void execute(DDLSqlSession session) throws SqlSessionException {
            try {
                session.executeDDL(new com.oracle.pic.kiev.sql.DDL(comment, sql), false);
            } catch (SqlSessionException e) {
                if (suppressFilter.apply(e)) {
                    log.warn("SchemaUpdate DDL '{}' failed with {}", comment, e.getMessage());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Long.MAX_VALUE, 9223372036854775807, has 19 digits, so values from sequences capped here
     * still fit the NUMBER(19) ID columns and a Java long.
     */
    static final long maxSequenceValue = Long.MAX_VALUE;
}
