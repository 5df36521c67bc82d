/*
 * Holds a fragment of SQL text with the values bound to its '?' placeholders, checked to match in
 * count when built. Fragments are joined with append, which keeps text and values in the same
 * order so positional binding stays aligned.
 */
package com.oracle.pic.kiev.db.scan;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds a part of sql query string with its binding values.
 */
@Getter
@Accessors(fluent = true)
public class SqlQuery {
    /**
     * Only this instance counts as empty, because isEmpty compares by reference; another SqlQuery
     * with "" text is not empty.
     */
    public static final SqlQuery EMPTY = new SqlQuery("", Collections.emptyList());
    private final String query;
    private final List<Object> boundValues;


    @lombok.Builder(builderClassName = "Builder")
    private SqlQuery(String query, @Singular List<Object> boundValues) {
        // Every '?' character counts, even one inside a string literal. For example, "(a = ?) AND
        // (b < ?)" needs exactly two values, or an IllegalArgumentException is thrown.
        int count = StringUtils.countMatches(query, '?');
        Preconditions.checkArgument(count == boundValues.size(),
                "Query (%s) only contains %s '?' while bound to %s values.",
                query, count, boundValues.size());

        this.query = query;
        this.boundValues = boundValues;
    }


    public boolean isEmpty() {
        return this == EMPTY;
    }

    public static SqlQuery withoutBinding(String query) {
        return new SqlQuery(query, Collections.emptyList());
    }

    public static SqlQuery singleValue(Object object) {
        return new SqlQuery("?", Collections.singletonList(object));
    }

    public SqlQuery append(@NonNull String conj, @NonNull SqlQuery other, boolean withParenthesis) {

        // If either side is EMPTY, the other is returned unchanged, with no conjunction or
        // parentheses added.
        if (this.isEmpty()) {
            return other;
        }
        if (other.isEmpty()) {
            return this;
        }

        // This fragment's values come before the other's, matching the order of their placeholders
        // in the joined text.
        List<Object> combined = ImmutableList.builder()
            .addAll(this.boundValues)
            .addAll(other.boundValues)
            .build();

        // For example, "a = ?" and "b IS NULL" joined by " AND " with parentheses give "(a = ?)
        // AND (b IS NULL)" with one bound value.
        String queryString = withParenthesis ? "(" + this.query + ")" + conj + "(" + other.query() + ")"
                                             : this.query + conj + other.query();

        return SqlQuery.builder().boundValues(combined).query(queryString).build();
    }
}
