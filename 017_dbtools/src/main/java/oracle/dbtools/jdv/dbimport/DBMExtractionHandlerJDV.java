/*
 * Detects the connected database's version once, at construction, and answers version-dependent
 * questions for duality-view import. It reports whether the session can describe given dictionary
 * views, caching the fixed four-view answer per instance. Through a new MOHJDViewHandler per call,
 * it also returns a view's model, its used-table details or its JSON schema. The access checks
 * depend on dbVersion, so they only query from 12.2 up.
 */
package oracle.dbtools.jdv.dbimport;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.util.Closeables;

public class DBMExtractionHandlerJDV{
	int release=0;
	int version=11;
	double dbVersion = 11;
	/**
	 * Null until hasDbaAccess(Connection) first returns normally; a call that throws leaves it
	 * null, so the check runs again on the next call.
	 */
	private Boolean dba = null;
	
	public DBMExtractionHandlerJDV(Connection conn) {
		init (conn);
	}
	protected void init(Connection conn) {
		// PL/SQL functions in a WITH clause read dbms_db_version; if the query fails, init keeps
		// the defaults of 11, 0 and 11.
		String sql = "with\n" + 
				"function ver return number is\n" + 
				"begin\n" + 
				" return dbms_db_version.version;\n" + 
				"end;\n" + 
				"function rel return number is\n" + 
				"begin \n" + 
				" return dbms_db_version.release;\n" + 
				"end;\n" + 
				"select ver version , rel release from dual";
	     PreparedStatement statement = null;
	      ResultSet rs = null;
	      try {
	          statement = conn.prepareStatement(sql);
	          rs = statement.executeQuery();
	          if (rs != null && rs.next()){
	              version = rs.getInt(1);
	              release = rs.getInt(2);
	              // Release counts as tenths: version 12 with release 2 gives 12.2.
	              dbVersion = version + release/10.0;
	              if(release == 0){
	            	  // take the minor version from the product version string instead
	            	  String ver = conn.getMetaData().getDatabaseProductVersion();
	            	  // Take version 19 and a product string containing 'Version 19.3.0.0.0': the
	            	  // text after 'Version ' splits on dots into 19, 3 and so on, the 3 is added
	            	  // as a tenth, and dbVersion becomes 19.3. A match at index 0 is ignored.
	            	  int ind = ver.indexOf("Version "+version+".");
	            	  if (ind>0){
	            	      String rel = ver.substring(ind+8);
	            	      String[] parts = rel.split("\\.");
	            	      if (parts.length>1){
	            		      dbVersion += Integer.valueOf(parts[1])/10.0;
	            	      }
	            	  }
	              }
	              rs.close();
	          }
	      }catch(Throwable t){
	    	  // Any failure, such as a non-numeric part reaching Integer.valueOf, ends init
	    	  // silently and keeps whatever fields were already assigned.
	    	  return;
	      }finally{
	          Closeables.close(rs,statement);
	      }
	}
	/**
	 * Returns false without a query below 12.2 or for an empty list. Otherwise every name must
	 * pass DBMS_ASSERT.SQL_OBJECT_NAME for the inline function to answer 'true', and the first
	 * name that raises gives 'false'.
	 */
	public boolean hasDbaAccess(Connection conn, List<String> names) throws SQLException{
		// 12.2
		if( getDBVersion()>=12.2 && names.size()>0){
		}else{
		  return false;
		}
		String sql1 = "WITH\n" + 
				"    FUNCTION HAS_DBA_ACCESS RETURN VARCHAR2 AS\n" + 
				"        NAME VARCHAR2(200);\n" + 
				"        TYPE TNAMES IS\n" + 
				"            VARRAY(40) OF VARCHAR2(128);\n" + 
				"        NAMES TNAMES := TNAMES(";
		String sql2 = ");\n" + 
				"    BEGIN\n" + 
				"        FOR I IN 1..NAMES.COUNT LOOP\n" + 
				"            NAME := SYS.DBMS_ASSERT.SQL_OBJECT_NAME(NAMES(I));\n" + 
				"        END LOOP;\n" + 
				"        RETURN 'true';\n" + 
				"    EXCEPTION\n" + 
				"        WHEN OTHERS THEN\n" + 
				"            RETURN 'false';\n" + 
				"    END;\n" + 
				"SELECT HAS_DBA_ACCESS FROM DUAL";
		String sql = null;
		// Each name becomes a literal in the varray constructor: ["A", "B'C"] yields
		// TNAMES('A','B''C'), and a null entry becomes 'null'.
		for(String name:names) {
			// quote the name as an SQL string literal
			String quoted = "'" + String.valueOf(name).replace("'", "''") + "'";
			if(sql == null) {
			  sql = sql1 + quoted;
			}else {
			  sql = sql + "," + quoted;
			}
		}
		sql = sql + sql2;
		try (PreparedStatement statement = conn.prepareStatement(sql);
		      ResultSet rs = statement.executeQuery();) {
          if (rs != null && rs.next()) {
			    String dba = rs.getString(1);
			    rs.close();
          	return "TRUE".equalsIgnoreCase(dba) ;
          }
      }
		return false;
	}
	/**
	 * The cached answer is reused for every later call, whatever connection that call passes.
	 */
	public boolean hasDbaAccess(Connection conn) throws SQLException{
		 if(dba == null) {
			 List<String> list = new ArrayList<String>();
			  list.add("SYS.DBA_JSON_DUALITY_VIEWS");
			  list.add("SYS.DBA_JSON_DUALITY_VIEW_TABS");
			  list.add("SYS.DBA_JSON_DUALITY_VIEW_TAB_COLS");
			  list.add("SYS.DBA_JSON_DUALITY_VIEW_LINKS");
			  dba = hasDbaAccess(conn,list)?Boolean.TRUE:Boolean.FALSE;
		 }
		 return dba;
	}
	public static void main(String[] args) {
		
	}

	/**
	 * @return the release
	 */
	public int getRelease() {
		return release;
	}
	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}
	public double getDBVersion() {
		return dbVersion;
	}
	public JDVView getJDVView(Connection conn, String schema, String name) throws SQLException, IOException {
		MOHJDViewHandler moh = new MOHJDViewHandler(this);
		return moh.getJDVView(conn, schema, name);
	}
	public String getJDVViewAndUsedTablesDetails(Connection conn, String schema, String name) throws SQLException, IOException{
		MOHJDViewHandler moh = new MOHJDViewHandler(this);
		return moh.getJDVViewAndUsedTablesDetails(conn, schema, name);
	}	
	public String getDualitViewJsonSchema(Connection conn, String schema, String name) throws SQLException, IOException{
		MOHJDViewHandler moh = new MOHJDViewHandler(this);
		JDVView view = moh.getDualityViewWithJsonSchema(conn, schema, name);

		String jsonSchema = null;
		// With a parsed root, the schema is generated from the definition's element tree;
		// otherwise, or if that gives null, the schema stored on the view is returned.
		if (view.getParsedRoot() != null) {
			jsonSchema = Transform.rootToJsonSchema(view.getDefinition());
		}
		if (jsonSchema == null) {
			jsonSchema = view.getJsonSchema();
		}
		return jsonSchema;		
	}	
}
