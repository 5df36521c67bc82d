/*
 * Imports undo tablespaces into the Oracle 9i storage design. extract lists the names of
 * tablespaces whose CONTENTS is UNDO, excluding SYSTEM, from dba_tablespaces or user_tablespaces
 * depending on dbaUser. generate then creates one undo tablespace model object per selected entry,
 * setting only its name.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHUndoTableSpaceOraclev9i extends AbstractMOHandler {
    public static final String OBJECT_TYPE = "UNDO TABLESPACE";
    private static final Logger LOGGER = new Logger(MOHUndoTableSpaceOraclev9i.class);

    protected boolean dbaUser;

    public MOHUndoTableSpaceOraclev9i(final AbstractDBMExtractionHandler dbmeHandler, final boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * With dbaUser and a filter the query reads "SELECT TABLESPACE_NAME FROM dba_tablespaces WHERE
     * TABLESPACE_NAME NOT IN ('SYSTEM') AND CONTENTS='UNDO' AND <filter> ORDER BY
     * TABLESPACE_NAME". Every exception is logged, and the names gathered so far are returned.
     */
    public List extract(final Connection sqlConnection, final List schemas) throws SQLException{
        final List list = new ArrayList();
        final Statement statement = sqlConnection.createStatement();
        ResultSet rs = null;

        try {
            final String filterCondition = getFilterConditionOracle("TABLESPACE_NAME");

            final StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("TABLESPACE_NAME").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(dbaUser ? "dba_tablespaces" : "user_tablespaces").append(' ');
            buffer.append("WHERE").append(' ');
            buffer.append("TABLESPACE_NAME").append(' ');
            buffer.append("NOT").append(' ').append("IN").append(' ');
            buffer.append('(').append('\'');
            buffer.append("SYSTEM").append('\'').append(')').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("CONTENTS").append('=').append('\'');
            buffer.append("UNDO").append('\'').append(' ');
            // The filter is joined with AND because a WHERE clause is always present.
            if(filterCondition != null) {
                buffer.append("AND").append(' ').append(filterCondition).append(' ');
            }
            buffer.append("ORDER BY").append(' ');
            buffer.append("TABLESPACE_NAME");

            rs = statement.executeQuery(buffer.toString());
            if(rs != null) {
                while(rs.next()) {
                    // Column 1 is TABLESPACE_NAME, the only selected column.
                    final String tablespaceName = rs.getString(1);
                    final DBObject dboTablespace = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), tablespaceName, OBJECT_TYPE);
                    list.add(dboTablespace);
                }
                rs.close();
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHUndoTableSpaceOraclev9i.extract():", e);
        }
        finally {
            Closeables.close(rs, statement);
        }

        return list;
    }

    /**
     * Builds model objects only from the selected DBObjects, without running any query.
     */
    public void generate(final Connection sqlConnection, final List selectedObjects, final ImportLogger importLog) throws SQLException {
        for(int i = 0; i < selectedObjects.size(); i++) {
            final DBObject dbo = (DBObject) selectedObjects.get(i);
            if(OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {

                final StorageDesign storageDesign = getStorageDesign();

                // The instanceof check is also false when the design is null, and both cases log
                // the same error.
                if (storageDesign instanceof StorageDesignOraclev9i) {

                    final UndoTablespaceOracle tableSpace = ((StorageDesignOraclev9i)storageDesign).getUndoTablespaceSet().createTablespace();
                    tableSpace.setName(dbo.getName());
                    stampModelObject(tableSpace, dbo);
                } else {
                    LOGGER.error("Unable to find Storage Design!");
                }

                // Counted and marked handled in both branches, even when no tablespace was
                // created.
                importLog.incrementImportedStatements();
                addToHandledObjects(dbo);
            }
        }
    }
}
