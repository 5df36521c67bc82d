/*
 * Static entry points that turn request properties (object type, owner, name, include-schema flag,
 * format) into JSON or DDL text for duality views. getObjectDetails routes a view lookup to a new
 * extraction handler per call, and getDualityViewDDL routes the request body to a GQL or SQL
 * generator by format. A separate import path parses a JSON list of objects, builds a fresh
 * in-memory Design with most optional import features off, imports those objects over the
 * connection, and renders the resulting tables as a JSON document. That path writes the static
 * fields Design.dmInternalsDistDir and MetaFileLoader.DMWEB, which are shared process-wide.
 */
package oracle.dbtools.jdv;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.DBMExtractionHandlerOracle;
import oracle.dbtools.crest.imports.metadata.oracle.SchemaDDLGenerator;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableSet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.metadata.MetaFileLoader;
import oracle.dbtools.crest.model.persistence.LogicalDataTypesReader;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.options.Settings;
import oracle.dbtools.jdv.dbimport.DBMExtractionHandlerJDV;
import oracle.dbtools.jdv.dbimport.MOHJDViewHandler;
import oracle.dbtools.jdv.dbimport.Transform;
import oracle.dbtools.jdv.ddl.GqlGenerator;
import oracle.dbtools.jdv.ddl.SqlGenerator;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.modeler.SdnRequestWrapper;

public class JDVUtil {
	
	/**
	 * Property keys read from the request wrapper by getObjectDetails and getDualityViewDDL.
	 */
	public static final String TYPE_OF_OBJECT = "typeOfObject";
	public static final String OBJECT_OWNER = "objectOwner";
	public static final String OBJECT_NAME = "objectName";
	public static final String OBJECTS_DETAILS_QUERY = "OBJECTS_DETAILS_QUERY";
	public static final String OBJECTS_DETAILS_RESULT = "OBJECTS_DETAILS_RESULT";
	
	/**
	 * Values of the typeOfObject property; they are compared exactly, so case matters.
	 */
	public static final String DUALITY_VIEW = "DUALITY_VIEW";	
	public static final String INCLUDE_SCHEMA = "includeSchema";
	public static final String JDV_CONTEXT = "JDV_CONTEXT";
	public static final String JDV_JSON_SCHEMA = "JDV_JSON_SCHEMA";	
	/**
	 * Format values are compared ignoring case; SQL_QUERY holds the text ddl_query.
	 */
	public static final String FORMAT = "format";
	public static final String GQL = "gql";
	public static final String DDL = "ddl";
	public static final String GQL_QUERY = "gql_query";
	public static final String SQL_QUERY = "ddl_query";	
	public static final String TRUE = "true";
	
	/**
	 * Loads the view through a new extraction handler and serializes it with the flag set to true.
	 */
	public static String getJDViewJson(Connection conn, String owner, String name) throws SQLException, IOException {
		DBMExtractionHandlerJDV eh = new DBMExtractionHandlerJDV(conn);
		JDVView view = eh.getJDVView(conn, owner, name);
		return view.toJSONString(true);
	}

	public static String getJDVViewAndUsedTablesDetails(Connection conn, String schema, String name) throws SQLException, IOException {
		DBMExtractionHandlerJDV eh = new DBMExtractionHandlerJDV(conn);
		return eh.getJDVViewAndUsedTablesDetails(conn, schema, name);
	}

	public static String getJDV_JSON_Schema(Connection conn, String schema, String name) throws SQLException, IOException {
		DBMExtractionHandlerJDV eh = new DBMExtractionHandlerJDV(conn);
		MOHJDViewHandler moh = new MOHJDViewHandler(eh);
		return moh.getJsonSchemaWithOrder(conn, schema, name);
	}
	
	/**
	 * Instance-level delegate to the static getObjectDetailsQueryResult.
	 */
	public String getObjectsDetailsResult(Connection conn, String json) throws SQLException, IOException {
		return getObjectDetailsQueryResult(conn, json);
	}

	/**
	 * Builds an empty design with logical types loaded and one relational model installed as
	 * current, marked as importing and loading, with PK change propagation off. Partitions,
	 * secondary tables, column details, spatial properties, triggers and structured-type scanning
	 * are disabled, storage, tablespace, logging and default clauses are left out of DDL, and
	 * comment import stays on.
	 */
	public static Design getDesign() {
		Design des = new Design();
		LogicalDataTypesReader lr = new LogicalDataTypesReader();
		lr.recreateLogicalTypes(des);
		RelationalDesign relModel = des.addRelationalDesign();
		des.setRelationalDesign(relModel);
		des.setPropagatePKChahges(false);
		des.setImporting(true); // set working also as loading process
		des.setLoading(true);
		Settings settings = des.getSettings();
		settings.setImportPartitions(false);
		settings.setImportSecondaryTables(false);
		settings.setImportColumnDetails(false);
		settings.setImportSpatialProperties(false);
		settings.setImportTriggers(false);
		settings.setScanForUsedStructuredTypes(false);

		// Default : transitianal
		settings.setIncludeDefaultSettingsInDDL(false);
		// Default : NO SEGMENT_ATTRIBUTES_CLAUSES
		settings.setIncludeStorageInDDL(false);
		// Default : NO TABESPACE
		settings.setIncludeTablespaceInDDL(false);
		// Default : NO LOGGING
		settings.setIncludeLoggingInDDL(false);
		
		settings.setImportCommentsInRDBMS(true);
		return des;
	}
	
	public static String getObjectDetails(Connection conn, SdnRequestWrapper wrapper) throws SQLException, IOException {
		String typeOfObject = wrapper.getProperty(TYPE_OF_OBJECT);
		String objectOwner = wrapper.getProperty(OBJECT_OWNER);
		String objectName = wrapper.getProperty(OBJECT_NAME);
		// Owner and name must both be non-null and non-empty; otherwise, or when the type matches
		// none of the three constants, the result is an empty string.
		boolean valid = objectOwner != null && objectName != null && !objectOwner.isEmpty() && !objectName.isEmpty();

		if (valid) {
			if (JDVUtil.DUALITY_VIEW.equals(typeOfObject)) {
				return getJDViewJson(conn, objectOwner, objectName);
			} else if (JDVUtil.JDV_CONTEXT.equals(typeOfObject)) {
				return getJDVViewAndUsedTablesDetails(conn, objectOwner, objectName);  
			} else if (JDVUtil.JDV_JSON_SCHEMA.equals(typeOfObject)) {
				return getJDV_JSON_Schema(conn, objectOwner, objectName);  
			}
		}
		return "";
	}

	/**
	 * Order matters: the static flags are set before the design is built, handler.init must run
	 * before getRDBMSSite, and the storage design is opened before generateDesign imports the
	 * objects.
	 */
	static List<Table> getDetailsForObjects(Connection conn, String json) throws SQLException {
		List<Table> res = new ArrayList<Table>();
		
		Design.dmInternalsDistDir = SchemaDDLGenerator.webPath;
		MetaFileLoader.DMWEB = true;
		Design des = JDVUtil.getDesign();

		RelationalDesign relModel = des.getRelationalDesign();
		DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(des);
		handler.init(conn);
		relModel.setSelectedRDBMSSite(handler.getRDBMSSite());
		StorageDesign sd = relModel.getStorageDesign();
		sd.openStorageDesign();

		List<DBObject> objects = getObjectsToImport(json);
		ImportLogger importLog = new ImportLogger();
		// Import messages are collected in this local ImportLogger and are not passed back to the
		// caller.
		handler.generateDesign(conn, objects, importLog);
		
		TableSet ts = relModel.getTableSet();
		// Copies every table now in the model's table set, in index order, which can include more
		// than the objects requested.
		for(int i=0; i < ts.size(); i++) {
			Table t = (Table)ts.getElement(i);
			res.add(t);
		}
						
		return res;
	}
	
	/**
	 * Produces {"objectType":"OBJECTS_DETAILS_RESULT", "items":[...]} through string
	 * concatenation, or {} when no table was imported.
	 */
	public static String getObjectDetailsQueryResult(Connection conn, String json) throws IOException, SQLException {
		List<Table> list = getDetailsForObjects(conn, json);
		
		if(list.size() > 0) {
			String res = "{\"objectType\":\"" + OBJECTS_DETAILS_RESULT + "\"";
			res += ",\n\"items\":" + Transform.getUsedTablesAsJSONArray(list) + "\n}";
			return res;
		} else {
			return "{}";
		}
	}
	
	/**
	 * The input must be a JSON object, since readObject rejects other top-level values. Items that
	 * are not objects, or that lack any of objectType, owner and name, are skipped; for example,
	 * {"items":[{"objectType":"TABLE","owner":"HR","name":"EMP"},{"owner":"HR"}]} yields one
	 * DBObject, built in the order name, type, owner.
	 */
	public static List<DBObject> getObjectsToImport(String json) {
		List<DBObject> res = new ArrayList<DBObject>();
		InputStream stream = null;
		JsonObject jdoc = null;
				
		stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		jdoc = Json.createReader(stream).readObject();	
		
		if (jdoc != null) {
			// get array of items
			JsonArray items = jdoc.getJsonArray("items");
			// getJsonArray returns null when the items key is absent, which leaves the result
			// empty.
			if (items != null)
				for (JsonValue val : items) {
					if ((val instanceof JsonObject)) {
						JsonObject item = (JsonObject) val;
						String type = item.getString("objectType", null);
						String owner = item.getString("owner", null);
						String name = item.getString("name", null);
						if (owner != null && name != null && type != null)
							res.add(new DBObject(true, name, type, owner)); 
					}
				}
		}
		
		return res;
	}
	 
	/**
	 * Ignores the connection and passes fixed false and true in the positions the other overload
	 * fills with its update and include-schema flags.
	 */
	public static String getDualityViewDDL(Connection connection, String json, boolean queryOnly, boolean checkMixedCase) {
		return SqlGenerator.getViewDefinition(json, false, true, queryOnly, checkMixedCase);
	}

	public static String getDualityViewDDL(Connection connection, SdnRequestWrapper wrapper) throws SQLException, IOException {
		String typeOfObject = wrapper.getProperty(TYPE_OF_OBJECT);
		String objectOwner = wrapper.getProperty(OBJECT_OWNER);
		String objectName = wrapper.getProperty(OBJECT_NAME);
		String includeSchema = wrapper.getProperty(INCLUDE_SCHEMA);
		boolean queryOnly = true; 
		boolean checkMixedCase = false;

		if (DUALITY_VIEW.equals(typeOfObject)) {
			// Update mode applies only when both owner and name are present and non-empty;
			// include-schema is on only for a case-insensitive "true".
			boolean update = objectOwner != null && objectName != null && !objectOwner.isEmpty() && !objectName.isEmpty();
			boolean inclSchema = TRUE.equalsIgnoreCase(includeSchema);

			// A null format or gql selects GQL and ddl selects SQL; ddl_query and gql_query call
			// the five-argument generators with true and false. For example, DDL_QUERY reaches the
			// SQL branch.
			String format = wrapper.getProperty(FORMAT);
			// default - gql
			if (format == null || GQL.equalsIgnoreCase(format)) {
				return GqlGenerator.getViewDefinition(wrapper.getRequestBody(), update, inclSchema);
			} else if (DDL.equalsIgnoreCase(format)) {
				return SqlGenerator.getViewDefinition(wrapper.getRequestBody(), update, inclSchema);
			} else if (SQL_QUERY.equalsIgnoreCase(format)) {
				return SqlGenerator.getViewDefinition(wrapper.getRequestBody(), update, inclSchema, true, false);
			} else if (GQL_QUERY.equalsIgnoreCase(format)) {
				return GqlGenerator.getViewDefinition(wrapper.getRequestBody(), update, inclSchema, true, false);
			}
		}
		// Reached for any type other than DUALITY_VIEW or for an unrecognized format.
		return "";
	}

}
