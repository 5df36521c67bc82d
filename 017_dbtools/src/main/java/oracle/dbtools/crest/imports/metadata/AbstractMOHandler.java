/*
 * Base class for handlers that import one kind of database object, each kind named by getType(),
 * into the design held by the extraction handler. Subclasses implement generate() to read metadata
 * from a JDBC connection and build model objects. The handler looks up its entry in the extraction
 * handler's show list to decide visibility and to build a name filter. Handled DBObjects are
 * recorded in a shared list, so callers can strip them from a selection until reset() clears it.
 * Helpers read result-set columns without failing, map JDBC type codes to names and stamp model
 * objects with their source schema and name.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

public abstract class AbstractMOHandler implements DBMOConstants {

	/**
	 * Property key under which a model object carries its source schema name; subclasses read it
	 * to scope metadata queries.
	 */
	protected static final String SCHEMA_PROPERTY = "schema";
	
	
	/**
	 * Supplies the design, the show list and the other shared import state to every helper here.
	 */
	protected AbstractDBMExtractionHandler dbmeHandler;
	
	// Maintained objects
	protected List<DBObject> handledObjects = new ArrayList<DBObject>();
	
	/**
	 * Only stored and returned here; nothing in this class branches on it.
	 */
	private boolean supportInformation_Schema = false;
	
	/**
	 * Progress counter that subclasses update; this class only gets and sets it.
	 */
	protected int countOfProcessedObjedcts = 0;
	
	public AbstractMOHandler(AbstractDBMExtractionHandler dbmeHandler) {
		this.dbmeHandler = dbmeHandler;
	}

	public abstract String getType(); 
	
	public abstract void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException;
	
	/**
	 * Default returns an empty list, so a handler that does not override it contributes no objects
	 * to the extraction step.
	 */
	public List extract(Connection sqlConnection, List schemas) throws Exception{
		return new ArrayList();
	};
	
	/**
	 * Returns the first show-list entry whose handler type equals getType() exactly, or null if
	 * there is no list or no match.
	 */
	protected ImportDBShowEntry getShowEntry() {
		List showList = getDbmeHandler().getShowList();
		if (showList != null) {			
			Iterator it = showList.iterator();
			while (it.hasNext()) {
				ImportDBShowEntry showEntry = (ImportDBShowEntry)it.next();
				if (getType().equals(showEntry.getHandlerType())) {
					return showEntry;	
				}
			}
		}
		return null;
	}
	
	/**
	 * Defaults to true when no entry matches, so handlers missing from the show list still show
	 * their objects.
	 */
	protected boolean showObjects() {
		ImportDBShowEntry showEntry = getShowEntry();
		if (showEntry != null) {
			return showEntry.isShow();			
		}
		return true;		
	}	


	/**
	 * Builds a case-sensitive LIKE clause on nameColumn from the entry's filter, or returns null
	 * if there is no entry or the trimmed filter is empty. Example: filter " a_b'c " on NAME gives
	 * "NAME LIKE '%a@_b''c%' ESCAPE '@' ".
	 */
	protected String getFilterConditionOracle(String nameColumn) {
		ImportDBShowEntry showEntry = getShowEntry();
		if (showEntry != null) {
			String entryFilter = showEntry.getFilter();
			if (entryFilter != null) {
				entryFilter = entryFilter.trim();
				if (!entryFilter.isEmpty()) {

					boolean addEscapeChar = false;
					
					// Doubling single quotes keeps the filter inside the SQL string literal.
					entryFilter = entryFilter.replace("'", "''");
					
					// An underscore is a one-character wildcard in LIKE, so it is prefixed with
					// '@' and the ESCAPE clause is added, making it match only a literal
					// underscore.
					if (entryFilter.indexOf('_') > -1) {// Address '_' char
						addEscapeChar = true;
						entryFilter = entryFilter.replaceAll("_", "@_");
					}			

					
					StringBuffer buffer = new StringBuffer();
					buffer.append(nameColumn).append(" LIKE '%");
					buffer.append(entryFilter).append("%' ");
					if (addEscapeChar) {
						buffer.append("ESCAPE '@' ");						
					}
					return buffer.toString();
				}
			}
		}
		return null;
	}

	/**
	 * Maps a java.sql.Types code to a type name, returning null for any code not listed. Some
	 * codes map to a different name, such as LONGVARBINARY to IMAGE, NVARCHAR to VARCHAR and ROWID
	 * to CHAR.
	 */
	public static String getSQLDataType(short type) {
		switch (type) {
		case Types.BIGINT:
			return "BIGINT"; // -5
		case Types.BINARY:
			return "BINARY"; // -2
		case Types.BIT:
			return "BIT"; // -7
		case Types.BLOB:
			return "BLOB"; // 2004
		case Types.BOOLEAN:
			return "BOOLEAN"; // 16
		case Types.CHAR:
			return "CHAR"; // 1
		case Types.CLOB:
			return "CLOB"; // 2005
		case Types.DATALINK:
			return "DATALINK"; // 70
		case Types.DATE:
			return "DATE"; // 91
		case Types.DECIMAL:
			return "DECIMAL"; // 3
		case Types.DISTINCT:
			return "DISTINCT"; // 2001
		case Types.DOUBLE:
			return "DOUBLE"; // 8
		case Types.FLOAT:
			return "FLOAT"; // 6
		case Types.INTEGER:
			return "INTEGER"; // 4
		case Types.LONGVARBINARY:
			return "IMAGE"; // -4
		case Types.LONGVARCHAR:
			return "LONG VARCHAR"; // -1
		case Types.NUMERIC:
			return "NUMERIC"; // 2
		case Types.NVARCHAR:
			return "VARCHAR"; // -9
		case Types.REAL:
			return "REAL"; // 7
		case Types.ROWID:
			return "CHAR"; // -8
		case Types.SMALLINT:
			return "SMALLINT"; // 5
		case Types.STRUCT:
			return "STRUCT"; // 2002
		case Types.TIME:
			return "TIME"; // 92
		case Types.TIMESTAMP:
			return "TIMESTAMP"; // 93
		case Types.TINYINT:
			return "TINYINT"; // -6
		case Types.VARBINARY:
			return "VARBINARY"; // -3
		case Types.VARCHAR:
			return "VARCHAR"; // 12
		}
		return null;
	}
	/**
	 * Each getColumn overload swallows every exception, such as a missing column or a closed
	 * result set, and returns null or the given default instead. A null result set also yields the
	 * default.
	 */
	public String getColumn(ResultSet resultSet, String column) {
		String result = null;
		if (resultSet != null) {
			try {
				result = resultSet.getString(column);
			} catch (Exception ignore) {
			}
		}
		return result;
	}

	public boolean getColumn(ResultSet resultSet, String column, boolean defaultValue) {
		boolean result = defaultValue;
		if (resultSet != null) {
			try {
				result = resultSet.getBoolean(column); 
			} catch (Exception ignore) {
			}
		}
		return result;
	}

	public int getColumn(ResultSet resultSet, String column, int defaultValue) {
		int result = defaultValue;
		if (resultSet != null) {
			try {
				result = resultSet.getInt(column); 
			} catch (Exception ignore) {
			}
		}
		return result;
	}

	protected void dumpResultSet(ResultSet rs) {		
		try {
			while (rs.next()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				}
			}
		} catch (Exception e) {			
			Logger.error(e);
		}
		
	}
	
	protected void dumpBuffer(StringBuffer buffer) {
	}

	public Design getDesign() {
		return dbmeHandler.getDesign();
	}
	
	public StorageDesign getStorageDesign() {
		return getDesign().getRelationalDesign().getStorageDesign();
	}

	public RelationalDesign getRelationalDesign() {
		return getDesign().getRelationalDesign();
	}
	
	public AbstractDBMExtractionHandler getDbmeHandler() {
		return dbmeHandler;
	}

	protected void addToHandledObjects(DBObject dbo) {
		handledObjects.add(dbo);
	}
	
	public List<DBObject> getHandledObjects() {
		return handledObjects;
	}
	
	/**
	 * Removes from the caller's list every element equal to a handled object, so it mutates the
	 * argument rather than this handler.
	 */
	public void clearHandledObjects(List selectedObjects) {
		selectedObjects.removeAll(handledObjects);
	}
	
	public void stampModelObject (ModelObject obj, DBObject dbo) {
		stampModelObject(obj, dbo.getSchema(), dbo.getName());
	}
	
	/**
	 * Stamps nothing when the storage object or its schema object is null.
	 */
	public void stampModelObject (ModelObject obj, StorageObject stoObj, String objectName) {
		if (stoObj != null && stoObj.getSchemaObject() != null) {
			String schemaName = stoObj.getSchemaObject().getName();
			stampModelObject(obj, schemaName, objectName);
		}

	}

	public void stampModelObject (ModelObject obj, RelationalObjectProxy proxy, String objectName) {
		
		// The proxy's schema object name, when present, overrides the schema taken from the
		// wrapped object.
		String schemaName = proxy.getObject().getSchema();
		if (proxy.getSchemaObject() != null) {
			schemaName = proxy.getSchemaObject().getName();
		}
		
		stampModelObject(obj, schemaName, objectName);
	}
	
	public void stampModelObject (ModelObject obj, String schemaName, String objectName) {
		// A null schema is stored as an empty string, while the object name is stored as given.
		obj.setSourceObjSchema(schemaName != null ? schemaName : "");
		obj.setSourceObjName(objectName);
	}

	
	/**
	 * Clears only the handled list; the processed-object counter keeps its value.
	 */
	public void reset() {
		handledObjects.clear();
	}

	/**
	 * Empty hook that subclasses may override to run after generate().
	 */
	public void postGenerateProcessing(Connection sqlConnection) {
	}

	
	/**
	 * Returns the first object whose type and name both match exactly, or null if any argument is
	 * null or nothing matches.
	 */
	protected DBObject findObject(List<DBObject> dbObjs, String type, String name) {
		DBObject val = null;
		if (dbObjs != null && type != null  && name != null) {
			Iterator iterator = dbObjs.iterator();
			while (iterator.hasNext()) {
				DBObject dbObj = (DBObject)iterator.next();
				if (dbObj.getType().equals(type) && dbObj.getName().equals(name)) {
					val = dbObj;
					break;
				}
			}
		}
		return val;
	}

	public boolean isSupportInformation_Schema() {
		return supportInformation_Schema;
	}

	public void setSupportInformation_Schema(boolean supportInformation_Schema) {
		this.supportInformation_Schema = supportInformation_Schema;
	}

	/**
	 * Empty hook that subclasses may override to run before generate().
	 */
	public void preGenerateProcessing(Connection sqlConnection, List<DBObject> selectedObject) {		
	}
	
	/**
	 * Counts the selected objects whose type matches getType(), ignoring case; every element must
	 * be a DBObject or the cast fails.
	 */
	public int getCountOfObjectsToProcess(List selected) {
		int res = 0;
		Iterator it = selected.iterator();
		while (it.hasNext()) {
			DBObject dbo = (DBObject)it.next();
			if (getType().equalsIgnoreCase(dbo.getType())) {
				res++;
			}
		}
		
		return res;
	}

	public int getCountOfProcessedObjedcts() {
		return countOfProcessedObjedcts;
	}

	public void setCountOfProcessedObjedcts(int countOfProcessedObjedcts) {
		this.countOfProcessedObjedcts = countOfProcessedObjedcts;
	}


}
