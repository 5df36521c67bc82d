/*
 * Supplies statistics queries with a schema name and a session helper. The schema comes from the
 * data store's configuration, and each handler runs in a read-write session where that schema is
 * current.
 */
package com.oracle.pic.kiev.db.statistics;

import com.oracle.pic.kiev.db.OracleDataStore;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlSessionVendor;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.beans.ConstructorProperties;

class InformationBase {

    private OracleDataStore ods;

    @ConstructorProperties({"ods"})
    public InformationBase(OracleDataStore ods) {
        this.ods = ods;
    }

    protected String getSchemaName() {
        // A configured schema name wins; when it is null, the login user name is used, since that
        // is the user's default schema.
        return ods.getDbConfig().getSchemaName() != null ? ods.getDbConfig().getSchemaName() : ods.getDbConfig().getUserName();
    }

    // runs the handler in a read-write session with the current schema switched to the configured one
    protected <T> T withSession(SqlSessionVendor.TransactionHandler<SqlSession, T> function) throws SqlSessionException {
        return ods.withReadWrite(session -> {
            // The schema switch has to run before the handler, so the handler's unqualified table
            // names resolve against the chosen schema.
            SqlStatement statement = SqlStatement.ofRaw("ALTER SESSION SET CURRENT_SCHEMA = ~"
                    .replace("~", getSchemaName()));
            session.executeUpdate(statement);
            return function.execute(session);
        });
    }
}
