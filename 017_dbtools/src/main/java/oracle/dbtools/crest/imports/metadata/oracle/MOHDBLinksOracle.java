/*
 * Lists database links for import and later counts the chosen ones as imported. extract runs one
 * catalogue query per selected schema and turns each row into a DBObject of type DB_LINK, carrying
 * the user name and host when present. generate only counts and marks the selected DB_LINK objects
 * and builds no model objects.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.options.Settings;
import oracle.dbtools.util.Closeables;

public class MOHDBLinksOracle extends AbstractMOHandler {
    public static final String OBJECT_TYPE = "DB_LINK";
    private static final Logger LOGGER = new Logger(MOHDBLinksOracle.class);
    protected boolean dbaUser = false;

    
    public MOHDBLinksOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }
    public MOHDBLinksOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;  
    }
    
    @Override
	public String getType() {
        return OBJECT_TYPE;
    }

    
    public List extract(Connection sqlConnection, final List schemas) throws SQLException {
		TimeLog.log("Extract DBLinks begin");
        PreparedStatement statement = null;
        List list = new ArrayList();
        Map tableSet = new TreeMap();  
		Settings s = getDesign().getSettings();
		// These two settings shape the WHERE clause: private links of the bound schema, public
		// links, or both.
		boolean link = s.isImportDB_Links();
		boolean plink = s.isImportPublicDB_Links();
		List cschemas = new ArrayList(schemas);
		
        try {
			Iterator it = cschemas.iterator();
			while (it.hasNext()) {
				DBObject dboNext = (DBObject) it.next();
				
            	if (dboNext.isSelected()) {
					// The query text depends only on the settings and the filter, so it is
					// prepared for the first selected schema and reused for the rest; unselected
					// schemas never run it.
					if (statement == null) {
						String filterCondition = getFilterConditionOracle("DB_LINK");

						StringBuffer buffer;
						buffer = new StringBuffer();
						buffer.append("SELECT").append(' ');
						buffer.append("USERNAME").append(',');
						buffer.append("OWNER").append(',');
						buffer.append("HOST").append(',');
						buffer.append("DB_LINK").append(' ');
						buffer.append("FROM").append(' ');
						buffer.append((dbaUser)?"dba_db_links":"all_db_links").append(' ');
						buffer.append("WHERE").append(' ');
						// Traced SQL: with both settings on, the clause reads WHERE (OWNER=? OR
						// OWNER='PUBLIC'). With only private links it reads WHERE OWNER=?. With
						// only public links it reads WHERE OWNER='PUBLIC' and has no placeholder.
						if (link){
							if (plink)
								buffer.append('(');
							buffer.append("OWNER").append('=').append('?').append(' ');
							if (plink)
								buffer.append("OR");
						}
						if (plink){
							buffer.append(' ').append("OWNER").append('=').append("'PUBLIC'");						
							if (link)
								buffer.append(')');
							buffer.append(' ');
						}
						
						if (filterCondition != null) {
							buffer.append("AND").append(' ').append(filterCondition).append(' ');
						}
						buffer.append("ORDER BY").append(' ').append("DB_LINK");
						String sql = buffer.toString();
						// A positive limit wraps the ordered query in the handler's paginated
						// form.
						if (getDbmeHandler().getLimit() > 0) {
							sql = getDbmeHandler().getPaginatedQuery(sql);
						}
						statement = sqlConnection.prepareStatement(sql);
					}

					ResultSet rs = null;
					try {
						// The placeholder exists only when private links are requested, so the
						// schema name is bound only then.
						if (link)
							statement.setString(1, dboNext.getName());
						rs = statement.executeQuery();
						String username;
						String db_link, owner, host;
						if (rs != null) {
							// Public links match on every execution, so with several selected
							// schemas each public link is added once per schema.
							while (rs.next()) {
								username = rs.getString(1);  
								owner = rs.getString(2);
								host = rs.getString(3);  
								db_link = rs.getString(4);
								
								DBObject dbo = new DBObject(true, db_link, OBJECT_TYPE, owner);
								list.add(dbo);
								
								if (username != null)
									dbo.userName = username;
								if (host != null)
									dbo.host = host;
							}
							rs.close();
						}
					} catch (Exception e) {
						LOGGER.error("MOHDBLinkOracle.extract():", e);
					}finally{
						Closeables.close(rs);                            
					}
				}
			}	
		}finally{
            tableSet.clear();
            Closeables.close(statement);                            
		}
		
		TimeLog.log("Extract DBLinks end");
        return list;
    }

    public void generate(Connection sqlConnection, final List selectedObjects, ImportLogger importLog) throws SQLException {
		StorageDesignOracle storageDesign = (StorageDesignOracle)getStorageDesign();
		for (int i = 0; i < selectedObjects.size(); i++) {
            DBObject dbo = (DBObject)selectedObjects.get(i);
            
			// The type test ignores case, and each match adds one to the imported-statement count.
			if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
				importLog.incrementImportedStatements();
				addToHandledObjects(dbo);
			}
		}
	}

    static class DescSyn {
        String dblink;
        String tablename;
        String tableowner;
    }
}
