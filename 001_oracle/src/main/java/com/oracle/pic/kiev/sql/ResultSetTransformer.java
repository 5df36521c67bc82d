package com.oracle.pic.kiev.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

/**
 * An interface that encapsulates the act of converting the contents of a {@link ResultSet} to another kind of object
 */
@FunctionalInterface
public interface ResultSetTransformer<T> {

    /**
     * Transform the {@link ResultSet} pointing at a single row to an instance of class T.
     * @param rs The {@link ResultSet} to process
     * @return An instance of T
     * @throws SQLException on any error reading the row
     */
    T transform(ResultSet rs) throws SQLException;


    /**
     * Transform the {@link ResultSet} at the current pointer to an instance of type T
     * or skip the result by returning Optional.empty()
     * Transformers which do not skip any items can ignore this method
     *
     */
    default Optional<T> transformOrOmit(ResultSet rs) throws SQLException {
        // The default never skips, so every row yields exactly one item. An override that returns
        // Optional.empty() skips the row, and reading continues with the next one.
        return Optional.of(transform(rs));
    }

    /**
     * Transform the {@link ResultSet} to another instance of type T once the entire result set has been processed.
     * Transformers which do not need to aggregate result set rows can ignore this method
     */
    default Optional<T> last() throws SQLException {
        // Called once, after the last row. A present value is emitted as one final item; empty
        // adds nothing.
        return Optional.empty();
    }

    /**
     * Called when a SelectQueryResult closes. An exception from here is rethrown or only logged,
     * depending on whether another exception is already pending.
     */
    default void close() {}
}
