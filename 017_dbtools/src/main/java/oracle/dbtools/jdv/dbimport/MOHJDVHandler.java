/*
 * Abstract base for handlers that turn database objects into property objects. Subclasses supply
 * generate and may override extract, which by default returns a new empty list. DBA checks and the
 * database version are delegated to the DBMExtractionHandlerJDV given at construction.
 */
package oracle.dbtools.jdv.dbimport;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.PropertiesObject;

public abstract class MOHJDVHandler {
	DBMExtractionHandlerJDV dbmeHandler;

	public MOHJDVHandler(DBMExtractionHandlerJDV dbmeHandler) {
		this.dbmeHandler = dbmeHandler;
	}

	public abstract List<PropertiesObject> generate(Connection sqlConnection, List<DBObject> list) throws SQLException, IOException;
	
	
	// default implementation extracts no objects
	public List<DBObject> extract( Connection sqlConnection, List<String> schemas) throws Exception {
		return new ArrayList<DBObject>();
	}
	/**
	 * This form uses the instance's cached four-view answer, while the list form below queries on
	 * every call.
	 */
	public boolean isDBA(Connection sqlConnection) throws SQLException {
		return dbmeHandler.hasDbaAccess(sqlConnection);
	}
	public boolean isDBA(Connection sqlConnection, List<String> names) throws SQLException {
		return dbmeHandler.hasDbaAccess(sqlConnection, names);
	}
	public double getDBVersion() {
		return dbmeHandler.getDBVersion();
	}
}
