/*
 * Imports Oracle clusters from the data dictionary into a storage design in two phases. extract
 * lists the cluster names of each selected schema as DBObject entries of type CLUSTER. generate
 * then takes the chosen entries and reads each cluster's storage row. From that row it builds a
 * ClusterOracle with user, tablespace, properties and a shared segment, and then adds the
 * cluster's columns and indexes. The dbaUser flag switches most queries between the dba_* and
 * all_* views, and the column and index statements live in instance fields that generate resets at
 * its start and closes at its end, so one prepared statement serves every cluster in a run.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterColumnOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterIndexOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHClusterOracle extends AbstractMOHandler {
    /**
     * Type tag given to the DBObjects that extract creates; generate handles only objects whose
     * type matches it, ignoring case.
     */
    public final static String OBJECT_TYPE = "CLUSTER";
    private final static Logger LOGGER = new Logger(MOHClusterOracle.class);
    
    /**
     * When true, the queries read the dba_* views and index import uses the detailed query; when
     * false, they read the all_* views and use the name-only index query. The one-argument
     * constructor leaves it false.
     */
    protected boolean dbaUser = false;

    public MOHClusterOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }
    
    public MOHClusterOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * Returns one DBObject per cluster owned by each selected schema, in CLUSTER_NAME order within
     * a schema; unselected schemas add nothing, and an empty schema list yields an empty list.
     */
    public List extract(Connection sqlConnection, List schemas) throws SQLException {
        PreparedStatement statement = null;
        List list = new ArrayList();
        try {
            Iterator it = schemas.iterator();
            while (it.hasNext()) {
                DBObject dboNext = (DBObject)it.next();
                if (dboNext.isSelected()) {
                    // The query is prepared only once, on the first selected schema, and is then
                    // reused with a new owner bind value. If no schema is selected, no statement
                    // is prepared at all. A failure while preparing propagates as SQLException,
                    // unlike query failures below.
                    if (statement == null) {
                        // Optional extra condition on CLUSTER_NAME from the handler base; when it
                        // is null the WHERE clause holds only the owner test.
                        String filterCondition = getFilterConditionOracle("CLUSTER_NAME");
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("SELECT").append(' ');
                        buffer.append("CLUSTER_NAME").append(' ');
                        buffer.append("FROM").append(' ');
                        buffer.append(dbaUser ? "dba_clusters" : "all_clusters").append(' ');
                        buffer.append("WHERE").append(' ');
                        buffer.append("OWNER").append('=').append('?').append(' ');
                        if (filterCondition != null) {
                            buffer.append("AND").append(' ').append(filterCondition).append(' ');
                        }
                        buffer.append("ORDER BY").append(' ');
                        buffer.append("CLUSTER_NAME");
                        String sql = buffer.toString();
                        statement = sqlConnection.prepareStatement(sql);
                    }
                    ResultSet rs = null;
                    try {
                        statement.setString(1, dboNext.getName());
                        rs = statement.executeQuery();
                        if (rs != null) {
                            while (rs.next()) {
                                String clusterName = rs.getString(1);
                                // Each entry takes its selected state from the handler-wide
                                // isAllSelected flag and records the schema name as its owner,
                                // which generate later binds as the second parameter.
                                DBObject dboCluster = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), clusterName, OBJECT_TYPE, dboNext.getName());
                                list.add(dboCluster);
                            }
                            rs.close();
                        }
                    } catch (Exception e) {
                        LOGGER.error("MOHClusterOracle.extract():", e);
                    } finally {
                        Closeables.close(rs);
                    }
                }
            }
        } finally {
        	Closeables.close(statement);
        }
        return list;
    }
    
    /**
     * Column and index statements shared with the helper methods across all clusters of one
     * generate call. generate nulls them first so each run prepares them on its own connection,
     * and it closes them together with its own statement.
     */
    PreparedStatement col_statement = null;
    PreparedStatement ind_statement = null;
    
    /**
     * Builds model clusters for every selected object of type CLUSTER. Each such object is counted
     * in the import log and marked handled even when its queries fail, because the catch sits
     * inside the loop body before those two calls.
     */
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
        StorageDesign storageDesign = getStorageDesign();
        // Without an Oracle storage design nothing is imported and only an error is logged.
        if (storageDesign != null && storageDesign instanceof StorageDesignOracle) {
            PreparedStatement statement = null;
            col_statement = null;
            ind_statement = null;
            try {
                for (int i = 0; i < selectedObjects.size(); i++) {
                    DBObject dbo = (DBObject)selectedObjects.get(i);
                    if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
                        if (statement == null) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("SELECT").append(' ');
                            buffer.append("a.").append("CLUSTER_NAME").append(',');
                            buffer.append("TABLESPACE_NAME").append(',');
                            buffer.append("PCT_FREE").append(',');
                            buffer.append("PCT_USED").append(',');
                            buffer.append("KEY_SIZE").append(',');
                            buffer.append("INI_TRANS").append(',');
                            buffer.append("MAX_TRANS").append(',');
                            buffer.append("INITIAL_EXTENT").append(',');
                            buffer.append("NEXT_EXTENT").append(',');
                            buffer.append("MIN_EXTENTS").append(',');
                            buffer.append("MAX_EXTENTS").append(',');
                            buffer.append("PCT_INCREASE").append(',');
                            buffer.append("FREELISTS").append(',');
                            buffer.append("FREELIST_GROUPS").append(',');
                            buffer.append("CLUSTER_TYPE").append(',');
                            buffer.append("FUNCTION").append(',');
                            buffer.append("HASHKEYS").append(',');
                            buffer.append("DEGREE").append(',');
                            buffer.append("CACHE").append(',');
                            buffer.append("BUFFER_POOL").append(',');
                            buffer.append("SINGLE_TABLE").append(',');
                            // For a v9i design, DEPENDENCIES is selected as a NULL literal under
                            // the same label. setProperties can then read the column by name
                            // either way; it finds null and leaves row dependency unset.
                            if (storageDesign instanceof StorageDesignOraclev9i) {
                                buffer.append("NULL").append(' ').append("AS").append(' ').append("DEPENDENCIES").append(',');
                            } else {
                                buffer.append("DEPENDENCIES").append(',');
                            }
                            buffer.append("b.").append("HASH_EXPRESSION").append(' ');
                            buffer.append("FROM").append(' ');
                            buffer.append(dbaUser ? "dba_clusters" : "all_clusters").append(' ').append("a").append(',');
                            buffer.append(dbaUser ? "dba_cluster_hash_expressions" : "all_cluster_hash_expressions").append(' ').append("b").append(' ');
                            buffer.append("WHERE").append(' ');
                            buffer.append("a.").append("CLUSTER_NAME").append('=').append(' ').append('?').append(' ');
                            buffer.append("AND").append(' ');
                            buffer.append("a.").append("OWNER").append('=').append(' ').append('?').append(' ');
                            buffer.append("AND").append(' ');
                            // The (+) outer joins keep a cluster that has no entry in the hash
                            // expression view; its HASH_EXPRESSION then comes back null.
                            buffer.append("a.").append("OWNER").append('=').append("b.").append("OWNER").append(' ').append("(+)").append(' ');
                            buffer.append("AND").append(' ');
                            buffer.append("a.").append("CLUSTER_NAME").append('=').append("b.").append("CLUSTER_NAME").append("(+)").append(' ');
                            buffer.append("ORDER BY").append(' ');
                            buffer.append("a.").append("OWNER").append(',');
                            buffer.append("a.").append("CLUSTER_NAME");
                            String sql = buffer.toString();
                            statement = sqlConnection.prepareStatement(sql);
                        }
                        ResultSet rs = null;
                        try {
                            // Bind order follows the WHERE clause: the cluster name comes first,
                            // then the owner taken from the DBObject's schema.
                            statement.setString(1, dbo.getName());
                            statement.setString(2, dbo.getSchema());
                            rs = statement.executeQuery();
                            if (rs != null) {
                                // Only the first row is used. If the cluster is not found, no
                                // ClusterOracle is created, and the column and index helpers below
                                // then find no cluster by that name and add nothing.
                                if (rs.next()) {
                                    ClusterOracle cluster = ((StorageDesignOracle)storageDesign).getClusterSet().createCluster();
                                    String name = dbo.getName();
                                    cluster.setName(name);
                                    // A name that differs from its upper-case form is flagged to
                                    // keep its quotes; for example, Emp differs from EMP, while
                                    // EMP does not.
                                    if (!name.equals(name.toUpperCase())) {
                                        cluster.setNameHasQuotes(true);
                                    }
                                    // These calls must run before rs.close below, because
                                    // setTableSpace and setProperties read columns from the
                                    // current row by label.
                                    setUser(cluster, (StorageDesignOracle)storageDesign, dbo.getSchema());
                                    setTableSpace(cluster, (StorageDesignOracle)storageDesign, rs, dbo.getSchema());
                                    setProperties(cluster, (StorageDesignOracle)storageDesign, rs);
                                    stampModelObject(cluster, dbo);
                                }
                                rs.close();
                            }
                            // Columns and indexes are added only after the cluster exists, since
                            // both helpers look the cluster up by name in the cluster set.
                            setClusterColumns(sqlConnection, dbo.getName(), dbo.getSchema(), (StorageDesignOracle)storageDesign);
                            // With dba access, the full index query with storage attributes is
                            // used; otherwise only index names and owners are imported.
                            if (dbaUser) {
                                setClusterIndexes(sqlConnection, dbo.getName(), dbo.getSchema(), statement, (StorageDesignOracle)storageDesign);
                            } else {
                                setClusterIndexesBasic(sqlConnection, dbo.getName(), dbo.getSchema(), statement, (StorageDesignOracle)storageDesign);
                            }
                        } catch (Exception e) {
                            LOGGER.error("MOHClusterOracle.generate():", e);
                        }  finally {
                            Closeables.close(rs);
                        }
                        importLog.incrementImportedStatements();
                        addToHandledObjects(dbo);
                    }
                }
            } finally {
            	// Closes the main statement and the two shared helper statements that this run may
            	// have prepared.
            	Closeables.close(statement, col_statement, ind_statement);
            }
        } else {
            LOGGER.error("Unable to find Storage Design!");
        }
    }
    
    /**
     * Links the cluster to the design user whose name equals the schema, as found by getByName.
     */
    private void setUser(ClusterOracle cluster, StorageDesignOracle storageDesign, String userName) {
        UserOracle user = (UserOracle)storageDesign.getUserSet().getByName(userName);
        cluster.setUser(user);
    }

    /**
     * Reuses a tablespace already in the design with the same name, or creates and stamps a new
     * one, so clusters in one tablespace share a single model object. A null or empty
     * TABLESPACE_NAME leaves the cluster without a tablespace.
     */
    private void setTableSpace(ClusterOracle cluster, StorageDesignOracle storageDesign, ResultSet resultSet, String schemaName) throws SQLException {
        String tsName = resultSet.getString("TABLESPACE_NAME");
        if (tsName != null && !"".equalsIgnoreCase(tsName)) {
            TableSpaceOracle tableSpace = (TableSpaceOracle)storageDesign.getTableSpaceSet().getByName(tsName);
            if (tableSpace == null) {
                tableSpace = storageDesign.getTableSpaceSet().createTableSpace();
                tableSpace.setName(tsName);
                stampModelObject(tableSpace, schemaName, tsName);
            }
            cluster.setTableSpace(tableSpace);
        }
    }
    
    /**
     * Copies the cluster row's attributes onto the model cluster, then builds a segment from the
     * storage values and swaps it for an equal segment already in the design when one exists.
     * Numeric columns read with getInt or getLong yield 0 for SQL NULL, as JDBC specifies.
     */
    private void setProperties(ClusterOracle cluster, StorageDesignOracle storageDesign, ResultSet rs) throws SQLException {
        int pct_free = rs.getInt("PCT_FREE");
        String pctUsed = rs.getString("PCT_USED");
        // PCT_USED falls back to 40 when the column is null or its text does not parse as an int;
        // for example, null gives 40 and 30 gives 30.
        int pct_used = 40;
        if (pctUsed != null) {
            try {
                pct_used = Integer.parseInt(pctUsed);
            } catch (Exception e) {
            }
        }
        int key_size = rs.getInt("KEY_SIZE");
        int ini_trans = rs.getInt("INI_TRANS");
        int max_trans = rs.getInt("MAX_TRANS");
        long initial_extent = rs.getLong("INITIAL_EXTENT");
        long next_extent = rs.getLong("NEXT_EXTENT");
        int min_extents = rs.getInt("MIN_EXTENTS");
        String max_extents = rs.getString("MAX_EXTENTS");
        int pct_increase = rs.getInt("PCT_INCREASE");
        int freelists = rs.getInt("FREELISTS");
        int freelist_groups = rs.getInt("FREELIST_GROUPS");
        int hashkeys = rs.getInt("HASHKEYS");
        String bufferPool = rs.getString("BUFFER_POOL");
        String degree = rs.getString("DEGREE");
        String cache = rs.getString("CACHE");
        String singleTable = rs.getString("SINGLE_TABLE");
        String dependencies = rs.getString("DEPENDENCIES");
        String hash_expression = rs.getString("HASH_EXPRESSION");
        String cluster_type = rs.getString("CLUSTER_TYPE");
        
        cluster.setSize(key_size);
        // Only a CLUSTER_TYPE of INDEX marks the cluster as indexed; any other value, including
        // null, marks it as not indexed.
        if ("INDEX".equalsIgnoreCase(cluster_type)) {
            cluster.setIndexed("YES");
        } else {
            cluster.setIndexed("NO");
        }
        // Single-table is set only when the column is present: Y, ignoring case and surrounding
        // spaces, gives YES, and any other text gives NO. Null leaves the model value untouched.
        if (singleTable != null) {
            if ("Y".equalsIgnoreCase(singleTable.trim())) {
                cluster.setSingleTable("YES");
            } else {
                cluster.setSingleTable("NO");
            }
        }
        cluster.setHashKeys(hashkeys);
        if (hash_expression != null) {
            cluster.setHashExpression(hash_expression);
        }
        // DEGREE is trimmed before testing. DEFAULT sets parallel to YES without setting a degree.
        // A number sets the degree, and only the value 1 also sets parallel to NO: for example, 1
        // gives NO and degree 1, while 4 gives degree 4 with parallel unchanged. Text that is not
        // a number changes nothing.
        if ("DEFAULT".equalsIgnoreCase(degree.trim())) {
            cluster.setParallel("YES");
        } else {
            try {
                int degreeValue = Integer.parseInt(degree.trim());
                if (degreeValue == 1) {
                    cluster.setParallel("NO");
                }
                cluster.setDegree(degreeValue);
            } catch (NumberFormatException e) {
            }
        }
        // CACHE of Y, ignoring case but not spaces, gives YES; any other value, including null,
        // gives NO.
        if ("Y".equalsIgnoreCase(cache)) {
            cluster.setCache("YES");
        } else {
            cluster.setCache("NO");
        }
        //dependencies
        if ("ENABLED".equalsIgnoreCase(dependencies)) {
            // Row dependency is set to YES only when DEPENDENCIES is ENABLED; otherwise it is left
            // as it was, which includes the v9i case where the column is null.
            cluster.setRowDependency("YES");
        }
        
        // Each storage value is copied to the new segment only when the design settings include
        // that attribute in DDL, so excluded attributes keep the segment's own values.
        SegmentOracle segment = storageDesign.getSegmentSet().createSegment();
        if (segment.getDesign().getSettings().isIncludePctFreeInDDL()) {
            segment.setPCTFree(pct_free);
        }
        if (segment.getDesign().getSettings().isIncludePctUsedInDDL()) {
            segment.setPCTUsed(pct_used);
        }
        if (segment.getDesign().getSettings().isIncludeInitransInDDL()) {
            segment.setInitrans(ini_trans);
            segment.setMaxTrans(max_trans);
        }
        if (segment.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
            segment.setSCInitialExtent(initial_extent);
        }
        if (segment.getDesign().getSettings().isIncludeNextExtentInDDL()) {
            segment.setSCNextExtent(next_extent);
        }
        if (segment.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
            segment.setSCMinExtents(min_extents);
        }
        if (segment.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
            segment.setSCMaxExtents(String.valueOf(max_extents));
        }
        if (segment.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
            segment.setSCPctIncrease(pct_increase);
        }
        if (segment.getDesign().getSettings().isIncludeFreeListsInDDL()) {
            segment.setSCFreeLists(freelists);
        }
        if (segment.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
            segment.setSCFreelistGroups(freelist_groups);
        }
        if (segment.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
            segment.setSCBufferPool(bufferPool);
        }
        // findEqual returns either this new segment or another one already in the set. In the
        // latter case the new one is removed and the existing one is attached, so clusters with
        // matching storage share one segment.
        SegmentOracle tsegment = storageDesign.getSegmentSet().findEqual(segment);
        if (tsegment != segment) {
            segment.remove(true);
        }
        segment = tsegment;

        cluster.setSegment(segment);
    }

    /**
     * Adds one ClusterColumnOracle for each dictionary row whose owner and TABLE_NAME equal the
     * cluster's owner and name. Rows are ordered by COLUMN_ID, so positions follow the column
     * order. Query errors are logged and not thrown.
     */
    private void setClusterColumns(Connection sqlConnection, String clusterName, String owner, StorageDesignOracle storageDesign) throws SQLException {

        // Prepared on the first cluster of a generate run and reused for the rest with new bind
        // values.
        if (col_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("a.").append("OWNER").append(',');
            buffer.append("a.").append("TABLE_NAME").append(',');
            buffer.append("a.").append("COLUMN_NAME").append(',');
            buffer.append("DATA_TYPE").append(',');
            buffer.append("DATA_TYPE_MOD").append(',');
            buffer.append("DATA_TYPE_OWNER").append(',');
            buffer.append("DATA_LENGTH").append(',');
            buffer.append("DATA_PRECISION").append(',');
            buffer.append("DATA_SCALE").append(',');
            buffer.append("CHAR_USED").append(',');
            buffer.append("CHAR_LENGTH").append(',');
            buffer.append("NULLABLE").append(',');
            buffer.append("COLUMN_ID").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(dbaUser ? "dba_tab_columns" : "all_tab_columns").append(' ').append("a").append(' ');
            buffer.append("WHERE").append(' ');
            buffer.append("a.").append("OWNER").append('=').append(' ').append('?').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("a.").append("TABLE_NAME").append('=').append(' ').append('?').append(' ');
            buffer.append("ORDER BY").append(' ');
            buffer.append("COLUMN_ID");
            String sql = buffer.toString();
            col_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            col_statement.setString(1, owner);
            col_statement.setString(2, clusterName);
            rs = col_statement.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    // The cluster is looked up by name on every row; if generate created none,
                    // every row is skipped.
                    ClusterOracle cluster = (ClusterOracle)storageDesign.getClusterSet().getByName(clusterName);
                    if (cluster != null) {
                        String name = rs.getString("COLUMN_NAME");
                        String dataType = rs.getString("DATA_TYPE");
                        int length = rs.getInt("DATA_LENGTH");
                        int precision = rs.getInt("DATA_PRECISION");
                        int scale = rs.getInt("DATA_SCALE");
                        String char_used = rs.getString("CHAR_USED");
                        int charLength = rs.getInt("CHAR_LENGTH");
                        int id = rs.getInt("COLUMN_ID");
                        
                        ClusterColumnOracle clusterColumn = storageDesign.getClusterColumnSet().createClusterColumn();
                        clusterColumn.setName(name);
                        if (!name.equals(name.toUpperCase())) {
                            clusterColumn.setNameHasQuotes(true);
                        }
                        stampModelObject(clusterColumn, clusterName, name);

                        // Parenthesised parts are stripped before the type tests below, so
                        // TIMESTAMP(6) becomes TIMESTAMP and the length comes from the separate
                        // length columns instead.
                        dataType = removeBrackets(dataType);
                        clusterColumn.setDataType(dataType);
                        clusterColumn.setPosition(id);
                        clusterColumn.setCluster(cluster);
                        // length/precision
                        if (dataType.indexOf("CHAR") >= 0) {
                            // Any type containing CHAR starts from CHAR_LENGTH, and only CHAR and
                            // VARCHAR2 get a unit suffix. For example, VARCHAR2 with CHAR_USED B
                            // and DATA_LENGTH 20 gives 20 BYTE, and VARCHAR2 with CHAR_USED C and
                            // CHAR_LENGTH 10 gives 10 CHAR. NCHAR with CHAR_LENGTH 10 gives just
                            // 10.
                            int relevantLength = charLength;
                            String suffix = "";
                            if (dataType.equals("CHAR") || dataType.equals("VARCHAR2")) {
                                if (char_used.equalsIgnoreCase("B")) {
                                    relevantLength = length;
                                    suffix = " BYTE";
                                } else {
                                    suffix = " CHAR";
                                }
                            }
                            clusterColumn.setLengthPrecision(relevantLength + suffix);
                        } else if (dataType.equals("RAW") || dataType.equals("UROWID")) {
                            // RAW and UROWID use DATA_LENGTH with no unit; for example, a
                            // DATA_LENGTH of 16 gives 16.
                            clusterColumn.setLengthPrecision(Integer.toString(length));
                        } else if (dataType.startsWith("TIMESTAMP")) {
                            // Timestamp types take their length/precision from DATA_SCALE, and
                            // only when it is nonzero.
                            if (scale != 0) {
                                clusterColumn.setLengthPrecision(Integer.toString(scale));
                            }
                        } else {
                            // All other types get a precision only when it is nonzero, while scale
                            // is always set. A row with precision 10 and scale 2 gives 10 and 2; a
                            // NULL precision reads as 0 and leaves the precision unset.
                            if (precision != 0) {
                                clusterColumn.setLengthPrecision(Integer.toString(precision));
                            }
                            clusterColumn.setScale(scale);
                        }
                    }
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHClusterOracle.setClusterColumns():", e);
        } finally {
            Closeables.close(rs);
        }
    }
    
    /**
     * Removes every parenthesised group, the first one on each recursive pass. INTERVAL DAY(2) TO
     * SECOND(6) becomes INTERVAL DAY TO SECOND(6) and then INTERVAL DAY TO SECOND. An opening
     * bracket with no closing one is kept and ends the recursion.
     */
    private String removeBrackets(String dataType) {
        int openIndex = dataType.indexOf('(');
        if (openIndex >= 0) {
            int closeIndex = dataType.indexOf(')', openIndex);
            if (closeIndex >= 0) {
                dataType = removeBrackets(dataType.substring(0, openIndex) + dataType.substring(closeIndex + 1));
            }
        }
        return dataType;
    }

    /**
     * Detailed index import for dba access. It reads every index on the cluster from the index
     * view, along with its tablespace, logging and storage values, and gives each index a segment
     * that is shared the same way as the cluster's.
     */
    private void setClusterIndexes(Connection sqlConnection, String clusterName, String clusterOwner, Statement statement, StorageDesignOracle storageDesign)
    throws SQLException {
        
        if (ind_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("OWNER").append(',');
            buffer.append("INDEX_NAME").append(',');
            buffer.append("TABLESPACE_NAME").append(',');
            buffer.append("INI_TRANS").append(',');
            buffer.append("MAX_TRANS").append(',');
            buffer.append("INITIAL_EXTENT").append(',');
            buffer.append("NEXT_EXTENT").append(',');
            buffer.append("MIN_EXTENTS").append(',');
            buffer.append("MAX_EXTENTS").append(',');
            buffer.append("PCT_INCREASE").append(',');
            buffer.append("FREELISTS").append(',');
            buffer.append("FREELIST_GROUPS").append(',');
            buffer.append("PCT_FREE").append(',');
            buffer.append("LOGGING").append(',');
            buffer.append("DEGREE").append(',');
            buffer.append("BUFFER_POOL").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(dbaUser ? "dba_indexes" : "all_indexes").append(' ');
            buffer.append("WHERE").append(' ');
            // The TABLE_TYPE literal is written into the text while owner and cluster name are
            // bound, so the prepared text is the same for every cluster.
            buffer.append("TABLE_TYPE").append('=').append('\'');
            buffer.append("CLUSTER").append('\'').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("TABLE_OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("TABLE_NAME").append('=').append('?').append(' ');
            buffer.append("ORDER BY").append(' ');
            buffer.append("INDEX_NAME");
            String sql = buffer.toString();
            ind_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            ind_statement.setString(1, clusterOwner);
            ind_statement.setString(2, clusterName);
            rs = ind_statement.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    ClusterOracle cluster = (ClusterOracle)storageDesign.getClusterSet().getByName(clusterName);
                    if (cluster != null) {
                        String owner = rs.getString("OWNER");
                        String name = rs.getString("INDEX_NAME");
                        String tsName = rs.getString("TABLESPACE_NAME");
                        int pct_free = rs.getInt("PCT_FREE");
                        int ini_trans = rs.getInt("INI_TRANS");
                        int max_trans = rs.getInt("MAX_TRANS");
                        long initial_extent = rs.getLong("INITIAL_EXTENT");
                        long next_extent = rs.getLong("NEXT_EXTENT");
                        // Extent counts start at Integer.MAX_VALUE and keep that value only if
                        // reading the column throws; maxExtents then reaches the segment as the
                        // text 2147483647. The error is logged and the index is still built.
                        int minExtents=Integer.MAX_VALUE,maxExtents=Integer.MAX_VALUE;
                        try {
                            minExtents = rs.getInt("MIN_EXTENTS");
                        } catch(Exception e) {
                            LOGGER.error("error in min_extent", e);
                        }
                        try {
                            maxExtents = rs.getInt("MAX_EXTENTS");
                        } catch(Exception e) {
                            LOGGER.error("error in max_extent", e);
                        }
                        int pct_increase = rs.getInt("PCT_INCREASE");
                        int freelists = rs.getInt("FREELISTS");
                        int freelist_groups = rs.getInt("FREELIST_GROUPS");
                        String bufferPool = rs.getString("BUFFER_POOL");
                        String logging = rs.getString("LOGGING");
                        String degree = rs.getString("DEGREE");
                        
                        ClusterIndexOracle clusterIndex = storageDesign.getClusterIndexSet().createClusterIndex();
                        clusterIndex.setCluster(cluster);
                        clusterIndex.setName(name);
                        if (!name.equals(name.toUpperCase())) {
                            clusterIndex.setNameHasQuotes(true);
                        }
                        // The index is stamped with its own OWNER and INDEX_NAME. Its tablespace
                        // is then found or created the same way setTableSpace does for clusters.
                        stampModelObject(clusterIndex, owner, name);
                        
                        if (tsName != null && !"".equalsIgnoreCase(tsName)) {
                            TableSpaceOracle tableSpace = (TableSpaceOracle)storageDesign.getTableSpaceSet().getByName(tsName);
                            if (tableSpace == null) {
                                tableSpace = storageDesign.getTableSpaceSet().createTableSpace();
                                tableSpace.setName(tsName);
                                stampModelObject(tableSpace, owner, tsName);
                            }
                            clusterIndex.setTableSpace(tableSpace);
                        }
                        UserOracle user = (UserOracle)storageDesign.getUserSet().getByName(owner);
                        clusterIndex.setUser(user);
                        
                        // logging
                        if ("YES".equalsIgnoreCase(logging)) {
                            // LOGGING of YES, ignoring case, gives YES; any other value, including
                            // null, gives NO.
                            clusterIndex.setLogging("YES");
                        } else {
                            clusterIndex.setLogging("NO");
                        }
                        // A DEFAULT degree on an index sets parallel on the owning cluster, not on
                        // the index; numeric degrees are not used here.
                        if ("DEFAULT".equalsIgnoreCase(degree.trim())) {
                            cluster.setParallel("YES");
                        }

                        // The segment is built from the included settings and deduplicated the
                        // same way as in setProperties, except that PCT_USED is not among the
                        // index's attributes.
                        SegmentOracle segment = storageDesign.getSegmentSet().createSegment();
                        if (segment.getDesign().getSettings().isIncludePctFreeInDDL()) {
                            segment.setPCTFree(pct_free);
                        }
                        if (segment.getDesign().getSettings().isIncludeInitransInDDL()) {
                            segment.setInitrans(ini_trans);
                            segment.setMaxTrans(max_trans);
                        }
                        if (segment.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
                            segment.setSCInitialExtent(initial_extent);
                        }
                        if (segment.getDesign().getSettings().isIncludeNextExtentInDDL()) {
                            segment.setSCNextExtent(next_extent);
                        }
                        if (segment.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
                            segment.setSCMinExtents(minExtents);
                        }
                        if (segment.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
                            segment.setSCMaxExtents(String.valueOf(maxExtents));
                        }
                        if (segment.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
                            segment.setSCPctIncrease(pct_increase);
                        }
                        if (segment.getDesign().getSettings().isIncludeFreeListsInDDL()) {
                            segment.setSCFreeLists(freelists);
                        }
                        if (segment.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
                            segment.setSCFreelistGroups(freelist_groups);
                        }
                        if (segment.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
                            segment.setSCBufferPool(bufferPool);
                        }
                        SegmentOracle tsegment = storageDesign.getSegmentSet().findEqual(segment);
                        if (tsegment != segment) {
                            segment.remove(true);
                        }
                        segment = tsegment;

                        clusterIndex.setSegment(segment);
                    }
                }
                rs.close();
            }
        } catch (SQLException se) {
            // A message starting with ORA-00942 is reported as a missing SELECT privilege on the
            // index view; other SQL errors are logged with their stack trace. Nothing is rethrown.
            if (se.getMessage().startsWith("ORA-00942")) {
                LOGGER.error("MOHClusterOracle.setClusterIndexes(): current connection user has no SELECT privilege on " + (dbaUser ? "dba_indexes" : "all_indexes"));
            } else {
                LOGGER.error("MOHClusterOracle.setClusterIndexes():", se);
            }
        } catch (Exception e) {
            LOGGER.error("MOHClusterOracle.setClusterIndexes():", e);
        } finally {
            Closeables.close(rs);
        }
    }
    
    /**
     * Name-only index import, used when dbaUser is false. It finds indexes with columns on the
     * cluster by joining all_ind_columns with all_clusters, and it sets only the name, cluster,
     * stamp and user, with no tablespace or segment.
     */
    private void setClusterIndexesBasic(Connection sqlConnection, String clusterName, String owner, Statement statement, StorageDesignOracle storageDesign) throws SQLException {
        // Shares the ind_statement field with setClusterIndexes; within a run, generate picks
        // between the two methods by dbaUser, so the field holds this query whenever this method
        // prepared it.
        if (ind_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            // DISTINCT is needed because all_ind_columns holds one row per indexed column, so an
            // index over two columns would otherwise appear twice.
            buffer.append("DISTINCT").append(' ');
            buffer.append("a.").append("INDEX_OWNER").append(',');
            buffer.append("a.").append("INDEX_NAME").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append("all_ind_columns").append(' ').append("a").append(',');
            buffer.append("all_clusters").append(' ').append("b").append(' ');
            buffer.append("WHERE").append(' ');
            buffer.append("a.").append("TABLE_OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("a.").append("TABLE_NAME").append('=').append('?').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("b.").append("OWNER").append('=').append("a.").append("TABLE_OWNER").append(' ');
            buffer.append("AND").append(' ');
            buffer.append("b.").append("CLUSTER_NAME").append('=').append("a.").append("TABLE_NAME").append(' ');
            buffer.append("ORDER BY").append(' ');
            buffer.append("INDEX_NAME");
            String sql = buffer.toString();
            ind_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            ind_statement.setString(1, owner);
            ind_statement.setString(2, clusterName);
            rs = ind_statement.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    ClusterOracle cluster = (ClusterOracle)storageDesign.getClusterSet().getByName(clusterName);
                    if (cluster != null) {
                        String index_owner = rs.getString("INDEX_OWNER");
                        String index_name = rs.getString("INDEX_NAME");
                        
                        ClusterIndexOracle clusterIndex = storageDesign.getClusterIndexSet().createClusterIndex();
                        clusterIndex.setCluster(cluster);
                        clusterIndex.setName(index_name);
                        if (!index_name.equals(index_name.toUpperCase())) {
                            clusterIndex.setNameHasQuotes(true);
                        }
                        // The index is stamped with the cluster owner passed in, while its user
                        // comes from INDEX_OWNER; the two differ when another schema owns the
                        // index.
                        stampModelObject(clusterIndex, owner, index_name);

                        UserOracle user = (UserOracle)storageDesign.getUserSet().getByName(index_owner);
                        clusterIndex.setUser(user);
                    }
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHClusterOracle.setClusterIndexesBasic():", e);
        } finally {
            Closeables.close(rs);
        }
    }
}
