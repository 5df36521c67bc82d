/*
 * Builds relational tables and their Oracle storage proxies for selected EXTERNAL TABLE objects.
 * extract contributes no objects here, so generate works only on objects supplied by the caller.
 * For each object, a reused prepared statement outer-joins the external-table view to the
 * external-locations view. The first row creates or reuses the table and proxy and sets
 * organization, default directory, reject limit, driver and access parameters; every row then adds
 * a location. For the ORACLE_HIVE driver, recognised table-name, data-mode and column-map lines
 * are applied to table and column properties and removed from the stored spec. A second lazily
 * prepared statement, held in a field, reads the parallel degree; both statements are closed when
 * generate ends, and a Hive UDP library is created once if any Hive table was seen.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.MOHTable;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

/**
 * Collect all External table objects in the selected schema(s)
 */
public class MOHExternalTableOraclev9i extends AbstractMOHandler
{
	public static final String OBJECT_TYPE = "EXTERNAL TABLE";
	
	/** Logger */
	private static final Logger LOGGER = new Logger(MOHExternalTableOraclev9i.class);
	
	/**
	 * Chooses the dba_ or the all_ variant for the external-table, external-location and
	 * all-tables views used by the queries.
	 */
	protected boolean dbaUser;

	/**
     * MOHExternalTableOraclev9i
     * 
     * @param dbmeHandler
     * @param dbaUser
     */
	public MOHExternalTableOraclev9i(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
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
     * Always returns an empty List
     */
	public List extract(final Connection sqlConnection, final List schemas) throws SQLException {
	    return Collections.EMPTY_LIST;
	}

	/**
	 * Reset at the start of each generate call and set when any processed table uses the Hive
	 * driver. It is read only after the loop, so the library is created at most once per call.
	 */
	boolean shouldCreateHiveUDPLibrary = false;
	/**
	 * Shared between generate and initParallel: initParallel prepares it on first use and stores
	 * it here. generate closes it and sets it back to null when it finishes.
	 */
	PreparedStatement parallelStmt = null;
	
	/**
     * Queries the external table details of each selected External table object
     * and creates the related relational table and storage proxy.
     */
	public void generate(final Connection sqlConnection, final List selectedObjects, final ImportLogger importLog) throws SQLException {
	    
	    // If the storage design is not Oracle, nothing is processed, counted or marked handled.
	    StorageDesign stoDes = getStorageDesign();
	    if (!(stoDes instanceof StorageDesignOracle)) {
	    	LOGGER.error("Unable to find Storage Design!");
	    	return;
	    }
	    // should the Hive UDP library be created?
	    shouldCreateHiveUDPLibrary = false;
	    // Prepared once on the first external table and rebound for each later one; it is closed
	    // in the outer finally together with parallelStmt.
	    PreparedStatement statement = null;
	    try {
	  	    // iterate through all selected objects of External table type
		    // and excute related SQL statements
		    for (int i = 0; i < selectedObjects.size(); ++i) {
		        final DBObject dbo = (DBObject)selectedObjects.get(i);
		        String ownerName = dbo.getSchema();
		        ResultSet rs = null;
		        try {
			        // Objects of other types are skipped and not counted as imported.
			        if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
			        	try {
			    			// The "(+)" marks the locations side as an Oracle outer join, so a
			    			// table with no location rows still yields one row whose LOCATION and
			    			// directory_name are null.
			    			if (statement == null) {
			    				StringBuffer buffer = new StringBuffer();
					            // SELECT b.LOCATION, b.directory_name, DEFAULT_DIRECTORY_NAME, REJECT_LIMIT, PROPERTY, TYPE_NAME, ACCESS_PARAMETERS
					            // FROM [DBA|ALL]_EXTERNAL_TABLES a, [DBA|ALL]_EXTERNAL_LOCATIONS b (outer joined on owner and table name)
					            buffer.append("SELECT").append(' ');
					            buffer.append("b.").append("LOCATION").append(',');
					            buffer.append("b.").append("directory_name").append(',');
					            buffer.append("DEFAULT_DIRECTORY_NAME").append(',');
					            buffer.append("REJECT_LIMIT").append(',');
					            buffer.append("PROPERTY").append(',');
					            buffer.append("TYPE_NAME").append(',');
					            buffer.append("ACCESS_PARAMETERS").append(' ');
					            buffer.append("FROM").append(' ');
					            buffer.append(dbaUser ? "dba_external_tables" : "all_external_tables").append(' ').append("a").append(',');
					            buffer.append(dbaUser ? "dba_external_locations" : "all_external_locations").append(' ').append("b").append(' ');
					            buffer.append("WHERE").append(' ');
					            buffer.append("a.").append("OWNER").append('=').append('?').append(' ');
					            buffer.append("AND").append(' ');
					            buffer.append("a.").append("TABLE_NAME").append('=').append('?').append(' ');
					            buffer.append("AND").append(' ');
					            buffer.append("a.").append("OWNER").append('=').append("b.").append("OWNER").append("(+) ");
					            buffer.append("AND").append(' ');
					            buffer.append("a.").append("TABLE_NAME").append('=').append("b.").append("TABLE_NAME").append("(+)");
					            
					            // prepared statement
					            statement = sqlConnection.prepareStatement(buffer.toString());
			    			}
			    			// The owner comes from the object's schema and the table name from its
			    			// name.
			    			statement.setString(1, ownerName);
			                statement.setString(2, dbo.getName());
            
			                // Execute query
			                rs = statement.executeQuery();
			            } catch (Exception e) {
					    	LOGGER.error("MOHExternalTableOraclev9i.extract():", e);
					    }
				        // Reset for each object, so only the first row of an object sets up the
				        // table and proxy; later rows only add locations.
				        Table table = null;
			            TableProxyOracle externalTable  = null;
			            if(rs != null) {
				            while(rs.next()){
				                StorageDesignOracle storageDesign = (StorageDesignOracle)stoDes;
				                String name = dbo.getName();
			                    String location = rs.getString("LOCATION");
			                    String dirName = rs.getString("directory_name");
			                    String defDirName = rs.getString("DEFAULT_DIRECTORY_NAME");
			                    String rejectLimit = rs.getString("REJECT_LIMIT");
			                    String projColumn = rs.getString("PROPERTY");
			                    String driverType = rs.getString("TYPE_NAME");
			                    String accessParams = rs.getString("ACCESS_PARAMETERS");
			                    
			                    // create External table and initialize it's data
			                    // with first read
		                        if(externalTable == null) {
		                        	// A null spec becomes an empty string so that the trim and the
		                        	// Hive processing below never see null.
		                        	if (accessParams == null) {
		                        		accessParams = "";
		                        	} else {
		                        		accessParams = accessParams.trim();
		                        	}
		                        	// An object that already carries a table and proxy is
		                        	// completed in place instead of getting a second table.
		                        	if (dbo.getTable() != null) {
		                        		// relational table exists
		                        		table = (Table) dbo.getTable();
		                        		externalTable = (TableProxyOracle) dbo.getTableProxy();
		                        	} else {
		                        	   table = getRelationalDesign().createTable();
		                        	   
				                   table.setSchema(dbo.getSchema());
				                   // A lower-case or mixed-case schema marks the schema object as
				                   // quoted, when the table has one.
				                   if (!dbo.getSchema().equals(dbo.getSchema().toUpperCase())) {
				                	   if (table.getSchemaObject() != null) {
				                		   table.getSchemaObject().setNameHasQuotes(true);
				                	   }
				                   }
				                   table.setName(dbo.getName());
				                   if (!dbo.getName().equals(dbo.getName().toUpperCase())) {
				                       table.setNameHasQuotes(true);
				                   }
		                           dbo.setTable(table);
		                           
		                           stampModelObject(table,dbo);
		                           
 				                   // The proxy is looked up in the proxy set by the new table's
 				                   // object ID, then named after the table.
 				                   externalTable =
			 	                        (TableProxyOracle) storageDesign
			 	                                .getTableProxySet().getProxy(table.getObjectID());
			 	                    externalTable.setName(name); // table name
			 	                    if (!name.equals(name.toUpperCase())) {
			 	                       externalTable.setNameHasQuotes(true);
			 	                    }
			 	                    dbo.setTableProxy(externalTable);
		                        	}
		                        	table.setTypeID("6");
		                            if(externalTable != null) {
		                            	externalTable.setName(name); // table name
		        	                    if (!name.equals(name.toUpperCase())) {
		        	                       externalTable.setNameHasQuotes(true);
		        	                    }
			                            externalTable.setProjectColumn(projColumn);
			                            
			                            externalTable.setOrganization("EXTERNAL");
			                            // The directory is looked up by name in the design. If
			                            // none is found, the proxy keeps the raw name as text so
			                            // the reference is not lost.
			                            if (defDirName != null && !defDirName.isEmpty()) {
			                            	// resolve the default directory by name
			                            	DirectoryOracle directory = (DirectoryOracle) storageDesign.getDirectorySet().getByName(defDirName);
			                            	externalTable.setDefaultDir(directory);
			                            	if (directory == null) {
			                            		externalTable.setDefaultDirName(defDirName);
			                            	}
			                            }
			                            externalTable.setRejectLimit(rejectLimit);
			                            
		                                externalTable.setAccessDriverType(driverType);
		                                
		                                // clear hive access parameters
		                                accessParams = processAndClearHiveAccessParams(externalTable, accessParams, driverType);
		                                // The comparison ignores case, so the driver name
		                                // ORACLE_HIVE in any casing sets the flag.
		                                if ("ORAcLE_HIVE".equalsIgnoreCase(driverType)) {
		                                	shouldCreateHiveUDPLibrary = true;
		                                }
		                                
	                                    // Drivers whose upper-cased name starts with "ORACLE_",
	                                    // such as ORACLE_LOADER, store the spec as an opaque
	                                    // format spec. Any other driver, including a null one,
	                                    // stores it as a CLOB subquery.
	                                    if (driverType != null && driverType.toUpperCase().startsWith("ORACLE_")) {
	                                        externalTable.setAccessParametersType("Opaque Format Spec");
	                                        externalTable.setOpaqueFormatSpec(accessParams);
	                                    } else {
	                                        externalTable.setAccessParametersType("CLOB Subquery");
	                                        externalTable.setClobSubquery(accessParams);
	                                    }
	                                    // PARALLEL
			                            initParallel(sqlConnection, externalTable, ownerName, parallelStmt);
			                            
			                            // stamp ExternalTable model object
			                            stampModelObject(externalTable, dbo);
		                            }
		                        }
	                            // Runs for every row; the outer join gives a table without
	                            // locations one row with a null directory and location.
	                            externalTable.addLocation(dirName, location);
				            }
				            rs.close();
			            }
			            // Counted even when the query failed and no result set was produced.
			            importLog.incrementImportedStatements();  
			            addToHandledObjects(dbo);
			        }
		        } finally {
		        	Closeables.close(rs);
		        }
	        }
		    
		    // need to create UDP Hive library?
		    if (shouldCreateHiveUDPLibrary) {
		    	// Runs after every object is processed, so several Hive tables still cause one
		    	// library creation. Any exception from it is ignored.
		    	try {
		    		if (getDesign() != null)
		    			MOHTable.createHiveUDPLibrary(getDesign());
		    	} catch (Exception e) {
		    	}
		    }
	    } finally {
		    // Setting the field back to null makes the next generate call prepare a new statement
		    // instead of reusing a closed one.
		    Closeables.close(new AutoCloseable[] {parallelStmt, statement});
		    parallelStmt = null;
	    }
	}

	// process the access parameter for the hive driver type and clear spec if params recognized
	public static String processAndClearHiveAccessParams(TableProxyOracle tp, String spec, String driverType) {
		// Only a non-blank spec with the Hive driver is rewritten: its lines are split, recognised
		// lines are applied and dropped, and the rest are joined back together. The kept line
		// breaks preserve the original separation. Any other input is returned unchanged.
		String tspec = spec == null ? "" : spec.trim();
		if ("ORAcLE_HIVE".equalsIgnoreCase(driverType) && spec != null && !"".equals(tspec)) {
			List list = getParametersList(tspec);
			list = processAndClearRecognized(tp, list);
			spec = "";
			Iterator it = list.iterator();
			while (it.hasNext()) {
				String param = (String) it.next();
				spec += param;
			}
			// ensure that hive properties set
			resetHiveProperties(tp);
		}
		return spec;
	}

	/**
	 * Fills in only properties that are still empty. Because it runs after the recognised
	 * parameters, a name or schema taken from the spec is kept. Defaults are the lower-cased table
	 * name, schema "default" and each element's lower-cased name.
	 */
	private static void resetHiveProperties(TableProxyOracle tp) {
		Table table = (Table) tp.getObject();
		String hname = table.getProperty(MOHTable.HIVE_NAME);
		if (hname == null || "".equals(hname)) {
			table.setProperty(MOHTable.HIVE_NAME, table.getName().toLowerCase());
		}
		String hschema = table.getProperty(MOHTable.HIVE_SCHEMA);
		if (hschema == null || "".equals(hschema)) {
			table.setProperty(MOHTable.HIVE_SCHEMA, "default");
		}
		Iterator it = table.getElementsCollection().iterator();
		while (it.hasNext()) {
			ContainedObject co = (ContainedObject) it.next();
			hname = co.getProperty(MOHTable.HIVE_NAME);
			if (hname == null || "".equals(hname)) {
				co.setProperty(MOHTable.HIVE_NAME, co.getName().toLowerCase());
			}
		}
	}

	// specs are generally split on new lines unless there is a continuation (\) on the line
	private static List getParametersList(String spec) {
		// Example: "a\\\nb\nc" splits into "a\\", "b" and "c". The first ends with a backslash, so
		// it is joined to the next, giving the two entries "a\\\nb\n" and "c". Every part except
		// the last keeps its newline.
		List list = new ArrayList();
		String current = "";
		String[] parts = spec.split("\n"); // new line split
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (i != parts.length-1) {
				current += part + "\n";
			} else {
				current += part;
			}
			// A trailing backslash, with or without a following carriage return, marks a
			// continuation, so the line is kept and joined to the next part.
			if (!part.endsWith("\\") && !part.endsWith("\\\r")) {
				list.add(current);
				current = "";
			}
		}
		return list;
	}

	/**
	 * Keeps the parameters that no handler recognised, in their original order; recognised ones
	 * have already changed the proxy or table when they are dropped.
	 */
	private static List processAndClearRecognized(TableProxyOracle tp, List params) {
		List list = new ArrayList();
		Iterator it = params.iterator();
		while (it.hasNext()) {
			String item = (String) it.next();
			if (!processedHiveParam(tp, item)) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Handlers are tried in a fixed order (table name, data mode, column map), and the first one
	 * that accepts the line consumes it.
	 */
	private static boolean processedHiveParam(TableProxyOracle tp, String param) {
		if (processedHiveTableNameParam(tp, param)) {
			return true;
		}
		if (processedHiveDataModeParam(tp, param)) {
			return true;
		}
		if (processedHiveColMapParam(tp, param)) {
			return true;
		}
		return false;
	}

	private static boolean processedHiveTableNameParam(TableProxyOracle tp, String param) {
		// Example: "com.oracle.bigdata.tablename: sales.orders" sets the Hive schema to "sales"
		// and the Hive name to "orders". The first ':' is used as the separator, or '=' when there
		// is no ':'. A value without a dot, or with the dot first, only sets the name.
		if (param.startsWith("com.oracle.bigdata.tablename")) {
			int ind = param.indexOf(':');
			if (ind == -1) {
				ind = param.indexOf('=');
			}
			if (ind > -1) {
				Table table = (Table) tp.getObject();
				String p = param.substring(ind+1).trim();
				p = p.replace("\n", "");
				p = p.replace("\r", "");
				ind = p.indexOf('.');
				String name = p;
				if (ind > 0) {
					name = p.substring(ind+1);
					String schema = p.substring(0, ind);
					table.setProperty(MOHTable.HIVE_SCHEMA, schema);
				}
				table.setProperty(MOHTable.HIVE_NAME, name);
				return true;
			}
		}
		return false;
	}

	/*
	 * "com.oracle.bigdata.colMap":{"col":"ID","field":"head:ID"}
	 * "com.oracle.bigdata.colMap":[{"col":"ID","field":"ID"}, {"col":"NAME", "field":"NAME"}, {"col":"LOC", "field":"LOC"}]
	 * seems there is a comma between elements for multiple (last), then spaces
	 * 
	 * "com.oracle.bigdata.colMap": {"col":"ID", "field":"id"}
	 * "com.oracle.bigdata.colMap": [{"col":"ID", "field":"id"}, {"col":"NAME", "field":"firstname,lastname"}, {"col":"DOJ", "field":"joiningdate"}]
	 */
	private static boolean processedHiveColMapParam(TableProxyOracle tp, String param) {
		// Newlines, carriage returns, backslashes and square brackets are stripped before the
		// entries are parsed, so single-object and array forms are handled alike. The line counts
		// as consumed once a separator is found, even if no column matches.
		if (param.startsWith("com.oracle.bigdata.colMap")) {
			int ind = param.indexOf(':');
			if (ind == -1) {
				ind = param.indexOf('=');
			}
			if (ind > -1) {
				Table table = (Table) tp.getObject();
				String p = param.substring(ind+1).trim();
				p = p.replaceAll("\n", "");
				p = p.replace("\r", "");
				p = p.replaceAll("\\\\", "");
				p = p.replace("[", "");
				p = p.replace("]", "");
				// split into the individual {col, field} entries
				String[] pairs = p.split("}");
				for (int i = 0; i < pairs.length; i++) {
					String pair = pairs[i];
					if (!"".equals(pair)) {
						int br = pair.indexOf('{');
						if (br > -1) {
							pair = pair.substring(br+1);
						}
						// Only entries with exactly two comma-separated parts are applied. A field
						// value containing a comma, such as "firstname,lastname", gives more parts
						// and that entry is skipped.
						String[] parts = pair.split(",");
						if (parts.length == 2) {
							String cname = "";
							int col = parts[0].indexOf(':');
							if (col > -1) {
								cname = parts[0].substring(col+1);
								cname = Token.getName(cname);
							}
							col = parts[1].indexOf(':');
							String fname = "";
							if (col > -1) {
								fname = parts[1].substring(col+1);
								fname = Token.getName(fname);
							}
							if (!"".equals(fname) && !"".equals(cname)) {
								// The Hive name is set only on an existing element whose name
								// matches the col value; unknown columns are ignored.
								ContainedObject co = table.getElementByName(cname);
								if (co != null) {
									co.setProperty(MOHTable.HIVE_NAME, fname);
								}
							}
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	private static boolean processedHiveDataModeParam(TableProxyOracle tp, String param) {
		// The value after the first ':' (or '=' when there is none), trimmed and without line
		// breaks, is stored as the proxy's big-data row processing setting.
		if (param.startsWith("com.oracle.bigdata.datamode")) {
			int ind = param.indexOf(':');
			if (ind == -1) {
				ind = param.indexOf('=');
			}
			if (ind > -1) {
				String p = param.substring(ind+1).trim();
				p = p.replace("\n", "");
				p = p.replace("\r", "");
				tp.setBigDataRowProcessing(p);
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up DEGREE for the owner and the proxy's name and marks the proxy as parallel or not.
	 * Errors are logged and leave the proxy's parallel settings untouched.
	 */
	private void initParallel(final Connection sqlConnection, final TableProxyOracle externalTable, final String owner, PreparedStatement parallelStmt) throws SQLException {
		ResultSet rs = null;
		try {
            try {
    			if (parallelStmt == null) {
    	            StringBuffer buffer = new StringBuffer();
    	            // SELECT DEGREE FROM DBA_ALL_TABLES|ALL_ALL_TABLES
    	            // WHERE OWNER = ? AND TABLE_NAME = ?
    	            buffer.append("SELECT").append(' ');
    	            buffer.append("DEGREE").append(' ');
    	            buffer.append("FROM").append(' ');
    	            buffer.append(dbaUser ? "dba_all_tables" : "all_all_tables").append(' ');
    	            buffer.append("WHERE").append(' ');
    	            buffer.append("OWNER").append('=').append('?').append(' ');
    	            buffer.append("AND").append(' ');
    	            buffer.append("TABLE_NAME").append('=').append('?');
    	            
    	            // prepared statement
    	            parallelStmt = this.parallelStmt = sqlConnection.prepareStatement(buffer.toString());
    			}
                parallelStmt.setString(1, owner);
                parallelStmt.setString(2, externalTable.getName());
                // Execute query
                rs = parallelStmt.executeQuery();
                if(rs != null) {
                    if(rs.next()) {
                        String parallel = rs.getString("DEGREE");
                        // A trimmed degree of "1" means no parallelism. Any other value, such as
                        // "4", sets parallel to YES and keeps that value as the degree.
                        if("1".equals(parallel.trim())) {
                        	externalTable.setParallel("NO");
                        }
                        else {
                        	externalTable.setParallel("YES");
                        	externalTable.setDegree(parallel.trim());
                        }
                    }
                    rs.close();
                }
		   } catch (Exception e) {
			   LOGGER.error("MOHExternalTableOraclev9i.initParallel():", e);
		   }
		} finally {
	        Closeables.close(rs);
		}
	}
	
    /**
     * Drops bracketed parts from the input String: the text from the first
     * opening bracket up to the first closing bracket is removed and the
     * remainder is processed recursively. Input starting with a bracket
     * or without one is returned unchanged.
     */
    protected String removeBrackets(final String input) {
        String result;
        // Example: "NUMBER(10) NOT NULL" gives "NUMBER" plus the processed rest " NOT NULL", so
        // the result is "NUMBER NOT NULL". "VARCHAR2(10)" ends at the closing bracket and gives
        // just "VARCHAR2".
        final int length = input.length();
        final int ind = input.indexOf('(');
        if (ind > 0) {
            result = input.substring(0, ind);
            final int close_ind = input.indexOf(')');
            if (close_ind > 0 && close_ind < (length - 1)) {
                final String rest = input.substring(close_ind + 1, length);
                result = result.trim() + " " + this.removeBrackets(rest).trim();
            }
        } else {
            result = input;
        }
        return result;
    }
}
