/*
 * Base for handlers that import database metadata into a Design. It detects the product name and
 * version from a JDBC connection and keeps an offset and limit used to wrap Oracle queries in
 * ROWNUM pagination. It also drives the AbstractMOHandler list that a subclass returns from
 * getMOHObjects: getDBObjects asks the handlers for candidate objects, and generateDesign runs
 * their pre, main and post passes over the selection while reporting progress to an
 * UpdatableStatus. Many import flags are not stored here but in the Design's settings.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.UpdatableStatus;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public abstract class AbstractDBMExtractionHandler {
	protected String dbProductName = "";
	protected String dbProductVersion = "";
	/**
	 * -1 means not yet detected; getSchemas and init fill these in, and setDbMinorVersion also
	 * sets the minor one.
	 */
	protected int dbMajorVersion = -1;
	protected int dbMinorVersion = -1;
	
	private List showList = null;
	
	/**
	 * Static, so the flag is shared by every handler instance in the JVM.
	 */
	private static boolean allSelected = false;
	private boolean schemaBased = true;
	
	protected Design design;
	
	private int offset = 0;
	private int limit = 0;
	
	private UpdatableStatus updatableStatus;
    private boolean parseQueriesAfterImport = true;

    
    /**
     * Progress totals as they stood before the handler that generateDesign is currently running;
     * generateDesign keeps its running sums in locals and copies them here before each handler.
     */
    long allProcessed = 0;
	long allObjects = 0;

    
	public AbstractDBMExtractionHandler(Design design) {
		super();
		this.design = design;
	}
	
	public abstract RDBMSSite getRDBMSSite();
	public abstract List getMOHObjects();

	public String getDBProductVersion() {
		return dbProductVersion;
	}
	
	public String getDBProductName() {
		return dbProductName;
	}

	public int getDBMajorVersion() {
		return dbMajorVersion;
	}

	public static boolean isAllSelected() {
		return allSelected;
	}

	public static void setAllSelected(boolean allSel) {
		AbstractDBMExtractionHandler.allSelected = allSel;
	}

	
	/**
	 * @return the schemaBased
	 */
	public boolean isSchemaBased() {
		return schemaBased;
	}

	/**
	 * @param schemaBased the schemaBased to set
	 */
	public void setSchemaBased(boolean schemaBased) {
		this.schemaBased = schemaBased;
	}

	protected void dumpResultSet(ResultSet rs) {
		try {
			while (rs.next()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				for (int i=1; i<=rsmd.getColumnCount(); i++) {
				}
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Returns one unselected DBObject per schema from the JDBC metadata, or an empty list for a
	 * null connection. As a side effect it fills the product name and version fields; for Oracle
	 * the version comes from product_component_version, with the JDBC metadata as fallback.
	 */
	public List getSchemas(Connection conn) throws SQLException {
		List list = new ArrayList();
		
		
		if (conn != null) {
			boolean mvSet = false;
			DatabaseMetaData dbmd = conn.getMetaData();
			
	        try {
	            dbProductName = dbmd.getDatabaseProductName();
	            if (dbProductName.toUpperCase().indexOf("ORACLE")>-1){
	                Statement st = conn.createStatement();
                    ResultSet rs = null;
	                
	                try {
	                    rs = st.executeQuery("select product, version from product_component_version where product like 'Oracle%'");
	                    if(rs!=null){
	                        if (rs.next()){
	                            dbProductVersion =rs.getString(1);
	                            String mv  =rs.getString(2);
	                            if (mv != null && mv.length() > 0) {
	                                try {
	                                    // e. g. 12.2.0.1.0 or 12.2.0.2.0
	                                    String kv = mv.substring(0, mv.indexOf("."));
	                                    dbMajorVersion = Integer.parseInt(kv);
	                                    if (dbMajorVersion == 12) {
	                                        kv = mv.substring(mv.indexOf(".") + 1);
	                                        if (kv.startsWith("2")) {
	                                            dbMinorVersion = 2;
	                                        } 
	                                    }
	                                    mvSet = true;
	                                } catch (Exception e) {
	                                    
	                                }
	                            }
	                        }
	                        rs.close();
	                    }
	                } catch (Exception ex) {
	                    // When the dictionary query fails, the JDBC product version is used
	                    // instead.
	                    dbProductVersion = dbmd.getDatabaseProductVersion();
                    } finally {
                    	Closeables.close(rs, st);
                    }


	            } else {
	                dbProductVersion = dbmd.getDatabaseProductVersion();
	            }
	            // Covers a non-Oracle database, a failed or empty query and an unparsable version
	            // string: the JDBC driver's major version is used.
	            if (!mvSet) {
                    dbMajorVersion = dbmd.getDatabaseMajorVersion();
	            }
	        } catch (Throwable th) {
	            Logger.error(th);
	        }

			try (ResultSet resultSet = dbmd.getSchemas()) {
				while (resultSet.next()) {
					String schema = resultSet.getString(1);
					DBObject dbo = new DBObject(false, schema);
					list.add(dbo);
				}	
				resultSet.close();
			}
			
		}
		
		return list;
	}
	

	/**
	 * for up to Oracle 11
	 * returns 11
	 * for 12.1 returns 12
	 * for 12.2 returns 13
	 * for later versions returns the major version
	 */
	public static int getOracleVersionInt(Connection conn) {
		// Examples: "19.3.0.0.0" does not start with 12, its first two characters parse to 19,
		// which is above 12, so 19 is returned. "11.2.0.4.0" parses to 11 and stays 11. An empty
		// version, or one like "9.2" whose first two characters are not a number, fails to parse
		// and also gives 11.
		int ver = 11;
		
		
		
		String version = getOracleVersion(conn);
		if (version.startsWith("12")) {
			ver = 12;
			if (version.startsWith("12.2")) {
				ver = 13;
			}
		} else {
			try {
				int tv = Integer.valueOf(version.substring(0, 2)).intValue();
				if (tv > 12) {
					ver = tv;
				}
			} catch (Exception e) {
			}
		}
		
		
		
		return ver;
	}
	
	/**
	 * Returns the raw version string of the first Oracle row in product_component_version when it
	 * is non-empty. Otherwise it returns the JDBC metadata's major.minor, such as "19.0", and ""
	 * for a null connection or when that fallback throws.
	 */
	public static String getOracleVersion(Connection conn) {
		int dbMajorVersion = -1;
		int dbMinorVersion = -1;
		String res = "";
		
		if (conn != null) {
			boolean mvSet = false;

	        try {

	            Statement st = conn.createStatement();
                ResultSet rs = null;
	            
	            try {
	                rs = st.executeQuery("select product, version from product_component_version where product like 'Oracle%'");
	                if(rs!=null){
	                    if (rs.next()){
	                        String mv  =rs.getString(2);
	                        
	                        if (mv != null && mv.length() > 0) {
	                        
	                        
		                        String version = mv;
		                       
		                        rs.close();
		                        // Returning here still runs the finally block, which closes the
		                        // result set and the statement.
		                        return version;
	                        }
	                    }
	                    rs.close();
	                }
	            } catch (Exception ex) {
            } finally {
            	Closeables.close(rs);
                if (st != null) {
                    try {
                    	st.close();
                    } catch (Exception e) {
                    	
                    }
                }
            }

	            // mvSet is never set in this method, so every path that reaches this point uses
	            // the metadata fallback.
	            if (!mvSet) {
					DatabaseMetaData dbmd = conn.getMetaData();
					dbMajorVersion = dbmd.getDatabaseMajorVersion();
					dbMinorVersion = dbmd.getDatabaseMinorVersion();
					
					res = dbMajorVersion + "." + dbMinorVersion;
	            }
	        } catch (Throwable th) {
	            Logger.error(th);
	        }
		}
		
		return res;
	}

	
	/**
	 * Gathers DBObjects from each handler whose showObjects() is true, calling reset before
	 * extract; extracted entries of other classes are skipped. No handlers or a null connection
	 * give an empty list.
	 */
	public List getDBObjects(Connection conn, List schemas) throws Exception {
		List<DBObject> list = new ArrayList<DBObject>();
		
		List mhoList = getMOHObjects();
		
		if (mhoList.size() > 0) {
			if (conn != null) {
				Iterator it = mhoList.iterator();
				while (it.hasNext()) {
					AbstractMOHandler moHandler = (AbstractMOHandler)it.next();
					if (moHandler.showObjects()) {
						//Set the initial settings
						//Get the objects
						moHandler.reset();
						List extracted = moHandler.extract(conn, schemas);
						
						//Convert to a DBObject list
						for (Object obj : extracted) {
							if (obj instanceof DBObject) {
								list.add((DBObject)obj);
							}
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Handlers are chosen by a case-insensitive match of getType() against type, whatever
	 * showObjects() says, and every returned object is marked selected. type must be non-null once
	 * there is a handler and a connection, because equalsIgnoreCase is called on it.
	 */
	public List getDBObjects(Connection conn, List schemas, String type) throws Exception {
		List<DBObject> list = new ArrayList<DBObject>();
		
		List mhoList = getMOHObjects();
		
		if (mhoList.size() > 0) {
			if (conn != null) {
				Iterator it = mhoList.iterator();
				while (it.hasNext()) {
					AbstractMOHandler moHandler = (AbstractMOHandler)it.next();
					if (type.equalsIgnoreCase(moHandler.getType())) {
						//Set the initial settings
						//Get the objects
						moHandler.reset();
						List extracted = moHandler.extract(conn, schemas);
						
						//Convert to a DBObject list
						for (Object obj : extracted) {
							if (obj instanceof DBObject) {
						        ((DBObject)obj).setSelected(true);
								list.add((DBObject)obj);
							}
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * True only for a StorageDesign.NullStorageDesign, after its name and each message are logged;
	 * any other value, including null, gives false.
	 */
	protected boolean isNullStorageDesign(StorageDesign sd) {
		if (sd instanceof StorageDesign.NullStorageDesign) {
			StorageDesign.NullStorageDesign nsd = (StorageDesign.NullStorageDesign)sd;
			LOGGER.error(nsd.getName());
			Iterator it = nsd.getMessage().iterator();
			while (it.hasNext()) {
				LOGGER.error((String)it.next());
			}
			return true;
		}
		else return false;
	}


	
	private static final Logger LOGGER = new Logger(AbstractDBMExtractionHandler.class);

	/**
	 * Does nothing unless there are selected objects, handlers and a connection. Every handler
	 * runs preGenerateProcessing before any generate call, and postGenerateProcessing runs only
	 * after all handlers have generated. A cancellation that returns early therefore skips the
	 * post pass entirely.
	 */
	public void generateDesign(Connection conn, List selectedObjects, ImportLogger importLog) throws SQLException {
		List mhoList = getMOHObjects();
		
		if (selectedObjects.size() > 0 && mhoList.size() > 0) {
			if (conn != null) {
				UpdatableStatus upst = getUpdatableStatus();
				
				int counter = 0;
				double step = 10;
				
				int size = mhoList.size();
				
				long allProcessed = 0;
				long allObjects = selectedObjects.size(); 
				
				// 
				// preprocessing for all 
				//
				Iterator it = mhoList.iterator();
				while (it.hasNext()) {
					AbstractMOHandler moHandler = (AbstractMOHandler)it.next();
					moHandler.preGenerateProcessing(conn, selectedObjects);
				}
				
				//
				// main processing for all handlers
				//
				it = mhoList.iterator();
				while (it.hasNext()) {
					
					setAllProcessed(allProcessed);
					setAllObjects(allObjects);
					
					AbstractMOHandler moHandler = (AbstractMOHandler)it.next();
					
					int prcount = moHandler.getCountOfObjectsToProcess(selectedObjects);
					
					// Cancellation is checked only between handlers, only when a status is set,
					// and only when the next handler has objects to process.
					if (upst != null) {
						if (prcount > 0) {
							if (upst.isCancelled()) {
								return;
							}
						}
					}
					
					moHandler.setSupportInformation_Schema(true);
					
					//generating the objects
					moHandler.generate(conn, selectedObjects, importLog);

					int hobjects = moHandler.getHandledObjects().size();
					// The larger of the count predicted before generate and the count handled by
					// it becomes this handler's progress weight.
					prcount = Math.max(prcount, hobjects);
				
					//
					// clear handled objects from selectedObjects
					//
					moHandler.clearHandledObjects(selectedObjects);
					
					
					counter++;
					step += (75d / (double)size);
					
					if (upst != null) {
						if (prcount > 0) {
							int count = moHandler.getCountOfProcessedObjedcts();
							// Example: for a first handler with 10 selected objects that expects
							// and handles 4 but reports 6 processed, cc is 2, so prcount becomes
							// 6, allObjects 12 and allProcessed 6, and updateStatus receives 6 and
							// 12.
							int cc = count - prcount;
							
							if (cc > 0) {
								prcount += cc; // correct progress in case of additional processing after all objects processed
								allObjects += cc;
							}
							
							allProcessed += prcount;
							upst.updateStatus(allProcessed, allObjects, "Import of " + moHandler.getType());
						}
					}
				}
				
				//
				// post processing for all
				//
				it = mhoList.iterator();
				while (it.hasNext()) {
					AbstractMOHandler moHandler = (AbstractMOHandler)it.next();
					moHandler.postGenerateProcessing(conn);
				}
			}
		}
	}
	
	
	/**
	 * This flag and the other import flags below are stored in the Design's settings, so a design
	 * must be set, and a change is seen by everything sharing that design.
	 */
	public boolean isSecondaryTables() {
		return getDesign().getSettings().isImportSecondaryTables();
	}

	public void setSecondaryTables(boolean secondaryTables) {
		getDesign().getSettings().setImportSecondaryTables(secondaryTables);
	}

	public boolean isSpatialProperties() {
		return getDesign().getSettings().isImportSpatialProperties();
	}

	public void setSpatialProperties(boolean spatialProperties) {
		getDesign().getSettings().setImportSpatialProperties(spatialProperties);
	}

	public boolean isImportColumnDetails() {
		return getDesign().getSettings().isImportColumnDetails();
	}

	public void setImportColumnDetails(boolean importColumnDetails) {
		getDesign().getSettings().setImportColumnDetails(importColumnDetails);
	}

	public List getShowList() {
		return showList;
	}

	public void setShowList(List showList) {
		this.showList = showList;
	}
	
	/**
	 * Reads all four product fields from the JDBC metadata. A failure part-way leaves the earlier
	 * fields set and the later ones unchanged, and no error is reported. A null connection throws
	 * a NullPointerException, which is not caught here.
	 */
	public void init(Connection connection) {
		try {
			DatabaseMetaData dbmd = connection.getMetaData();
			
			try {
				dbProductName = dbmd.getDatabaseProductName();
				dbProductVersion = dbmd.getDatabaseProductVersion();
				dbMajorVersion = dbmd.getDatabaseMajorVersion();
				dbMinorVersion = dbmd.getDatabaseMinorVersion();
			}
			catch (Throwable e) {
			}

		}
		catch (SQLException e) {
		}
	}
	

	public boolean isPartitions() {
		return getDesign().getSettings().isImportPartitions();
	}

	public void setPartitions(boolean partitions) {
		getDesign().getSettings().setImportPartitions(partitions);
	}

	public boolean isTriggers() {
		return getDesign().getSettings().isImportTriggers();
	}

	public void setTriggers(boolean triggers) {
		getDesign().getSettings().setImportTriggers(triggers);
	}

	public boolean isStructuredTypesScan() {
		return getDesign().getSettings().isScanForUsedStructuredTypes();
	}

	public void setStructuredTypesScan(boolean structuredTypesScan) {
		getDesign().getSettings().setScanForUsedStructuredTypes(structuredTypesScan);
	}
	
	/**
	 * This class has no table handler and returns null.
	 */
	public AbstractMOHandler getTableHandler() {
		return null;
	}

	/**
	 * @return the design
	 */
	public Design getDesign() {
		return design;
	}

	/**
	 * @param design the design to set
	 */
	public void setDesign(Design design) {
		this.design = design;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @param offset the offset to set
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * @param limit the limit to set
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * get paginated query from import settings of this extraction handler
	 */
	public String getPaginatedQuery(String query) {
		
		// limit defaults to 0, so unless it is set negative the query is always wrapped, and with
		// the default values no rows come back. Example: offset 20 and limit 10 keep ROWNUM up to
		// 30 and then the rows with rnum above 20, that is rows 21 to 30. A negative limit returns
		// the query unchanged.
		int limit = getLimit();
		int offset = getOffset();
		
		if (limit >= 0) {
			return "select * from (select /*+ FIRST_ROWS(n) */ a.*, ROWNUM rnum from (" + query + ") a where rownum <= " + (offset + limit) + ") where rnum > " + offset;
		}
		
		return query;
	}

	public static String getPaginatedQuery(String query, int limit, int offset) {
		
		if (limit >= 0) {
			// Unlike the instance method, this one clamps a negative offset to 0 before wrapping.
			if (offset < 0) offset = 0;
			
			return "select * from (select /*+ FIRST_ROWS(n) */ a.*, ROWNUM rnum from (" + query + ") a where rownum <= " + (offset + limit) + ") where rnum > " + offset;
		}
		
		return query;
	}
	
	
	/**
	 * @return the dbMinorVersion
	 */
	public int getDbMinorVersion() {
		return dbMinorVersion;
	}

	/**
	 * @param dbMinorVersion the dbMinorVersion to set
	 */
	public void setDbMinorVersion(int dbMinorVersion) {
		this.dbMinorVersion = dbMinorVersion;
	}

	/**
	 * @return the updatableStatus
	 */
	public UpdatableStatus getUpdatableStatus() {
		return updatableStatus;
	}

	/**
	 * @param updatableStatus the updatableStatus to set
	 */
	public void setUpdatableStatus(UpdatableStatus updatableStatus) {
		this.updatableStatus = updatableStatus;
	}

	public boolean isParseQueriesAfterImport() {
		return parseQueriesAfterImport;
	}

	public void setParseQueriesAfterImport(boolean parseQueriesAfterImport) {
		this.parseQueriesAfterImport = parseQueriesAfterImport;
	}

	public long getAllProcessed() {
		return allProcessed;
	}

	public void setAllProcessed(long allProcessed) {
		this.allProcessed = allProcessed;
	}

	public long getAllObjects() {
		return allObjects;
	}

	public void setAllObjects(long allObjects) {
		this.allObjects = allObjects;
	}
}
