/*
 * Reads Oracle application context definitions from the data dictionary and turns them into
 * context objects in the Oracle storage design. extract runs one query against dba_context or
 * all_context and returns one CONTEXT DBObject per namespace. generate takes the selected objects
 * and looks each CONTEXT namespace up again with a single prepared statement that it reuses. Each
 * result row becomes a ContextOraclev9i carrying the namespace, the package and the initialisation
 * or global-access mode. Both methods log SQL errors instead of throwing them, so a failing query
 * gives a partial or empty result rather than an exception.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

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
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ContextOraclev9i;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

/**
 * Gather all context objects.
 * NAMESPACE: the name of the context namespace.
 * SCHEMA: the schema name.
 * PACKAGE: the package name.
 * TYPE: the type of context.
 */
public class MOHContextOraclev9i extends AbstractMOHandler {
	public static final String OBJECT_TYPE = "CONTEXT";
	
	/** Logger */
	private static final Logger LOGGER = new Logger(MOHContextOraclev9i.class);
	
	/**
	 * Selects the dba_ views when true and the all_ views otherwise. In generate it also decides
	 * whether the real TYPE column is read, so the type-based settings are applied only for DBA
	 * users.
	 */
	protected boolean dbaUser;
	
    /**
     * MOHContextOraclev9i
     * 
     * @param dbmeHandler
     * @param dbaUser
     */
    public MOHContextOraclev9i(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}
	
    /**
     * Get suported obj type
     */
	public String getType() {
		return OBJECT_TYPE;
	}
    
	/**
     * Extract objects of getType() type within current session
     * and add them to return List
     */
	public List extract(Connection sqlConnection, List schemas) throws SQLException {
		// Builds the namespace query, runs it once and wraps each row as a DBObject, so the
		// returned list keeps the query's namespace order.
		List list = new ArrayList();
		Statement statement = sqlConnection.createStatement();
		ResultSet rs = null;
		try {
		    // SELECT NAMESPACE FROM DBA_CONTEXT|ALL_CONTEXT [WHERE <filter on NAMESPACE>] ORDER BY NAMESPACE
		    
		    String filterCondition = getFilterConditionOracle("NAMESPACE");
		    
		    // With dbaUser false and no filter this yields "SELECT NAMESPACE FROM all_context
		    // ORDER BY NAMESPACE". A null filter condition leaves out the WHERE clause entirely.
		    StringBuffer buffer = new StringBuffer();
		    buffer.append("SELECT").append(' ');
		    buffer.append("NAMESPACE").append(' ');
		    buffer.append("FROM").append(' ');
		    buffer.append(dbaUser ? "dba_context" : "all_context").append(' ');
		    if (filterCondition != null) {
		    	buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
		    }
		    buffer.append("ORDER BY").append(' ');
		    buffer.append("NAMESPACE");
		    // running it
		    rs = statement.executeQuery(buffer.toString());
		    if(rs != null) {
		        // loop through all contexts and add them to list
		        while(rs.next()) {
		            // the namespace will be used as name of CBD object as well
		            String userName = rs.getString("NAMESPACE");
		            // create DBObject
		            DBObject dboUser = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), userName, OBJECT_TYPE);
		            // and add it to the list
		            list.add(dboUser);
		        }
		        rs.close();
		    }
		} catch (SQLException se) {
			// ORA-00942 (table or view does not exist) is reported as a missing SELECT privilege
			// on the chosen view. Any other error is logged with its stack trace, and the list
			// built so far is still returned.
			if (se.getMessage().startsWith("ORA-00942")) {
				LOGGER.error("MOHContextOraclev9i.extract(): current connection user has no SELECT privilege on " + (dbaUser ? "dba_context" : "all_context"));
			} else {
				LOGGER.error("MOHContextOraclev9i.extract():", se);
			}
		} catch (Exception e) {
			LOGGER.error("MOHContextOraclev9i.extract():", e);
		} finally {
		    Closeables.close(new AutoCloseable[] {rs, statement});
		}
		return list;
	}
    
	/**
     * Iterate through collection of DBObject objects and generate
     * elements of OracleStorageDesign for each of them
     */
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
	    // Only objects whose type matches CONTEXT (ignoring case) are processed; others are
	    // skipped without being counted. Errors are caught per object, so one failing namespace
	    // does not stop the others.
	    PreparedStatement statement = null;
		try {
		    for (int i = 0; i < selectedObjects.size(); i++) {
				DBObject dbo = (DBObject) selectedObjects.get(i);
				if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
				    ResultSet rs = null;
					try {
					    // The statement is prepared on the first CONTEXT object and reused for
					    // every later one with a new bound namespace. It is closed only in the
					    // outer finally.
					    if (statement == null) {
					        // SELECT NAMESPACE, SCHEMA, PACKAGE, TYPE|NULL AS TYPE FROM DBA_CONTEXT|ALL_CONTEXT WHERE NAMESPACE = ?
						    StringBuffer buffer = new StringBuffer();
						    buffer.append("SELECT").append(' ');
						    buffer.append("NAMESPACE").append(',');
						    buffer.append("SCHEMA").append(',');
						    buffer.append("PACKAGE").append(',');
						    // Non-DBA users select "NULL AS TYPE" so that the TYPE column name
						    // exists in both query forms. The type read below is then always null,
						    // and no mode is set.
						    buffer.append(dbaUser ? "TYPE" : "NULL").append(' ').append("AS").append(' ').append("TYPE").append(' ');
						    buffer.append("FROM").append(' ');
						    buffer.append(dbaUser ? "dba_context" : "all_context").append(' ');
						    buffer.append("WHERE").append(' ');
						    buffer.append("NAMESPACE").append('=').append('?');
						    
						    // prepared statement
						    statement = sqlConnection.prepareStatement(buffer.toString());
					    }
					    statement.setString(1, dbo.getName());					    
					    rs = statement.executeQuery();
					    if (rs != null) {
					        StorageDesignOracle storage = (StorageDesignOracle) getStorageDesign();
					        while(rs.next()) {
					            String namespace = rs.getString("NAMESPACE");
					            String _schema = rs.getString("SCHEMA");
					            String _package = rs.getString("PACKAGE");
					            String type = rs.getString("TYPE");
							    
							    ContextOraclev9i context = (ContextOraclev9i) storage.getContextSet().createContext();
							    
							    context.setName(namespace);
							    context.setNamespace(namespace);
							    // A namespace that is not all upper case, such as "MyCtx", is
							    // marked as needing quotes; "MYCTX" is not.
							    if (!namespace.equals(namespace.toUpperCase())) {
							    	context.setNameHasQuotes(true);
							    }
							    // Schema and package are joined with a dot, so HR and CTX_PKG
							    // become "HR.CTX_PKG".
							    context.setPackage(_schema + "." + _package);
							    if (type != null) {
							    	// The trimmed type is compared ignoring case. Any value other
							    	// than the three listed leaves the context's defaults
							    	// unchanged.
							    	if ("ACCESSED GLOBALLY".equalsIgnoreCase(type.trim())) {
							    		context.setAccessedGlobally("YES");
							    	} else if ("INITIALIZED GLOBALLY".equalsIgnoreCase(type.trim())) {
							    		context.setInitialized("GLOBALLY");
							    	} else if ("INITIALIZED EXTERNALLY".equalsIgnoreCase(type.trim())) {
							    		context.setInitialized("EXTERNALLY");
							    	}
							    }
					            
							    stampModelObject(context, dbo);
					        }
					        rs.close();
					    }
					    // Reached only if the query and row handling did not throw, so an object
					    // is counted and marked handled once, even when no rows matched.
					    if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
					    	importLog.incrementImportedStatements();
							addToHandledObjects(dbo);
					    }
					} catch (SQLException se) {
						if (se.getMessage().startsWith("ORA-00942")) {
							LOGGER.error("MOHContextOraclev9i.generate(): current connection user has no SELECT privilege on " + (dbaUser ? "dba_context" : "all_context"));
						} else {
							LOGGER.error("MOHContextOraclev9i.generate():", se);
						}
					} catch (Exception e) {
						LOGGER.error("MOHContextOraclev9i.generate():", e);
					} finally {
					    // Only the result set is closed per object; the shared statement stays
					    // open for the next namespace.
					    Closeables.close(rs);
					}
				}
			}
		} finally {
			Closeables.close(statement);
		}
	}
}
