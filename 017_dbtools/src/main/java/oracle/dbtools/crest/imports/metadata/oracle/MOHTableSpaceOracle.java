/*
 * Reads Oracle tablespace metadata over JDBC and turns it into tablespace objects in the storage
 * design. extract and getTablespaces each run one name query against dba_tablespaces or
 * user_tablespaces, as chosen by dbaUser, and return one DBObject per name; getTablespaces also
 * pages its query when the handler sets a limit. generate then takes the selected objects of type
 * TABLESPACE, runs the per-name query from getTablespaceQuery and passes the first row to
 * setProperties. getTablespaceQuery and setProperties branch on the same storage design classes
 * and the same allProps flag to decide which optional columns are present.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableSpaceOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHTableSpaceOracle extends AbstractMOHandler {
    public static final String OBJECT_TYPE = "TABLESPACE";
    private static final Logger LOGGER = new Logger(MOHTableSpaceOracle.class);

    /**
     * When true, every query reads dba_tablespaces, otherwise user_tablespaces; only the second
     * constructor sets it.
     */
    protected boolean dbaUser = false;
    public MOHTableSpaceOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHTableSpaceOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * The statement is created outside the try, so a failure there propagates as SQLException,
     * while any failure running or reading the query is logged and the names read so far are
     * returned, possibly none. The query skips SYSTEM, UNDO tablespaces and locally managed
     * temporary tablespaces, the last being the ones MOHTempTableSpaceOracle lists.
     */
    public List extract(Connection sqlConnection, List schemas) throws SQLException {
        List list = new ArrayList();
        Statement statement = sqlConnection.createStatement();
        ResultSet rs = null;
        try {
            // A non-null condition on TABLESPACE_NAME is ANDed into the WHERE clause; null adds
            // nothing.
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
            buffer.append("CONTENTS").append("<>");
            buffer.append('\'').append("UNDO").append('\'').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("NOT").append(' ').append('(');
            buffer.append("CONTENTS").append('=').append('\'');
            buffer.append("TEMPORARY").append('\'').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("EXTENT_MANAGEMENT").append('=').append('\'');
            buffer.append("LOCAL").append('\'').append(')').append(' ');
            if (filterCondition != null) {
                buffer.append("AND").append(' ').append(filterCondition).append(' ');
            }
            buffer.append("ORDER BY").append(' ');
            buffer.append("TABLESPACE_NAME");
            // With dbaUser false and no filter the text is SELECT TABLESPACE_NAME FROM
            // user_tablespaces WHERE TABLESPACE_NAME NOT IN ('SYSTEM') AND CONTENTS<>'UNDO' AND
            // NOT (CONTENTS='TEMPORARY' AND EXTENT_MANAGEMENT='LOCAL') ORDER BY TABLESPACE_NAME.
            rs = statement.executeQuery(buffer.toString());
            if (rs != null) {
                while (rs.next()) {
                    String tsName = rs.getString(1);
                    // Each DBObject starts selected according to the handler-wide isAllSelected
                    // flag and carries the type TABLESPACE that generate matches on.
                    DBObject dboTs = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), tsName, OBJECT_TYPE);
                    list.add(dboTs);
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHTableSpaceOracle.extract():", e);
        } finally {
            Closeables.close(rs, statement);
        }
        return list;
    }

    /**
     * Returns a list of available tablespaces.
     */
    public List<DBObject> getTablespaces(Connection sqlConnection) throws SQLException {
        // Unlike extract, this query keeps SYSTEM and drops every TEMPORARY tablespace whatever
        // its extent management; errors are handled the same way, returning the names read so far.
        List<DBObject> list = new ArrayList<DBObject>();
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
            buffer.append("CONTENTS").append("<>");
            buffer.append('\'').append("UNDO").append('\'').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("NOT").append(' ').append('(');
            buffer.append("CONTENTS").append('=').append('\'');
            buffer.append("TEMPORARY").append('\'').append(' ');
            buffer.append(')').append(' ');
            if (filterCondition != null) {
                buffer.append("AND").append(' ').append(filterCondition).append(' ');
            }
            buffer.append("ORDER BY").append(' ');
            buffer.append("TABLESPACE_NAME");
            String sql = buffer.toString();
            // A positive limit makes the handler rewrite the SQL into its paginated form; zero or
            // less runs the full ordered query.
            int limit = getDbmeHandler().getLimit();
            if (limit > 0) {
                sql = getDbmeHandler().getPaginatedQuery(sql);
            }
            rs = statement.executeQuery(sql);
            if (rs != null) {
                while (rs.next()) {
                    String tsName = rs.getString(1);
                    DBObject dboTs = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), tsName, OBJECT_TYPE);
                    list.add(dboTs);
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHTableSpaceOracle.getTablespaces():", e);
        } finally {
            Closeables.close(rs, statement);
        }
        return list;
    }

    /**
     * Builds the single-row lookup with one ? for the tablespace name. There are 12 base columns;
     * a v10g design adds 2, a v11g design 2 more, and a v12c design with allProps 5 in-memory
     * columns, so a design passing all three checks selects 21 columns with allProps and 16
     * without.
     */
    private String getTablespaceQuery(StorageDesign storageDesign, boolean allProps){
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT").append(' ');
        buffer.append("TABLESPACE_NAME").append(',');
        buffer.append("INITIAL_EXTENT").append(',');
        buffer.append("NEXT_EXTENT").append(',');
        buffer.append("MIN_EXTENTS").append(',');
        buffer.append("MAX_EXTENTS").append(',');
        buffer.append("PCT_INCREASE").append(',');
        buffer.append("MIN_EXTLEN").append(',');
        buffer.append("STATUS").append(',');
        buffer.append("CONTENTS").append(',');
        buffer.append("LOGGING").append(',');
        buffer.append("EXTENT_MANAGEMENT").append(',');
        buffer.append("ALLOCATION_TYPE");
        // 10g specific
        if (storageDesign instanceof StorageDesignOraclev10g) {
            buffer.append(',');
            buffer.append("BIGFILE").append(',');
            buffer.append("DEF_TAB_COMPRESSION");
        }
        // 11g specific
        if (storageDesign instanceof StorageDesignOraclev11g) {
            buffer.append(',');
            buffer.append("ENCRYPTED").append(',');
            buffer.append("COMPRESS_FOR");
            // 12c specific
            if (storageDesign instanceof StorageDesignOraclev12c && allProps) {
                buffer.append(',');
                buffer.append("DEF_INMEMORY").append(',');
                buffer.append("DEF_INMEMORY_PRIORITY").append(',');
                buffer.append("DEF_INMEMORY_DISTRIBUTE").append(',');
                buffer.append("DEF_INMEMORY_COMPRESSION").append(',');
                buffer.append("DEF_INMEMORY_DUPLICATE");
            }
        }
        buffer.append(' ');
        buffer.append("FROM").append(' ');
        buffer.append(dbaUser?"dba_tablespaces":"user_tablespaces").append(' ');
        buffer.append("WHERE").append(' ');
        // The name is bound rather than concatenated, so generate can prepare this text once and
        // rebind it for every tablespace.
        buffer.append("TABLESPACE_NAME").append('=').append(' ').append('?').append(' ');
        buffer.append("AND").append(' ');
        buffer.append("CONTENTS").append(' ').append("<>").append(' ');
        buffer.append('\'').append("UNDO").append('\'').append(' ');
        buffer.append("AND").append(' ');
        buffer.append("NOT").append(' ').append('(');
        buffer.append("CONTENTS").append('=').append('\'');
        buffer.append("TEMPORARY").append('\'').append(' ');
        buffer.append("AND").append(' ');
        buffer.append("EXTENT_MANAGEMENT").append('=').append('\'');
        buffer.append("LOCAL").append('\'').append(')').append(' ');
        buffer.append("ORDER BY").append(' ');
        buffer.append("TABLESPACE_NAME");
        return buffer.toString();
    }

    /**
     * For each selected object whose type equals TABLESPACE ignoring case, creates one
     * TableSpaceOracle in the design from the first returned row. The prepared statement and
     * allProps live across the whole loop, so after one fallback every later tablespace is read
     * without the in-memory columns. A failure for one tablespace is logged and the loop
     * continues.
     */
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
        StorageDesign storageDesign = getStorageDesign();
        PreparedStatement statement = null;
        boolean allProps = true;
        try {
            for (int i = 0; i < selectedObjects.size(); i++) {
                DBObject dbo = (DBObject) selectedObjects.get(i);
                if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
                    ResultSet rs = null;
                    try {
                        try {
                            // Prepared lazily on the first matching object, so a list with no
                            // tablespaces never touches the database.
                            if (statement == null) {
                                String query = getTablespaceQuery(storageDesign, allProps);
                                statement = sqlConnection.prepareStatement(query);
                            }
                            statement.setString(1, dbo.getName());
                            rs = statement.executeQuery();
                        } catch (SQLSyntaxErrorException syntaxException) {
                            // retry once without the optional columns
                            if (allProps) {
                                // A syntax error is taken to mean the view lacks the DEF_INMEMORY
                                // columns; clearing allProps first makes both the rebuilt query
                                // and setProperties leave them out. A second syntax error, with
                                // allProps already false, is rethrown to the catch below and
                                // logged.
                                allProps = false;
                                if (statement != null) {
                                    statement.close();
                                }
                                String query = getTablespaceQuery(storageDesign, allProps);
                                statement = sqlConnection.prepareStatement(query);
                                statement.setString(1, dbo.getName());
                                rs = statement.executeQuery();
                            } else {
                                throw syntaxException;
                            }
                        }
                        if (rs != null) {
                            while (rs.next()) {
                                // Without an Oracle storage design nothing is created, but the
                                // object is still counted and marked handled.
                                if (storageDesign instanceof StorageDesignOracle) {
                                    TableSpaceOracle tableSpace = ((StorageDesignOracle) storageDesign).getTableSpaceSet().createTableSpace();
                                    tableSpace.setName(dbo.getName());
                                    setProperties(tableSpace, rs, allProps);
                                    stampModelObject(tableSpace, dbo);
                                } else {
                                    LOGGER.error("Unable to find Storage Design!");
                                }
                                // Only the first row is used; a name with no row creates no
                                // tablespace.
                                break;
                            }
                            rs.close();
                        }
                    } catch (Exception e) {
                        LOGGER.error("MOHTableSpaceOracle.generate():", e);
                    } finally {
                        Closeables.close(rs);
                    }
                    // Reached after the inner try whether or not the lookup succeeded, so the
                    // count and the handled set include every matching object, not only those
                    // imported.
                    importLog.incrementImportedStatements();
                    addToHandledObjects(dbo);
                }
            }
        } finally {
            // The shared statement is closed once, after the loop, however it ends.
            Closeables.close(statement);
        }
    }

    /**
     * Copies one row into the tablespace. Each read must be a column getTablespaceQuery selected
     * for the same design and allProps, since reading an absent column throws SQLException and
     * aborts this tablespace in generate.
     */
    private void setProperties(TableSpaceOracle tableSpace, ResultSet resultSet, boolean allProps) throws SQLException {
        long initialExtent = resultSet.getLong("INITIAL_EXTENT");
        long nextExtent = resultSet.getLong("NEXT_EXTENT");
        // Integer.MAX_VALUE stays only if getInt throws, such as for a value outside int range; a
        // SQL NULL reads as 0 under JDBC rules.
        int minExtents = Integer.MAX_VALUE;
        int maxExtents = Integer.MAX_VALUE;
        try {
            minExtents = resultSet.getInt("MIN_EXTENTS");
        } catch(Exception e) {
            LOGGER.error("error in min_extent", e);
        }
        try {
            maxExtents = resultSet.getInt("MAX_EXTENTS");
        } catch(Exception e) {
            LOGGER.error("error in max_extent", e);
        }
        int pctIncrease = resultSet.getInt("PCT_INCREASE");
        int minExtLen = resultSet.getInt("MIN_EXTLEN");
        String status = resultSet.getString("STATUS");
        String contents = resultSet.getString("CONTENTS");
        String logging = resultSet.getString("LOGGING");
        String extentManagement = resultSet.getString("EXTENT_MANAGEMENT");
        String allocationType = resultSet.getString("ALLOCATION_TYPE");
        tableSpace.setDSInitialExtent(initialExtent);
        tableSpace.setDSNextExtent(nextExtent);
        tableSpace.setDSMinExtents(minExtents);
        // Max extents is stored as a decimal string, for example "2147483647" when the default was
        // kept.
        tableSpace.setDSMaxExtents(String.valueOf(maxExtents));
        tableSpace.setDSPctIncrease(pctIncrease);
        tableSpace.setMinExtLen(minExtLen);
        tableSpace.setStatus(status.trim());
        tableSpace.setContents(contents.trim());
        tableSpace.setLogging(logging.trim());
        tableSpace.setExtentManagement(extentManagement.trim());
        // record uniform allocation type
        if ("UNIFORM".equalsIgnoreCase(allocationType.trim())) {
            tableSpace.setEMLocalSubtype("UNIFORM");
            // uniform size value is recorded in NEXT_EXTENT column
            try {
                // NEXT_EXTENT is read again as an int here, so a value too large for int is only
                // logged and the uniform size is not set, while the long already passed to
                // setDSNextExtent stays.
                tableSpace.setEMUniformSize(resultSet.getInt("NEXT_EXTENT"));
            } catch(Exception e) {
                LOGGER.error("error in next_extent", e);
            }
        }
        // 10g specific
        if (tableSpace instanceof TableSpaceOraclev10g) {
            TableSpaceOraclev10g tableSpacev10g = (TableSpaceOraclev10g) tableSpace;
            String bigfile = resultSet.getString("BIGFILE");
            // YES and NO map to BIGFILE and SMALLFILE; NULL or any other value leaves the file
            // type as it was; compression below follows the same pattern.
            if ("YES".equals(bigfile)) {
                tableSpacev10g.setFileType("BIGFILE");
            } else if ("NO".equals(bigfile)) {
                tableSpacev10g.setFileType("SMALLFILE");
            }
            String compression = resultSet.getString("DEF_TAB_COMPRESSION");
            if ("ENABLED".equals(compression)) {
                tableSpacev10g.setDSCompression("COMPRESS");
            } else if ("DISABLED".equals(compression)) {
                tableSpacev10g.setDSCompression("NOCOMPRESS");
            }
            // 11g specific
            if (getStorageDesign() instanceof StorageDesignOraclev11g){
                String encrypted = resultSet.getString("ENCRYPTED");
                tableSpacev10g.setEncrypt(encrypted);
                String compressFor = resultSet.getString("COMPRESS_FOR");
                if (compressFor != null) {
                    // Cuts the value at the suffix, for example "QUERY LOW ROW LEVEL LOCKING"
                    // becomes "QUERY LOW"; values without it pass unchanged and NULL sets nothing.
                    int rowLevelLockingIndex = compressFor.indexOf(" ROW LEVEL LOCKING");
                    if (rowLevelLockingIndex > -1) {
                        compressFor = compressFor.substring(0, rowLevelLockingIndex);
                    }
                    tableSpacev10g.setCompressionType(compressFor);
                }
                // 12c specific
                if (getStorageDesign() instanceof StorageDesignOraclev12c && allProps){
                    String inMemory = resultSet.getString("DEF_INMEMORY");
                    // DISABLED maps to NO and skips the four detail columns; ENABLED maps to YES
                    // and copies priority, distribute, compression and duplicate as read; NULL or
                    // any other value changes nothing.
                    if ("DISABLED".equals(inMemory)) {
                        tableSpacev10g.setInMemory("NO");
                    }
                    else if ("ENABLED".equals(inMemory)){
                        tableSpacev10g.setInMemory("YES");

                        String inMemoryPriority = resultSet.getString("DEF_INMEMORY_PRIORITY");
                        tableSpacev10g.setInMemoryPriority(inMemoryPriority);

                        String inMemoryDistribute = resultSet.getString("DEF_INMEMORY_DISTRIBUTE");
                        tableSpacev10g.setInMemoryDistribute(inMemoryDistribute);

                        String inMemoryCompression = resultSet.getString("DEF_INMEMORY_COMPRESSION");
                        tableSpacev10g.setInMemoryCompression(inMemoryCompression);

                        String inMemoryDuplicate = resultSet.getString("DEF_INMEMORY_DUPLICATE");
                        tableSpacev10g.setInMemoryDuplicate(inMemoryDuplicate);
                    }
                }
            }
        }
    }
}
