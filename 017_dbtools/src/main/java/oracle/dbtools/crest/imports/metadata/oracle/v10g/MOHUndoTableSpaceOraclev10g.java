/*
 * Lists and imports Oracle undo tablespaces from the data dictionary. extract returns one DBObject
 * for each undo tablespace other than SYSTEM, ordered by name and narrowed by the handler's filter
 * condition. generate takes the objects of this type from the selection and reads each one's
 * BIGFILE and RETENTION values. When the storage design is a v10g one, it creates a matching undo
 * tablespace there. The dbaUser flag picks the dba_ view over the user_ view in both queries.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v10g;

import java.sql.Connection;
import java.sql.PreparedStatement;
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
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHUndoTableSpaceOraclev10g extends AbstractMOHandler {

    public static final String OBJECT_TYPE = "UNDO TABLESPACE";
    
    private static final Logger LOGGER = new Logger(MOHUndoTableSpaceOraclev10g.class);

    protected boolean dbaUser = false;

    public MOHUndoTableSpaceOraclev10g(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    @Override
    public String getType() {
        return OBJECT_TYPE;
    }

    @Override
    public List extract(Connection sqlConnection, List schemas) throws SQLException {
        List list = new ArrayList();
        Statement statement = sqlConnection.createStatement(); 
        ResultSet rs = null;
        try {
            String filterCondition = this.getFilterConditionOracle("TABLESPACE_NAME");
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("TABLESPACE_NAME").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(this.dbaUser ? "dba_tablespaces" : "user_tablespaces").append(' ');
            buffer.append("WHERE").append(' ');
            buffer.append("TABLESPACE_NAME").append(' ');
            buffer.append("NOT").append(' ').append("IN").append(' ');
            buffer.append('(').append('\'');
            buffer.append("SYSTEM").append('\'').append(')').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("CONTENTS").append('=').append('\'');
            buffer.append("UNDO").append('\'').append(' ');
            // A null filter keeps every undo tablespace except SYSTEM; otherwise the condition is
            // ANDed in before the ORDER BY.
            if (filterCondition != null) {
                buffer.append("AND").append(' ').append(filterCondition).append(' ');
            }
            buffer.append("ORDER BY").append(' ');
            buffer.append("TABLESPACE_NAME");
            rs = statement.executeQuery(buffer.toString());
            if (rs != null) {
                while (rs.next()) {
                    String tablespaceName = rs.getString(1);
                    // Each object starts selected or not according to the handler-wide
                    // all-selected flag.
                    DBObject dboTablespace = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), tablespaceName, OBJECT_TYPE);
                    list.add(dboTablespace);
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHUndoTableSpaceOraclev10g.extract():", e); //$NON-NLS-1$
        }
        finally {
            Closeables.close(rs, statement);
        }
        return list;
    }

    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            for (int i = 0; i < selectedObjects.size(); i++) {
                DBObject dbo = (DBObject)selectedObjects.get(i);
                if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
                    try {
                        if (statement == null) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("SELECT").append(' ');
                            buffer.append("BIGFILE").append(',');
                            buffer.append("RETENTION").append(' ');
                            buffer.append("FROM").append(' ');
                            buffer.append(this.dbaUser ? "dba_tablespaces" : "user_tablespaces").append(' ');
                            buffer.append("WHERE").append(' ');
                            buffer.append("TABLESPACE_NAME").append('=').append('?').append(' ');
                            buffer.append("AND").append(' ');
                            buffer.append("CONTENTS").append('=').append('\'');
                            buffer.append("UNDO").append('\'');
                            statement = sqlConnection.prepareStatement(buffer.toString());
                        }
                        statement.setString(1, dbo.getName());
                        rs = statement.executeQuery();
                    } catch (Exception e) {
                        LOGGER.error("MOHUndoTableSpaceOraclev10g.generate():", e); //$NON-NLS-1$
                    }
                    if (rs != null) {
                        // No row means the chosen view shows no undo tablespace by that name, so
                        // nothing is created, but the object is still counted below.
                        if (rs.next()) {
                            StorageDesign storageDesign = this.getStorageDesign();
                            // Undo tablespaces are held only in the v10g storage design's set; any
                            // other design is logged as missing and skipped.
                            if (storageDesign instanceof StorageDesignOraclev10g) {
                                UndoTablespaceOracle tableSpace = ((StorageDesignOraclev10g)storageDesign).getUndoTablespaceSet().createTablespace();
                                tableSpace.setName(dbo.getName());
                                this.setProperties(tableSpace, rs);
                                
                                this.stampModelObject(tableSpace, dbo);
                            } else {
                                LOGGER.error("Unable to find Storage Design!");
                            }
                        }
                        rs.close();
                    }
                    // Counted and marked handled whether or not a tablespace was created.
                    importLog.incrementImportedStatements();
                    this.addToHandledObjects(dbo);
                }
            }
        } finally {
            Closeables.close(rs, statement);
        }
    }
    
    /**
     * Maps the dictionary flags onto the model: BIGFILE YES becomes BIGFILE and NO becomes
     * SMALLFILE, and RETENTION is copied only when it is GUARANTEE or NOGUARANTEE. Any other
     * value, null included, leaves that property as it was.
     */
    private void setProperties(UndoTablespaceOracle tableSpace, ResultSet resultSet) throws SQLException {
        // BigFile
        String bigfile = resultSet.getString("BIGFILE");
        if ("YES".equals(bigfile)) {
            tableSpace.setFileType("BIGFILE");
        }else if ("NO".equals(bigfile)) {
            tableSpace.setFileType("SMALLFILE");
        }
        // Retention
        String retention = resultSet.getString("RETENTION");
        if ("GUARANTEE".equals(retention) || "NOGUARANTEE".equals(retention)) {
            tableSpace.setRetention(retention);
        }
    }
}
