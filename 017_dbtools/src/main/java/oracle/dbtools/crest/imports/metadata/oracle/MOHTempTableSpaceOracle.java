/*
 * Reads locally managed temporary tablespaces from the Oracle data dictionary over JDBC into
 * temporary tablespace objects of the storage design. extract lists their names as DBObjects of
 * type TEMP TABLESPACE; generate later looks up each selected object of that type with one
 * reusable prepared statement and records its initial extent as the uniform size, plus file type
 * and tablespace group where the design and dbaUser allow. dbaUser chooses dba_tablespaces or
 * user_tablespaces for both queries.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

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
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TemporaryTablespaceOraclev10g;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHTempTableSpaceOracle extends AbstractMOHandler {
    public static final String OBJECT_TYPE = "TEMP TABLESPACE";
    private static final Logger LOGGER = new Logger(MOHTempTableSpaceOracle.class);

    /**
     * When true, queries read dba_tablespaces and, for a v10g design, also join
     * dba_tablespace_groups; only the second constructor sets it.
     */
    protected boolean dbaUser = false;
    public MOHTempTableSpaceOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHTempTableSpaceOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }
    
    public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * Returns each tablespace except SYSTEM whose contents are TEMPORARY and extent management
     * LOCAL, narrowed by the optional name filter and ordered by name. Creating the statement can
     * throw out of the method; failures running or reading the query are logged and the names read
     * so far are returned.
     */
    public List extract(Connection sqlConnection, List schemas) throws SQLException {
        List list = new ArrayList();
        Statement statement = sqlConnection.createStatement();
        ResultSet rs = null;
        try {
            String filterCondition = getFilterConditionOracle("TABLESPACE_NAME");
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("TABLESPACE_NAME").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(dbaUser?"dba_tablespaces":"user_tablespaces").append(' ');
            buffer.append("WHERE").append(' ');
            buffer.append("TABLESPACE_NAME").append(' ');
            buffer.append("NOT").append(' ').append("IN").append(' ');
            buffer.append('(').append('\'');
            buffer.append("SYSTEM").append('\'').append(')').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("CONTENTS").append('=').append('\'');
            buffer.append("TEMPORARY").append('\'').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("EXTENT_MANAGEMENT").append('=').append('\'');
            buffer.append("LOCAL").append('\'').append(' ');
            if (filterCondition != null) {
                buffer.append("AND").append(' ').append(filterCondition).append(' ');                
            }
            buffer.append("ORDER BY").append(' ');
            buffer.append("TABLESPACE_NAME");
            rs = statement.executeQuery(buffer.toString());
            if (rs != null) {
                while (rs.next()) {
                    String clusterName = rs.getString(1);
                    DBObject dboSynonym = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), clusterName, OBJECT_TYPE);
                    list.add(dboSynonym);
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHTempTableSpaceOracle.extract():", e);
        } finally {
            Closeables.close(rs, statement);
        }
        return list;
    }

    /**
     * Builds the query text once before the loop, so every selected object uses the same columns.
     * For each object whose type equals TEMP TABLESPACE ignoring case, the first row creates one
     * temporary tablespace; errors for one object are logged and the loop continues.
     */
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
        StorageDesign storageDesign = getStorageDesign();
        PreparedStatement statement = null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT").append(' ');
        buffer.append("INITIAL_EXTENT");
        boolean includeGroupName = false;
        if (storageDesign instanceof StorageDesignOraclev10g) {
            // The group column is tied to dbaUser because it comes from the dba_tablespace_groups
            // view.
            includeGroupName = dbaUser;
            buffer.append(',');
            buffer.append("BIGFILE");
            if (includeGroupName) {
                buffer.append(',').append("GROUP_NAME");                
            }
        }
        buffer.append(' ');
        buffer.append("FROM").append(' ');
        buffer.append(dbaUser?"dba_tablespaces":"user_tablespaces").append(' ').append("a");
        if (includeGroupName) {
            buffer.append(',').append("dba_tablespace_groups").append(' ').append("b");
        }
        buffer.append(' ');
        buffer.append("WHERE").append(' ');
        // Qualified with a because TABLESPACE_NAME exists in both joined views.
        buffer.append("a").append('.').append("TABLESPACE_NAME").append('=').append('?').append(' ');
        buffer.append("AND").append(' ');
        buffer.append("CONTENTS").append('=').append('\'');
        buffer.append("TEMPORARY").append('\'').append(' ');
        buffer.append("AND").append(' ');
        buffer.append("EXTENT_MANAGEMENT").append('=').append('\'');
        buffer.append("LOCAL").append('\'');
        if (includeGroupName) {
            buffer.append("AND").append(' ');
            // The (+) outer join keeps tablespaces that belong to no group, returning them with a
            // NULL GROUP_NAME.
            buffer.append("a.").append("TABLESPACE_NAME").append('=').append("b.").append("TABLESPACE_NAME").append(' ').append("(+)");
        }
        try {
            for (int i = 0; i < selectedObjects.size(); i++) {
                DBObject dbo = (DBObject) selectedObjects.get(i);
                if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
                    ResultSet rs = null;
                    try {
                        // Prepared on the first matching object and rebound for each later one;
                        // closed once after the loop.
                        if (statement == null) {
                            statement = sqlConnection.prepareStatement(buffer.toString());
                        }
                        statement.setString(1, dbo.getName());
                        rs = statement.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                if (storageDesign instanceof StorageDesignOracle) {
                                    TemporaryTablespaceOracle tableSpace = ((StorageDesignOracle) storageDesign).getTemporaryTablespaceSet().createTemporaryTablespace();
                                    tableSpace.setName(dbo.getName());
                                    // Read as text and parsed; a NULL or non-numeric value is
                                    // logged and replaced by 1024 bytes.
                                    String size = rs.getString("INITIAL_EXTENT");
                                    long bytes;
                                    try {
                                        bytes = Long.parseLong(size);                                        
                                    } catch (Exception e1) {
                                        LOGGER.error("MOHTempTableSpaceOracle.generate(): Error parsing \"INITIAL_EXTENT\" - " + size);
                                        bytes = 1024L;
                                    }
                                    // Sizes divisible by 1024 are stored in K, others in bytes
                                    // with an empty unit: 1048576 becomes 1024 K, 1000 stays 1000,
                                    // and the 1024 fallback becomes 1 K.
                                    if (bytes % (1024L) == 0) {
                                        tableSpace.setUniformSize(bytes / (1024L));
                                        tableSpace.setMeasureUnitUniformSize("K");
                                    } else {
                                        tableSpace.setUniformSize(bytes);
                                        tableSpace.setMeasureUnitUniformSize("");
                                    }
                                    if (tableSpace instanceof TemporaryTablespaceOraclev10g) {
                                        TemporaryTablespaceOraclev10g tablespace10g = (TemporaryTablespaceOraclev10g) tableSpace;
                                        String bigfile = rs.getString("BIGFILE");
                                        // YES and NO map to the class's BIGFILE and SMALLFILE
                                        // constants; other values leave the file type unset.
                                        if ("YES".equals(bigfile)) {
                                            tablespace10g.setFileType(TemporaryTablespaceOraclev10g.BIGFILE);
                                        } else if ("NO".equals(bigfile)) {
                                            tablespace10g.setFileType(TemporaryTablespaceOraclev10g.SMALLFILE);
                                        }
                                        if (includeGroupName) {
                                            String groupName = rs.getString("GROUP_NAME");
                                            // A NULL group, as the outer join yields for an
                                            // ungrouped tablespace, leaves the group unset.
                                            if (groupName != null) {
                                                tablespace10g.setTableSpaceGroup(groupName);
                                            }
                                        }
                                    }
                                    stampModelObject(tableSpace, dbo);
                                } else {
                                    LOGGER.error("Unable to find Storage Design!");
                                }
                                // Only the first row is used; a name with no row creates nothing.
                                break;
                            }
                            rs.close();
                        }
                    } catch (Exception e) {
                        LOGGER.error("MOHTempTableSpaceOracle.generate():", e);
                    } finally {
                        Closeables.close(rs);
                    }
                    // Counted and marked handled even when the lookup failed or returned no row.
                    importLog.incrementImportedStatements();
                    addToHandledObjects(dbo);
                }
            }
        } finally {
            Closeables.close(statement);
        }
    }
}
