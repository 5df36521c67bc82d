package com.oracle.pic.kiev.db.scan;

import com.oracle.pic.kiev.sql.PreparedStatementBinder;

import java.util.List;
import java.util.Map;

/**
 * A bundle of a SQL statement template and the SqlQuery fragments to substitute for its macros.
 */
public interface ScanQuery {
    /**
     * @return SQL template may be a full template for the query, a template for a filter, or may be empty
     * if there are no macros.
     */
    String getTemplate();

    /**
     * Produces an informative comment to be attached to the issued query here.
     */
    String getComment();

    /**
     * @return SQL fragments to apply for macros present in the SQL template. If a macro is missing then there
     * is no SQL fragment for it.
     */
    Map<String, SqlQuery> getMappedMacros();

    /**
     * @return true if it is known that this query would not return anything
     */
    boolean knownNoResult();

    /**
     * This supplies the binder used with the given parameter list when this query's statement is
     * issued.
     */
    PreparedStatementBinder getBinder(List<Object> params);
}
