/*
 * Fills in object-column details for every table already held in the storage design: which columns
 * forbid subtype substitution, the storage table and return type of nested-table columns, and the
 * scope and ROWID setting of REF columns. generate walks the table proxies and collects their
 * names into batches. For each batch it runs three dictionary queries in a fixed order, filtered
 * by table name. Each result row is matched back to the relational design by owner and table name,
 * then by column name. Rows that match nothing are skipped.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableSet;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

/**
 * Imports object column attributes (substitutability, nested table storage and REF scope)
 * for the tables already present in the storage design.
 */
public class MOHObjectColumnsOracle extends AbstractMOHandler{
    /** The registered type for this object, <code>OBJECT_COLUMN</code> */
    public final static String OBJECT_TYPE = "OBJECT_COLUMN";

    private static final Logger LOGGER = new Logger(MOHObjectColumnsOracle.class);

    /**
     * When true, all three queries read the DBA_ dictionary views instead of the ALL_ views; only
     * the two-argument constructor sets it.
     */
    protected boolean dbaUser = false;

    /**
     * Creates the handler
     */
    public MOHObjectColumnsOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHObjectColumnsOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    @Override
    public String getType() {
        return OBJECT_TYPE;
    }

	@Override
	public void generate(Connection sqlConnection,List selectedObjects,
			ImportLogger importLog) throws SQLException {
		TimeLog.log("Object Columns begin");
		List tableNameList = new ArrayList();
		Iterator it = getStorageDesign().getTableProxySet().iterator();
		TableProxyOracle t = null;
		// Counts the names added since the last flush, minus one while inside the loop, because
		// the check runs before the increment.
		int count = 0;
		while(it.hasNext()) {
			t = (TableProxyOracle)it.next();
			tableNameList.add(t.getName());
			// query in batches to stay below the IN list limit
			if(count == 990) {
			    // The check comes after the add, so when count reaches 990 the list already holds
			    // 991 names; resetting count to -1 lets the increment bring it back to 0. For 2000
			    // tables the batches are 991, 991 and 18 names.
			    initSubstitutable(sqlConnection, tableNameList);
				initCollectionSubstitutable(sqlConnection, tableNameList);
			    initScope(sqlConnection, tableNameList);
			    tableNameList.clear();
			    count = -1;
			}
			count++;
		}
		// After the loop, count equals the number of names not yet queried. An empty proxy set, or
		// a total that is an exact multiple of 991, triggers no further queries, so none of the
		// init methods receives an empty list here.
		if(count > 0) {
		    initSubstitutable(sqlConnection, tableNameList);
			initCollectionSubstitutable(sqlConnection, tableNameList);
		    initScope(sqlConnection, tableNameList);
		    tableNameList.clear();
		}
		TimeLog.log("Object Columns end");
	}

	/**
	 * Reads the nested-table dictionary view for the batch. For each matching column it turns off
	 * subtype substitution when the element is not substitutable, and records the nested table's
	 * storage table name and return type on the column's storage proxy.
	 */
	private void initCollectionSubstitutable(Connection sqlConnection, List tableNameList) throws SQLException {
        int tableNameCount = tableNameList.size();
        PreparedStatement statement = null;
        ResultSet rs = null;
        
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("OWNER").append(',');
            buffer.append("PARENT_TABLE_NAME").append(',');
            buffer.append("PARENT_TABLE_COLUMN").append(',');
            buffer.append("ELEMENT_SUBSTITUTABLE").append(',');
            buffer.append("TABLE_NAME").append(',');
            buffer.append("RETURN_TYPE").append(' ');
            buffer.append("FROM").append(' ').append((dbaUser ? "DBA_NESTED_TABLES":"ALL_NESTED_TABLES")).append(' ');
            buffer.append("WHERE").append(' ').append("PARENT_TABLE_NAME").append(' ').append("IN").append(' ');
            // One placeholder per name, for example three names give IN (?,?,?). The loop below
            // binds them from index 1 in list order.
            buffer.append('(').append('?');
            for (int i = 1; i < tableNameCount; i++) {
                buffer.append(',').append('?');
            }
            buffer.append(')');
            statement = sqlConnection.prepareStatement(buffer.toString());
            // 1. prepare statement parameters
            for (int i = 0; i < tableNameCount; i++) {
                statement.setString(i + 1, (String)tableNameList.get(i));
            }
            // 2. get list of nested table columns
            rs = statement.executeQuery();
            if (rs != null) {
                TableSet tableSet = (TableSet)getDesign().getRelationalDesign().getTableSet();
                while (rs.next()) {
                    String ownerName = rs.getString("OWNER");
                    String tableName = rs.getString("PARENT_TABLE_NAME");
                    String colName = rs.getString("PARENT_TABLE_COLUMN");
                    String substitutable = rs.getString("ELEMENT_SUBSTITUTABLE").trim();
                    String store_as_table = rs.getString("TABLE_NAME");
                    String return_type = rs.getString("RETURN_TYPE").trim();
                    // The filter is by parent table name only, so the owner is checked here. A row
                    // whose owner and table pair, or whose column, is absent from the relational
                    // design is dropped.
                    Table table = tableSet.getBySchemaAndName(ownerName, tableName);
                    if(table != null) {
                    	Column col = (Column)table.getElementByName(colName);
                    	if(col != null) {
                    		// Only "N" changes the column; any other value leaves its current
                    		// substitution setting untouched.
                    		if ("N".equalsIgnoreCase(substitutable)) {
                    		 	col.setAllowSubtypeSubstitution(false);
                    		}
                    		
                    		// The proxy is cast to the v9i column proxy type. Storage table and
                    		// return type are recorded only when the design holds a proxy for this
                    		// column's object ID.
                    		ColumnProxyOraclev9i colProxy = (ColumnProxyOraclev9i)getStorageDesign().getColumnProxySet().getProxy(col.getObjectID());
                    		if(colProxy != null) {
                    			colProxy.setNtStorageTable(store_as_table);
                    			colProxy.setNtReturn(return_type);

                    		}
                    	}
                    }
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHObjectColumnsOracle.initCollectionSubstitutable():", e);
        } finally {
        	Closeables.close(rs);
			Closeables.close(statement);
        }
    
	}

	
	
    /**
     * Marks columns listed in the object-column-attribute view with SUBSTITUTABLE "N" as not
     * allowing subtype substitution. All other rows are ignored.
     */
    private void initSubstitutable(Connection sqlConnection, List tableNameList) throws SQLException {
        int tableNameCount = tableNameList.size();
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("OWNER").append(',');
            buffer.append("TABLE_NAME").append(',');
            buffer.append("COLUMN_NAME").append(',');
            buffer.append("SUBSTITUTABLE").append(' ');
            buffer.append("FROM").append(' ').append((dbaUser ? "DBA_OBJ_COLATTRS":"ALL_OBJ_COLATTRS")).append(' ');
            buffer.append("WHERE").append(' ').append("TABLE_NAME").append(' ').append("IN").append(' ');
            buffer.append('(').append('?');
            for (int i = 1; i < tableNameCount; i++) {
                buffer.append(',').append('?');
            }
            buffer.append(')');
            statement = sqlConnection.prepareStatement(buffer.toString());
            // 1. prepare statement parameters
            for (int i = 0; i < tableNameCount; i++) {
                statement.setString(i + 1, (String)tableNameList.get(i));
            }
            // 2. get list of object column attributes
            rs = statement.executeQuery();
            if (rs != null) {
                TableSet tableSet = (TableSet)getDesign().getRelationalDesign().getTableSet();
                while (rs.next()) {
                    String ownerName = rs.getString(1);
                    String tableName = rs.getString(2);
                    String colName = rs.getString(3);
                    String substitutable = rs.getString(4).trim();
                    if ("N".equalsIgnoreCase(substitutable) ) {
                    	Table table = tableSet.getBySchemaAndName(ownerName, tableName);
                    	// A column named SYS_NC_ROWINFO$ in any letter case is never changed, even
                    	// when the table matches.
                    	if(table != null && !colName.equalsIgnoreCase("SYS_NC_ROWINFO$")) {
                    		Column col = (Column)table.getElementByName(colName);
                    		if(col != null)
                    			col.setAllowSubtypeSubstitution(false);
                    	}
                    }
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHObjectColumnsOracle.initSubstitutable():", e);
        } finally {
        	Closeables.close(rs);
			Closeables.close(statement);
        }
    

    }

    /**
     * Applies REF column settings from the refs view. It sets the column's scope to the design
     * table the REF is scoped to, and marks the column's storage proxy WITH ROWID when the view
     * reports YES.
     */
    private void initScope(Connection sqlConnection, List tableNameList) throws SQLException {
        int tableNameCount = tableNameList.size();
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ').append("OWNER").append(',');
            buffer.append("TABLE_NAME").append(',');
            buffer.append("COLUMN_NAME").append(',');
            buffer.append("WITH_ROWID").append(',');
            buffer.append("SCOPE_TABLE_OWNER").append(',');
            buffer.append("SCOPE_TABLE_NAME").append(' ');


            buffer.append("FROM").append(' ').append((dbaUser ? "dba_refs":"all_refs")).append(' ');
            buffer.append("WHERE").append(' ').append("TABLE_NAME").append(' ').append("IN").append(' ');
            buffer.append('(').append('?');
            for (int i = 1; i < tableNameCount; i++) {
                buffer.append(',').append('?');
            }
            buffer.append(')');
            statement = sqlConnection.prepareStatement(buffer.toString());
            // 1. prepare statement parameters
            for (int i = 0; i < tableNameCount; i++) {
                statement.setString(i + 1, (String)tableNameList.get(i));
            }
            // 2. get list of REF columns
            rs = statement.executeQuery();
            if (rs != null) {
                TableSet tableSet = (TableSet)getDesign().getRelationalDesign().getTableSet();
                StorageDesignOracle storage = (StorageDesignOracle)this.getStorageDesign();
                while (rs.next()) {
                    String ownerName = rs.getString(1);
                    String tableName = rs.getString(2);
                    String colName = rs.getString(3);
                    String rowid = rs.getString(4);
                    String scopeTableOwner = rs.getString(5);
                    String scopeTableName = rs.getString(6);
                    Table scopeTable;
                    // The scope table counts only when the row names one and the design holds it
                    // under the same owner and name.
                    if(scopeTableName == null)
                        scopeTable = null;
                    else
                    	scopeTable = tableSet.getBySchemaAndName(scopeTableOwner, scopeTableName);

                    // A row acts only if one of the two settings applies. For example, a REF
                    // scoped to a table missing from the design, with WITH_ROWID other than "YES",
                    // is ignored.
                    if(scopeTable != null || rowid.equals("YES")) {
                        Table table = tableSet.getBySchemaAndName(ownerName, tableName);
                        if(table != null) {
                            Column col = (Column)table.getElementByName(colName);
                            if(col != null) {
                                if(scopeTable != null)
                                    col.setScopeId(scopeTable.getObjectID());
                                if(rowid.equals("YES")){
                                    ColumnProxyOracle colProxy = (ColumnProxyOracle)storage.getColumnProxySet().getProxy(col.getObjectID());
                                    if(colProxy != null)
                                        colProxy.setWithRowId("YES");
                                }
                            }
                        }
                    }
                }
                rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHObjectColumnsOracle.initScope():", e);
        } finally {
        	Closeables.close(rs);
			Closeables.close(statement);
        }
    

    }

}
