package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.sql.DDL;
import com.oracle.pic.kiev.sql.DDLSqlSession;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import lombok.NonNull;

public class OracleUtils {
    /**
     * Grants read permission that will allow a table to be selected by a particular database principal.
     *
     * @param session       The DDLSqlSession used to create the grants.
     * @param tableName     The name of the table that will be granted read permission
     * @param principal   The principal who will have read permission.
     * @throws SqlSessionException on failure.
     */
    public static void grantsRead(@NonNull DDLSqlSession session, @NonNull String tableName, @NonNull String principal) throws SqlSessionException {
        // Both names go into the statement exactly as given, so each must already be a valid SQL
        // identifier.
        String statement = String.format("GRANT SELECT ON %s TO %s", tableName, principal);
        session.executeDDL(new DDL("Grant read permission", statement), true);
    }

    public static void dropTable(DDLSqlSession session, String fullTableName) throws SqlSessionException {
        // The name goes into the statement verbatim, so it needs any schema prefix required to
        // resolve the table.
        DDL drop = new DDL("internalDropTable", "DROP TABLE " + fullTableName);
        session.executeDDL(drop, false);
    }
}
