/*
 * Builds scheduler DDL for one schema, or for every schema when owner is null. getSchemaDDL gets
 * export options from a JSON request body, or uses all-true defaults. getSchedulerObjects then
 * picks the DBA_ or ALL_ dictionary views according to the connection's access and gathers
 * name/type/owner DBObjects through the query helpers. DBMExtractionHandlerScheduling turns those
 * DBObjects into SchedulerObjects, and SchedulerDDLMaker renders them as text. The query helpers
 * print SQL errors and return the rows they read before the error.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.RequestManager;
import oracle.dbtools.crest.imports.metadata.scheduling.DBMExtractionHandlerScheduling;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

public class SchedulingSchemaDDL {
	

	    public SchedulingSchemaDDL() {
	        super();
	    }

	    public static void main(String[] args) {
	    }

	    /**
	     * Request-driven variant: the options in the request body decide which kinds of scheduler
	     * object are gathered for owner before the DDL is generated.
	     */
	    public static String getSchemaDDL(Connection conn, RequestManager.ContentWrapper cw, String owner) {
	    	
	    	// parse options
	    	
	    	SchemaOptions so = getSchemaOptions(cw);
	    	
	        List<SchedulerObject> objects = getSchedulerObjects(conn, owner, so);
	        
	        SchedulerDDLMaker ddlc = new SchedulerDDLMaker();
	        
	        ddlc.generateDDLContent(objects);
	        
	        
	        String res = ddlc.getContent();
	        

	        return res;
	    }
	    
	    /**
	     * Each flag takes its JSON value when that value is a boolean and true otherwise, so a
	     * body of {"jobs":false} exports everything except jobs. Any failure, such as an
	     * unreadable or non-object body, is logged through cw and gives all flags true instead of
	     * failing the export.
	     */
	    private static SchemaOptions getSchemaOptions(RequestManager.ContentWrapper cw) {
	    	try {
	    		
			    JsonObject jo = Json.createReader(cw.getInputStream()).readObject();
	    		
			    SchemaOptions so = new SchemaOptions();
			    
			    so.jobs = jo.getBoolean("jobs", true);
			    so.job_classes = jo.getBoolean("job_classes", true);
			    so.programs = jo.getBoolean("programs", true);
			    so.chains = jo.getBoolean("chains", true);
			    so.schedules = jo.getBoolean("schedules", true);
			    so.file_watchers = jo.getBoolean("file_watchers", true);
			    so.windows = jo.getBoolean("windows", true);
			    so.window_groups = jo.getBoolean("window_groups", true);		    
			    
			    return so;
			    
	    	} catch (Throwable e) {
	    		cw.logError("Error in Parse schema scheduling options", e);
	    	}
	    	
	    	return new SchemaOptions();
		}
	    
	    /**
	     * Switches for which kinds of object getSchedulerObjects gathers; all start true, and they
	     * are package-private, so only code in this package sets them.
	     */
	    public static class SchemaOptions {
	    	boolean jobs = true;
	    	boolean job_classes = true;
	    	boolean windows = true;
	    	boolean window_groups = true;
	    	boolean chains = true;
	    	boolean programs = true;
	    	boolean schedules = true;
	    	boolean file_watchers = true;
	    }
	    
	    /**
	     * Same result as the request-driven variant with every option on.
	     */
	    public static String getSchemaDDL(Connection conn, String owner) {
	        List<SchedulerObject> objects = getSchedulerObjects(conn, owner);
	        SchedulerDDLMaker ddlc = new SchedulerDDLMaker();
	        
	        ddlc.generateDDLContent(objects);
	        
	        
	        String res = ddlc.getContent();
	        

	        return res;
	    }

		public static List<SchedulerObject> getSchedulerObjects(Connection conn, String owner) {
			SchemaOptions so = new SchemaOptions();
			
			return getSchedulerObjects(conn, owner, so);
		}		
		
	   /**
	    * The DBA_ views are queried when the handler reports DBA access, otherwise the ALL_ views.
	    * DBObjects are appended in a fixed order (schedules, windows and window groups, job
	    * classes, file watchers, programs, chains, then jobs), and the whole list goes to
	    * generateObjects in that order.
	    */
	   public static List<SchedulerObject> getSchedulerObjects(Connection conn, String owner, SchemaOptions so) {

		   DBMExtractionHandlerScheduling eh = new DBMExtractionHandlerScheduling(conn);
		   
		    boolean dba = eh.hasDbaAccess(conn);   
		   	
		    List<DBObject> list = new ArrayList<DBObject>();

		   	if (so.schedules) list.addAll(getListOfSchedObjets(conn, owner, dba ? "SYS.DBA_SCHEDULER_SCHEDULES" : "SYS.ALL_SCHEDULER_SCHEDULES", "SCHEDULE_NAME", "SCHEDULER_SCHEDULE"));
		  
			// getUsedWindowsAndWindowsGroups returns both kinds together, so either flag being on
			// brings in windows and window groups alike.
			if (so.windows || so.window_groups) {
				list.addAll(getUsedWindowsAndWindowsGroups(conn, owner, dba));
			}		
			
			// Job classes come only from those named by the owner's jobs, not from every class in
			// the database.
			if (so.job_classes) {
				list.addAll(getUsedJobClasses(conn, owner, dba));
			}		
			
			if (so.file_watchers) list.addAll(getListOfSchedObjets(conn, owner, dba ? "SYS.DBA_SCHEDULER_FILE_WATCHERS" : "SYS.ALL_SCHEDULER_FILE_WATCHERS", "FILE_WATCHER_NAME", "SCHEDULER_FILE_WATCHER"));
		    if (so.programs) list.addAll(getListOfSchedObjets(conn, owner, dba ? "SYS.DBA_SCHEDULER_PROGRAMS" : "SYS.ALL_SCHEDULER_PROGRAMS", "PROGRAM_NAME", "SCHEDULER_PROGRAM"));		   
		    if (so.chains) list.addAll(getListOfSchedObjets(conn, owner, dba ? "SYS.DBA_SCHEDULER_CHAINS" : "SYS.ALL_SCHEDULER_CHAINS", "CHAIN_NAME", "SCHEDULER_CHAIN"));
		    if (so.jobs) list.addAll(getListOfSchedObjets(conn, owner, dba ? "SYS.DBA_SCHEDULER_JOBS" : "SYS.ALL_SCHEDULER_JOBS", "JOB_NAME", "SCHEDULER_JOB"));
		    
		   
		   List<SchedulerObject> res = eh.generateObjects(conn, list);
		    
		    return res;
	    }
	 
	    
	    /**
	     * Example: view SYS.ALL_SCHEDULER_JOBS, column JOB_NAME and owner HR give "select JOB_NAME
	     * from SYS.ALL_SCHEDULER_JOBS where owner = ?" bound to HR, and one SCHEDULER_JOB DBObject
	     * per returned name.
	     */
	    public static List<DBObject> getListOfSchedObjets(Connection conn, String owner, String view_name, String name_column, String object_type) {
	    	
	    	String sql = "select " + name_column + " from " + view_name + " where owner = ?";

	    	// A null owner drops the filter and returns the rows of every owner. The DBObjects
	    	// built from those rows carry the owner from each row.
	    	if (owner == null) {
	    		sql = "select " + name_column + ", owner from " + view_name;	    		
	    	}
	    	
	    	List<DBObject> res = new ArrayList<DBObject>();

	        try (PreparedStatement ps = conn.prepareStatement(sql)) {
	        	// restrict to the given owner
	        	if (owner != null) ps.setString(1, owner);
	            try (ResultSet rs = ps.executeQuery()) {
	                if (rs != null) {
	                    while (rs.next()) {
	                        String name = rs.getString(1);
	                        
	                        // Each row becomes a DBObject with the passed owner, or with the owner
	                        // from the row when no owner was passed.
	                        DBObject dbo = new DBObject(true, name, object_type, owner != null ? owner : rs.getString(2));	                        
	                        
	                        res.add(dbo);
	                    }
	                }
	            }
	        } catch (Exception e) {
	            // On a SQL error the rows already read stay in res, so the caller gets a partial
	            // list instead of an exception.
	            e.printStackTrace();
	        }
	    	
	    	return res;
	    }
	   
		/**
		 * Finds the windows and window groups that jobs use as their schedule, then adds the
		 * windows that are members of those groups.
		 */
		public static List<DBObject> getUsedWindowsAndWindowsGroups(Connection conn, String owner, boolean dba) {

			String view_name = dba ? "SYS.DBA_SCHEDULER_JOBS" : "SYS.ALL_SCHEDULER_JOBS";

			// Ordering by SCHEDULE_TYPE puts the WINDOW rows before the WINDOW_GROUP rows.
			String sql = "select SCHEDULE_OWNER, SCHEDULE_NAME, SCHEDULE_TYPE from " + view_name	+ "\n"
			+ " where owner = ? " + " \n" + " and SCHEDULE_TYPE in ('WINDOW','WINDOW_GROUP') \n order by SCHEDULE_TYPE";

			if (owner == null) {
				sql = "select SCHEDULE_OWNER, SCHEDULE_NAME, SCHEDULE_TYPE from " + view_name + "\n"
				+ " where SCHEDULE_TYPE in ('WINDOW','WINDOW_GROUP') \n order by SCHEDULE_TYPE";
			}

			List<DBObject> res = new ArrayList<DBObject>();

			// groups collects group names whose members are looked up afterwards; names holds
			// window names already added, so a member window that a job already references
			// directly is not added a second time.
			List<String> groups = new ArrayList<String>();
			Set<String> names = new HashSet<String>();

			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				// restrict to the given owner
				if (owner != null)
					ps.setString(1, owner);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs != null) {
						while (rs.next()) {
							String sowner = rs.getString(1);
							String sname = rs.getString(2);
							String stype = rs.getString(3);

							String object_type = "WINDOW".equalsIgnoreCase(stype) ? 
									"SCHEDULER_WINDOW" : "SCHEDULER_WINDOW_GROUP";
									
							if ("WINDOW_GROUP".equalsIgnoreCase(stype)) {
								groups.add(sname);									
							} else {
								names.add(sname);
							}

							// Each job row adds an object owned by the schedule owner taken from
							// that row.
							DBObject dbo = new DBObject(true, sname, object_type, sowner);

							res.add(dbo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// get members of groups
			
			if (groups.size() > 0) {
				
				view_name = dba ? "SYS.DBA_SCHEDULER_GROUP_MEMBERS" : "SYS.ALL_SCHEDULER_GROUP_MEMBERS";
				
				sql = "select member_name from " + view_name + " where group_name = ?";
				
		        // One statement is prepared and rebound for each group name.
		        try (PreparedStatement ps = conn.prepareStatement(sql)) {
		        	for (String group : groups) {
		        		ps.setString(1, group);
		            
		        		try (ResultSet rs = ps.executeQuery()) {
		        			
			                if (rs != null) {
			                    while (rs.next()) {
			                        String sname = rs.getString(1);
			                        
			                        // member names may be qualified as OWNER.NAME
			                        String[] parts = sname.split("\\x2E");
			                        
			                        String name = "";
			                        // Example: "SYS.MAINT_WIN" splits on the dot into two parts
			                        // and keeps "MAINT_WIN"; an unqualified name keeps its only
			                        // part, and a name with more than one dot keeps its first
			                        // part.
			                        if (parts.length == 2) {
			                        	name = parts[1];
			                        } else {
			                        	name = parts[0];
			                        }
			                        
			                        name = Token.getName(name);
			                        
			                        if (!names.contains(name)) {

				                        String object_type = "SCHEDULER_WINDOW";
				                        names.add(name);
				                        
				                        // Member windows are always recorded with owner SYS,
				                        // whatever qualifier the member name carried.
				                        DBObject dbo = new DBObject(true, name, object_type, "SYS");	                        
				                        
				                        res.add(dbo);				                        				                        	
			                        }
			                        
			                    }
			                }
			            }
			        }
		        	
		        } catch (Exception e) {
		                e.printStackTrace();
		        }
				
			}

			
			
			return res;
		}
		
		/**
		 * Collects the distinct job classes named by jobs and leaves out DEFAULT_JOB_CLASS in any
		 * letter case; "order by 1" returns them sorted by name. Every class is recorded with
		 * owner SYS. A null job_class passes both checks, and because the HashSet holds a single
		 * null it can enter the result only once.
		 */
		public static List<DBObject> getUsedJobClasses(Connection conn, String owner, boolean dba) {

			String view_name = dba ? "SYS.DBA_SCHEDULER_JOBS" : "SYS.ALL_SCHEDULER_JOBS";

			String sql = "select job_class from " + view_name	+ "\n"
			+ " where owner = ? " + " \n" + " order by 1";

			if (owner == null) {
				sql = "select job_class from " + view_name + "\n" + " order by 1";
			}

			List<DBObject> res = new ArrayList<DBObject>();

			Set<String> names = new HashSet<String>();

			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				// restrict to the given owner
				if (owner != null)
					ps.setString(1, owner);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs != null) {
						while (rs.next()) {
							String sname = rs.getString(1);

							if (! "DEFAULT_JOB_CLASS".equalsIgnoreCase(sname) && !names.contains(sname)) {
								names.add(sname);									
								
								DBObject dbo = new DBObject(true, sname, "SCHEDULER_JOB_CLASS", "SYS");

								res.add(dbo);								
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}		
		
}
