/*
 * Serves scheduler metadata requests by turning scheduler objects into DDL or JSON and by writing
 * PL/SQL dependency reports to a request's output. A scheduler object can come from a JSON
 * description, loaded into a model via createObject and JSONToPropertiesObject, or from the
 * database through a DBMExtractionHandlerScheduling built fresh in each call. The two sources are
 * paired by createObjectCompare when comparison DDL is wanted. Each DDL maker is handed a
 * one-element list and its text is returned. No state is kept between calls, and every method
 * works on the Connection its caller supplies.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import jakarta.json.JsonObject;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.crest.exports.ddl.scheduling.SchedulerDDLMaker;
import oracle.dbtools.crest.exports.ddl.scheduling.SchedulingSchemaDDL;
import oracle.dbtools.crest.exports.ddl.scheduling.compare.SchedulerCDDLMaker;
import oracle.dbtools.crest.imports.metadata.RequestManager;
import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.crest.model.scheduling.SchedulerChain;
import oracle.dbtools.crest.model.scheduling.SchedulerFileWatcher;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerJobClass;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;
import oracle.dbtools.crest.model.scheduling.SchedulerSchedule;
import oracle.dbtools.crest.model.scheduling.SchedulerWindow;
import oracle.dbtools.crest.model.scheduling.SchedulerWindowGroup;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerJobCompare;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerObjectCompare;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerProgramCompare;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerWindowGroupCompare;

public class SDW_SchedUtil {

	/**
	 * Request type keys; isSupportedType matches them ignoring case, while createObject compares
	 * SCHEDULER_CHAIN exactly.
	 */
	public static String CHAIN_ALL_JSON = "chain_all_json";
	
	public static String PLSQL_DEPENDENCIES = "plsql_dependencies";

	public static String PLSQL_BLOCK_DEPENDENCIES = "plsql_block_dependencies";

	public static String PLSQL_SCHEMA_DEPENDENCIES = "plsql_schema_dependencies";

	public static String CHAIN_RULES = "chain_rules";

	public static String SCHEMA_DDL = "schema_ddl";

	public static String SCHEDULER_CHAIN = "scheduler_chain";

	/**
	 * Accepts the seven scheduler object types plus the seven keys above, ignoring case; a null
	 * type yields false because equalsIgnoreCase returns false for a null argument.
	 */
	public static boolean isSupportedType(String type) {
		if ((type != null && "scheduler_job".equalsIgnoreCase(type)) || "scheduler_program".equalsIgnoreCase(type)
				|| "scheduler_schedule".equalsIgnoreCase(type) || "scheduler_file_watcher".equalsIgnoreCase(type)
				|| "scheduler_window".equalsIgnoreCase(type) || "scheduler_job_class".equalsIgnoreCase(type)
				|| "scheduler_window_group".equalsIgnoreCase(type) || CHAIN_ALL_JSON.equalsIgnoreCase(type)
				|| CHAIN_RULES.equalsIgnoreCase(type) || SCHEMA_DDL.equalsIgnoreCase(type)
				|| SCHEDULER_CHAIN.equalsIgnoreCase(type) || PLSQL_DEPENDENCIES.equalsIgnoreCase(type)
				|| PLSQL_BLOCK_DEPENDENCIES.equalsIgnoreCase(type) || PLSQL_SCHEMA_DEPENDENCIES.equalsIgnoreCase(type))
			return true;
		else
			return false;
	}

	/**
	 * The JSON is copied into a fresh model object for the type, and that single object is then
	 * rendered by SchedulerDDLMaker. Since processProperties catches its own errors, a property
	 * that fails to load gives DDL for a partly filled object rather than an exception.
	 */
	public static String getNewObjectDDL(Connection conn, String objectType, JsonObject jdoc) {
		SchedulerObject obj = createObject(objectType);

		JSONToPropertiesObject tr = new JSONToPropertiesObject();
		tr.processProperties(obj, jdoc);
		List<SchedulerObject> objects = new ArrayList<SchedulerObject>();
		objects.add(obj);
		SchedulerDDLMaker ddlm = new SchedulerDDLMaker();
		ddlm.generateDDLContent(objects);
		return ddlm.getContent();
	};

	/**
	 * Matches the type exactly and case-sensitively, unlike isSupportedType, so "SCHEDULER_JOB"
	 * gets null; any type not listed, such as the chain JSON or dependency keys, also gives null.
	 * A null type throws NullPointerException.
	 */
	static SchedulerObject createObject(String type) {
		SchedulerObject obj = null;
		if (type.equals("scheduler_job")) {
			return new SchedulerJob();
		}
		if (type.equals("scheduler_program")) {
			return new SchedulerProgram();
		}
		if (type.equals("scheduler_schedule")) {
			return new SchedulerSchedule();
		}
		if (type.equals("scheduler_file_watcher")) {
			return new SchedulerFileWatcher();
		}
		if (type.equals("scheduler_window")) {
			return new SchedulerWindow();
		}
		if (type.equals("scheduler_job_class")) {
			return new SchedulerJobClass();
		}
		if(type.equals("scheduler_window_group")) {
			return new SchedulerWindowGroup();
		}
		if(type.equals(SCHEDULER_CHAIN)) {
			return new SchedulerChain();
		}
		return obj;
	};

	
	
	/**
	 * Jobs, programs and window groups get their own compare classes, while schedules, file
	 * watchers, windows and job classes share the generic SchedulerObjectCompare. Any other type,
	 * scheduler_chain included, returns null.
	 */
	static SchedulerObjectCompare createObjectCompare(String type, SchedulerObject source, SchedulerObject target) {
		SchedulerObjectCompare obj = null;
		if (type.equals("scheduler_job")) {
			return new SchedulerJobCompare(source, target);
		}
		if (type.equals("scheduler_program")) {
			return new SchedulerProgramCompare(source, target);
		}
		if (type.equals("scheduler_schedule")) {
			return new SchedulerObjectCompare(source, target);
		}
		if (type.equals("scheduler_file_watcher")) {
			return new SchedulerObjectCompare(source, target);
		}
		if (type.equals("scheduler_window")) {
			return new SchedulerObjectCompare(source, target);
		}
		if(type.equals("scheduler_window_group")) {
			return new SchedulerWindowGroupCompare(source, target);
		}
		if(type.equals("scheduler_job_class")) {
			return new SchedulerObjectCompare(source, target);
		}
		return obj;
	}

	

	public static String getExistingObjectDDL(Connection conn, String type, String schema, String name, Logger log) {

		// Schema-level DDL covers more than one object, so it bypasses the extraction handler and
		// the DDL maker.
		if (SCHEMA_DDL.equals(type)) {
			return SchedulingSchemaDDL.getSchemaDDL(conn, schema);
		}
		// if the object exists return the DDL.
		DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);
		SchedulerObject job = handler.getSchedulerObject(conn, type, schema, name);		
		List<SchedulerObject> objects = new ArrayList<SchedulerObject>();
		objects.add(job);
		// The maker works on lists, so the one-element list renders just this object.
		SchedulerDDLMaker ddlc = new SchedulerDDLMaker();
		ddlc.generateDDLContent(objects);
		return ddlc.getContent();

	}

	/**
	 * The JSON description is the comparison source, and the object read from the database under
	 * schemaName.objectName is the target. SchedulerCDDLMaker then writes DDL from that one
	 * compare pair.
	 */
	public static String getCompareObjectDDL(Connection conn, String objectType, JsonObject jdoc, String schemaName,
			String objectName) {

		SchedulerObject source = createObject(objectType);
		JSONToPropertiesObject tr = new JSONToPropertiesObject();
		tr.processProperties(source, jdoc);
		DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);
		SchedulerObject job = handler.getSchedulerObject(conn, objectType, schemaName, objectName);
		
		SchedulerObjectCompare comp = createObjectCompare(objectType, source, job);
		List<SchedulerObjectCompare> objects = new ArrayList<SchedulerObjectCompare>();
		objects.add(comp);
		SchedulerCDDLMaker ddlc = new SchedulerCDDLMaker();
		ddlc.generateDDLContent(objects);
		return ddlc.getContent();

	}

	/**
	 * Writes nothing when schema, name or type is null or empty, or when type is not
	 * PLSQL_DEPENDENCIES. dictionaryType then picks the query, compared ignoring case: "job" and
	 * "program" have dedicated methods, and anything else goes to the general object lookup. It
	 * must be non-null once the first checks pass.
	 */
	public static void addPLSQLObjectDependencies(Connection conn, RequestManager.ContentWrapper cw, String schema, String name,
			String type, String dictionaryType, Logger log) {

		if (schema == null || schema.isEmpty() || name == null || name.isEmpty() || type == null || type.isEmpty()) {
			return;
		}
		DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);

		if (PLSQL_DEPENDENCIES.equalsIgnoreCase(type)) {
			if (dictionaryType.equalsIgnoreCase("job")) {
				MOH_PLSQL_Dependencies moh = new MOH_PLSQL_Dependencies(handler);
				String res = moh.getJobPLSQL_Dependencies(conn, cw, schema, name, dictionaryType);
				cw.writeBytes(res);
			} else if (dictionaryType.equalsIgnoreCase("program")) {
				MOH_PLSQL_Dependencies moh = new MOH_PLSQL_Dependencies(handler);
				String res = moh.getProgramPLSQL_Dependencies(conn, cw, schema, name, dictionaryType);
				cw.writeBytes(res);
			} else {
				MOH_PLSQL_Dependencies moh = new MOH_PLSQL_Dependencies(handler);
				String res = moh.getObjectDependencies(conn, cw, schema, name, dictionaryType);
				cw.writeBytes(res);
			}
		}
	}

	/**
	 * Unlike the object variant, schema and type come from the request parameters rather than from
	 * arguments, and output is written only when type equals PLSQL_BLOCK_DEPENDENCIES ignoring
	 * case.
	 */
	public static void addPLSQLBlockDependencies(Connection conn, RequestManager.ContentWrapper cw) {
		String owner = cw.getParameter("schema");
		String type = cw.getParameter("type");

		DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);

		if (PLSQL_BLOCK_DEPENDENCIES.equalsIgnoreCase(type)) {
			MOH_PLSQL_Dependencies moh = new MOH_PLSQL_Dependencies(handler);
			String res = moh.getPLSQL_blockDependencies(conn, cw, owner);
			cw.writeBytes(res);
		}

	}	
	
	/**
	 * Same flow as addPLSQLBlockDependencies, keyed on PLSQL_SCHEMA_DEPENDENCIES.
	 */
	public static void addPLSQLSchemaDependencies(Connection conn, RequestManager.ContentWrapper cw) {
		String owner = cw.getParameter("schema");
		String type = cw.getParameter("type");

		DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);

		if (PLSQL_SCHEMA_DEPENDENCIES.equalsIgnoreCase(type)) {
			MOH_PLSQL_Dependencies moh = new MOH_PLSQL_Dependencies(handler);
			String res = moh.getPLSQL_SchemaDependencies(conn, cw, owner);
			cw.writeBytes(res);
		}
	}	
	
	
	/**
	 * Returns true only when something was printed; it returns false for blank arguments or when
	 * no object is found.
	 */
	public static boolean addObjectDetails(Connection conn, PrintWriter wr, String type, String schema, String name, Logger log) {

		if (schema == null || schema.isEmpty() || name == null || name.isEmpty() || type == null || type.isEmpty()) {
			return false;
		}
		DBMExtractionHandlerScheduling handler = new DBMExtractionHandlerScheduling(conn);

		// Chain JSON and chain rules are assembled by MOHSchedulerChainAll and reported as printed
		// without checking what it returned.
		if (CHAIN_ALL_JSON.equalsIgnoreCase(type)) {
			MOHSchedulerChainAll moh = new MOHSchedulerChainAll(handler);
			wr.print(moh.getChainAllJSON(conn, schema, name));
			return true;
		} else if (CHAIN_RULES.equalsIgnoreCase(type)) {
			MOHSchedulerChainAll moh = new MOHSchedulerChainAll(handler);
			wr.print(moh.getChainValidationRules(conn, schema, name));
			return true;
		}
		
		// Every other type, including ones isSupportedType rejects, is passed to the handler; a
		// null result means nothing is printed.
		SchedulerObject job = handler.getSchedulerObject(conn,
				type, schema, name);
		if(job != null) {
			wr.print(job.toJSONString(true));
			
			
			return true;
		} else {
			return false;
		}
		
		

	}
	
	/**
	 * Unlike the schema branch of getExistingObjectDDL, this passes the request wrapper through to
	 * SchedulingSchemaDDL.
	 */
	public static String getSchemaSchedulingDDL(Connection conn,RequestManager.ContentWrapper cw, String schema) {
		return  SchedulingSchemaDDL.getSchemaDDL(conn,cw, schema);
	}

	public static void main(String[] args) {

	}

}
