/*
 * Lists Oracle directory objects from the data dictionary and turns the selected ones into
 * directory entries of the storage design model. extract and getDirectories run the same name
 * query and wrap each name in a DBObject of type DIRECTORY; getDirectories also pages the query
 * when the extraction handler has a positive limit. The dbaUser flag picks the dictionary view for
 * all three queries. generate then takes the chosen DBObjects, reads each directory's path with
 * one reused prepared statement, and creates or updates the matching DirectoryOracle.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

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
import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHDirectoryOracle extends AbstractMOHandler {

    public static final String OBJECT_TYPE = "DIRECTORY";
    
    private static final Logger LOGGER = new Logger(
            MOHDirectoryOracle.class);
    
    /**
     * Chooses the dictionary view: true reads dba_directories and false reads all_directories; the
     * one-argument constructor leaves it false.
     */
    protected boolean dbaUser;

    public MOHDirectoryOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
        dbaUser = false;
    }

    public MOHDirectoryOracle(AbstractDBMExtractionHandler dbmeHandler,
            boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    /**
     * @see oracle.dbtools.crest.imports.metadata.AbstractMOHandler#getType()
     */
    @Override
    public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * Extract the Directory from the database schema
     * The Directory extract utility does not take in account the specified schemas.
     *  
     * @see
     * oracle.dbtools.crest.imports.metadata.AbstractMOHandler#extract(java. sql.Connection, java.util.List)
     */
    @Override
    public List extract(Connection sqlConnection, List schemas) throws SQLException {
        TimeLog.log("Extract Directory begin");
        List list = new ArrayList();
        Statement statement = sqlConnection.createStatement();
        ResultSet rs = null;
        try {
            // The WHERE clause is added only when the filter is non-null, so a null filter lists
            // every directory the chosen view shows, sorted by name through the ORDER BY.
            String filterCondition = getFilterConditionOracle("directory_name");
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("directory_name").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(dbaUser ? "dba_directories" : "all_directories").append(' ');
            if (filterCondition != null) {
                buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
            }
            buffer.append("ORDER BY").append(' ');
            buffer.append("directory_name");
            rs = statement.executeQuery(buffer.toString());
            if (rs != null) {
                while (rs.next()) {
                    String userName = rs.getString("directory_name");
                    // Each entry's selected flag follows the handler-wide all-selected setting.
                    DBObject dboUser = new DBObject(
                            AbstractDBMExtractionHandler.isAllSelected(),
                            userName,
                            OBJECT_TYPE);
                    list.add(dboUser);
                }
            	rs.close();
            }
        } catch (Exception e) {
        	// Failures are logged rather than thrown, so the caller gets whatever names were read
        	// before the error, possibly an empty list.
        	LOGGER.error("MOHDirectoryOracle.extract():", e);
        } finally {
            // Closes the result set and statement on every path, including when the query failed
            // before rs was assigned.
            Closeables.close(rs, statement);
        }
        TimeLog.log("Extract Directory begin");
        return list;
    }
    
    public List<DBObject> getDirectories(Connection sqlConnection) throws SQLException {
        List<DBObject> list = new ArrayList<DBObject>();
        Statement statement = sqlConnection.createStatement();
        ResultSet rs = null;
        try {
            String filterCondition = getFilterConditionOracle("directory_name");
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            buffer.append("directory_name").append(' ');
            buffer.append("FROM").append(' ');
            buffer.append(dbaUser ? "dba_directories" : "all_directories").append(' ');
            if (filterCondition != null) {
                buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
            }
            buffer.append("ORDER BY").append(' ');
            buffer.append("directory_name");
            String sql = buffer.toString();
            // A positive limit makes the extraction handler rewrite the query for paging; zero or
            // a negative limit runs it whole.
            int limit = getDbmeHandler().getLimit();
            if (limit > 0) {
                sql = getDbmeHandler().getPaginatedQuery(sql);
            }
            rs = statement.executeQuery(sql);
            if (rs != null) {
                while (rs.next()) {
                    // Reads by position, and position 1 is directory_name, the only selected
                    // column.
                    String tsName = rs.getString(1);
                    DBObject dboTs = new DBObject(
                            AbstractDBMExtractionHandler.isAllSelected(),
                            tsName,
                            OBJECT_TYPE);
                    list.add(dboTs);
                }
            	rs.close();
            }
        } catch (Exception e) {
            LOGGER.error("MOHDirectoryOracle.getDirectories():", e);
        } finally {
            Closeables.close(rs, statement);
        }
       return list;
    }
    /**
     * Generate the Model Objects for Directory
     * 
     * @param sqlConnection
     * @param selectedObjects
     * @see oracle.dbtools.crest.imports.metadata.AbstractMOHandler#generate(java.sql.Connection, java.util.List)
     */
    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
        PreparedStatement statement = null;
        try {
        	for (int i = 0; i < selectedObjects.size(); i++) {
	            DBObject dbo = (DBObject) selectedObjects.get(i);
	            if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
	                ResultSet rs = null;
	                try {
	                    // The statement is prepared once, on the first DIRECTORY object, and
	                    // reused with a newly bound name for each later one; the outer finally
	                    // closes it.
	                    if (null == statement) {
	                        StringBuffer buffer = new StringBuffer();
	                        buffer.append("SELECT").append(' ');
	                        buffer.append("directory_name").append(',');
	                        buffer.append("directory_path").append(' ');
	                        buffer.append("FROM").append(' ');
	                        buffer.append(dbaUser ? "dba_directories" : "all_directories").append(' ');
	                        buffer.append("WHERE").append(' ');
	                        buffer.append("directory_name").append('=').append('?');
	                        statement = sqlConnection.prepareStatement(buffer.toString());
	                    }
	                    // The name is bound as given, so it must match the stored dictionary name
	                    // exactly, e.g. DATA_DIR rather than data_dir.
	                    statement.setString(1, dbo.getName());
	                    rs = statement.executeQuery();
	                    if (rs != null) {
	                        StorageDesignOracle storage = (StorageDesignOracle) getStorageDesign();
	                        while (rs.next()) {
	                            String name = rs.getString("directory_name");
	                            String path = rs.getString("directory_path");
	                            // Looking the name up first lets a repeated import update the
	                            // existing directory's path instead of adding a second directory
	                            // with the same name.
	                            DirectoryOracle directory = (DirectoryOracle) storage.getDirectorySet().getByName(name);
	                            if (directory == null) {
	                                directory = storage.getDirectorySet().createDirectory();
	                                directory.setName(name);
	                            }
	    						// names that are not all upper case need quoting
	    						if (!name.equals(name.toUpperCase())) {
	    							// For example, Data_Dir upper-cases to DATA_DIR, differs, and
	    							// is flagged, while DATA_DIR compares equal and is left
	    							// unflagged.
	    							directory.setNameHasQuotes(true);
	    						}
	                            directory.setDirPath(path);
	                            stampModelObject(directory, dbo);
	                        }
	                        rs.close();
	                    }
	                } catch (Exception e) {
	                    LOGGER.error("MOHDirectoryOracle.generate():", e);
	                } finally {
	                    Closeables.close(rs);
	                }
	            }
	            // Counting and recording as handled happen for every DIRECTORY object, even when
	            // the query above threw, because that exception is caught inside the loop.
	            if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
	                importLog.incrementImportedStatements();
	                this.addToHandledObjects(dbo);
	            }
            }
        } finally {
            // Closes the shared prepared statement once all objects are processed or an uncaught
            // error leaves the loop.
            Closeables.close(statement);
        }
    }
}
