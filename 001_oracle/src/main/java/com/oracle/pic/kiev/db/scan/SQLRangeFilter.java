package com.oracle.pic.kiev.db.scan;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The SQLRangeFilter wraps SQL filtering that may be optionally applied to a partitioned range query.
 */
@Data
@Accessors(fluent = true)
public final class SQLRangeFilter {
    public enum Type {
        /** indicates no filtering is desired - all rows in the partition will be returned */
        ALL,
        /** indicates the empty set is desired */
        NONE,
        /** indicates the flexible type, where the semantics of what you get depend on boundQuery */
        FILTERED
    }

    /**
     * Both constants carry SqlQuery.EMPTY. The bound query has meaning only for Type.FILTERED.
     */
    public static SQLRangeFilter RETURN_ALL = new SQLRangeFilter(Type.ALL, SqlQuery.EMPTY);

    public static SQLRangeFilter RETURN_NONE = new SQLRangeFilter(Type.NONE, SqlQuery.EMPTY);

    /**
     * Supplying any query makes the filter FILTERED.
     */
    public SQLRangeFilter(SqlQuery q) {
        this(Type.FILTERED, q);
    }

    @ConstructorProperties({"type", "boundQuery"})
    public SQLRangeFilter(Type type, SqlQuery boundQuery) {
        this.type = type;
        this.boundQuery = boundQuery;
    }

    private final Type type;

    private final SqlQuery boundQuery;
}
