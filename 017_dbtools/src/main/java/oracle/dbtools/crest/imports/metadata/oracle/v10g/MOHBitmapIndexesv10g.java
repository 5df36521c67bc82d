/*
 * Imports the join-column details of Oracle bitmap join indexes already in the storage design,
 * reading them from the dictionary view of join index columns. generate walks every bitmap join
 * index in the storage design and calls initJoinColumns with the name of the index's user. That
 * method records each inner/outer column pair, links matching relational columns by object ID, and
 * marks an outer table as a dimension key when its joined columns equal its primary key or a
 * unique constraint. jcol_statement is shared across those calls, so generate clears it first and
 * closes it last. postGenerateProcessing then removes the relational indexes behind proxies tied
 * to a bitmap join index.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v10g;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHBitmapIndexesv10g extends AbstractMOHandler {

    public static final String OBJECT_TYPE = "BITMAP JOIN";
    
    private static final Logger LOGGER = new Logger(MOHBitmapIndexesv10g.class);

    /**
     * Picks the dba_ view over the all_ view in the join-column query; the single-argument
     * constructor leaves it false.
     */
    protected boolean dbaUser = false;

    public MOHBitmapIndexesv10g(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHBitmapIndexesv10g(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    @Override
    public String getType() {
        return OBJECT_TYPE;
    }
    
    PreparedStatement col_statement = null;
    PreparedStatement jcol_statement = null;;

    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
        // Cleared so initJoinColumns prepares the query on this connection rather than reusing a
        // statement from an earlier run; the finally block closes it even if a call throws.
        jcol_statement = null;
        try {
            StorageDesignOracle sd = (StorageDesignOracle)this.getStorageDesign();
            Iterator it = sd.getBitmapJoinIndexSet().iterator();
            while (it.hasNext()) {
                BitmapJoinIndexOracle bmjInd = (BitmapJoinIndexOracle) it.next();
                // The user's name fills INDEX_OWNER in the query.
                this.initJoinColumns(sqlConnection, bmjInd, bmjInd.getUser().getName(), importLog);
            }
        }finally {
            if (jcol_statement != null) {
                jcol_statement.close();
            }
        }
    }
    
    /**
     * Binds owner and index name into the shared statement, so every call must use the connection
     * that first prepared it. Errors while reading rows are logged, not thrown, and keep whatever
     * holders and links were already added; only a failure to prepare the statement propagates.
     */
    public void initJoinColumns(Connection sqlConnection, BitmapJoinIndexOracle bitmapIndex, String owner, ImportLogger importLog) throws SQLException {
        // The join column query is prepared once and reused for every bitmap join index
        if (this.jcol_statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("INNER_TABLE_OWNER").append(',');
            buffer.append("INNER_TABLE_NAME").append(',');
            buffer.append("INNER_TABLE_COLUMN").append(',');
            buffer.append("OUTER_TABLE_OWNER").append(',');
            buffer.append("OUTER_TABLE_NAME").append(',');
            buffer.append("OUTER_TABLE_COLUMN").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(this.dbaUser ? "dba_join_ind_columns" : "all_join_ind_columns").append(' ');
            buffer.append("WHERE").append(' ');
            buffer.append("INDEX_OWNER").append('=').append('?').append(' ');
            buffer.append("AND").append(' ');
            buffer.append("INDEX_NAME").append('=').append('?');
            String sql = buffer.toString();
            this.jcol_statement = sqlConnection.prepareStatement(sql);
        }
        ResultSet rs = null;
        try {
            this.jcol_statement.setString(1, owner);
            this.jcol_statement.setString(2, bitmapIndex.getName());
            rs = this.jcol_statement.executeQuery();
            // Groups outer column names by outer Table, so a table joined on several columns is
            // checked against its keys once, with the full list.
            Map map = new HashMap();
            if (rs != null) {
                while (rs.next()) {
                    String innerTableOwner = rs.getString("INNER_TABLE_OWNER");
                    String innerTable = rs.getString("INNER_TABLE_NAME");
                    String innerColumn = rs.getString("INNER_TABLE_COLUMN");
                    BitmapJoinIndexOracle.ColumnHolder ch = new BitmapJoinIndexOracle.ColumnHolder(innerTableOwner, innerTable, innerColumn);
                    String outerTableOwner = rs.getString("OUTER_TABLE_OWNER");
                    String outerTable = rs.getString("OUTER_TABLE_NAME");
                    String outerColumn = rs.getString("OUTER_TABLE_COLUMN");
                    ch.setOuterColumn(outerTableOwner, outerTable, outerColumn);
                    
                    // The holder is added for every row, even when the tables or columns are not
                    // in the relational design; only the ID links below need the model objects.
                    bitmapIndex.getJoinColumnHolders().add(ch);
                    Table iTable = getRelationalDesign().getTableSet().getBySchemaAndName(innerTableOwner, innerTable);
                    Table oTable = getRelationalDesign().getTableSet().getBySchemaAndName(outerTableOwner, outerTable);
                    if (iTable != null && oTable != null) {
                        Column iColumn = (Column)iTable.getElementByName(innerColumn);
                        Column oColumn = (Column)oTable.getElementByName(outerColumn);
                        if (iColumn != null && oColumn != null) {
                            // Join columns are recorded in pairs: outer column ID first, then
                            // inner column ID.
                            bitmapIndex.setJoinColumns(oColumn.getObjectID());
                            bitmapIndex.setJoinColumns(iColumn.getObjectID());
                            List list = (List)map.get(oTable);
                            if (list == null) {
                                list = new ArrayList();
                                map.put(oTable, list);
                            }
                            list.add(oColumn.getName());
                        }
                    }
                }
            }
            // Outer tables whose joined columns form a PK or unique key become dimension keys
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                // Example: outer table DEPT joined on DEPTNO alone gives the list [DEPTNO]; if
                // DEPT's primary key has exactly that column, the table ID and then the PK's ID
                // are added as dimension keys.
                Index index = getUniqueIndexForColumnNames((Table)entry.getKey(), (List)entry.getValue());
                if (index != null) {
                    bitmapIndex.setDimensionKeys(((Table)entry.getKey()).getObjectID());
                    bitmapIndex.setDimensionKeys(index.getObjectID());
                }
            }
        } catch (Exception e) {
            LOGGER.error("MOHBitmapIndexesv10g.initJoinColumns():", e); //$NON-NLS-1$
        } finally {
            Closeables.close(rs);
        }
    }

    /**
     * Matches names ignoring case and order. The index must have as many columns as there are
     * names, and each name a column matches is struck from a copy; the index fits only if the copy
     * ends empty. Example: columns ID, CODE against names code, id give sizes 2 and 2, both names
     * are struck, so true; against id alone the sizes differ, so false at once.
     */
    private boolean isIndexForColumnNames(Index index, List names) {
        List copy = new ArrayList();
        copy.addAll(names);
        Column[] columns = (Column[]) index.getElements();
        if (columns.length != names.size()) {
            return false;
        } else {
            for (int i = 0; i < columns.length; i++) {
                for (int j = 0; j < names.size(); j++) {
                    if (columns[i].getName().equalsIgnoreCase((String)names.get(j))) {
                        copy.remove(names.get(j));
                    }
                }
            }
            if (copy.size() == 0) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Tries the primary key first, then only keys whose index state is Unique Constraint, and
     * returns the first match; null means the outer table does not become a dimension key.
     */
    private Index getUniqueIndexForColumnNames(Table table, List names) {
        Index ind = (Index)table.getPK();
        if (ind != null && isIndexForColumnNames(ind, names)) {
            return ind;
        }
        Index[] inds = (Index[])table.getKeys();
        for (int i = 0; i < inds.length; i++) {
            if (inds[i].getIndexState().equalsIgnoreCase("Unique Constraint")) {
                if (isIndexForColumnNames(inds[i], names)) {
                    return inds[i];
                }
            }
        }
        return null;
    }

    /**
     * Walks an array copy of the proxy set, not the set itself. For each proxy bound to a bitmap
     * join index it removes the underlying relational Index and skips proxies with no object;
     * without a storage design it does nothing.
     */
    public void postGenerateProcessing(Connection sqlConnection) {
        StorageDesignOracle sd = (StorageDesignOracle)this.getStorageDesign();
        if (sd != null) {
            Object[] ips = sd.getIndexProxySet().toArray();
            for (Object obj : ips) {
                IndexProxyOracle ip = (IndexProxyOracle)obj;
                if (ip.getBitmapJoinIndex() != null) {
                    Index ind = (Index)ip.getObject();
                    if (ind != null) {
                        ind.remove();
                    }
                }
            }
        }
    }
}
