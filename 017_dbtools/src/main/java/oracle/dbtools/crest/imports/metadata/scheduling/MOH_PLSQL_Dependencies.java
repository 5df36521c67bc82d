/*
 * Builds JSON dependency trees for the PL/SQL code behind Oracle Scheduler jobs, programs, ad-hoc
 * PL/SQL blocks or a whole schema. Each public entry point finds its starting objects and feeds
 * them to processObjectDependencies. That method walks the database dependency graph and fills a
 * shared map keyed by "OWNER.NAME" with HelpObj nodes. Code objects become top-level entries whose
 * code references go to codeItems, while tables, views, sequences and types hang under them as
 * items. The collected map is sorted and written by Jackson as {"items":[...]}. Query failures are
 * logged and skipped, and a serialization failure returns "{}".
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.RequestManager.ContentWrapper;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

public class MOH_PLSQL_Dependencies extends MOHSchedHandler {

	/**
	 * View names passed to dbmeHandler.hasDbaAccess when a PL/SQL block is analysed, to decide
	 * between DBA_ and ALL_ scheduler views.
	 */
	static List<String> dbaList = new ArrayList<>();
	static {
		dbaList.add("SYS.DBA_OBJECTS");
	}

	/**
	 * Maps a lower-cased caller type to the OBJECT_TYPE bound into depSQL. All package spellings
	 * map to PACKAGE BODY, so a package's dependencies are read from its body; types not listed
	 * here make processObjectDependencies return without querying.
	 */
	static Map<String, String> types;
	/**
	 * Types treated as code by isCode. They become top-level nodes and are analysed further, while
	 * every other type stays a leaf in some node's items.
	 */
	static Map<String, String> codeTypes;
	static {
		types = new HashMap<String, String>();
		types.put("package", "PACKAGE BODY");
		types.put("package_body", "PACKAGE BODY");
		types.put("package body", "PACKAGE BODY");
		types.put("procedure", "PROCEDURE");
		types.put("function", "FUNCTION");
		types.put("trigger", "TRIGGER");
		types.put("type", "TYPE");
		types.put("sequence", "SEQUENCE");
		types.put("table", "TABLE");
		
		codeTypes = new HashMap<String, String>();
		codeTypes.put("package", "PACKAGE BODY");
		codeTypes.put("package body", "PACKAGE BODY");
		codeTypes.put("procedure", "PROCEDURE");
		codeTypes.put("function", "FUNCTION");
		codeTypes.put("trigger", "TRIGGER");
		
	}
	public MOH_PLSQL_Dependencies(DBMExtractionHandlerScheduling dbmeh) {
		super(dbmeh);
	}

	/**
	 * Hierarchical query over public_dependency, starting at the object given by the three
	 * parameters (owner, name, OBJECT_TYPE) and following referenced objects with NOCYCLE. Each
	 * row's first column packs the referencing object as "owner -- name -- status -- type", with
	 * PACKAGE BODY reported as PACKAGE; the other columns describe the referenced object.
	 * SYS/SYSTEM and the listed built-in names are excluded, and rows come ordered by depth level.
	 */
	static String depSQL = "SELECT DISTINCT \r\n"
			+ "  (select a.owner ||' -- '||a.object_name || ' -- '||a.status || ' -- '||\r\n"
			+ "  case a.object_type\r\n"
			+ "  when 'PACKAGE BODY' then\r\n"
			+ "   'PACKAGE'\r\n"
			+ "   else\r\n"
			+ "    a.object_type\r\n"
			+ "  end\r\n"
			+ "  from sys.all_objects a where a.object_id = c.object_id) as object,\r\n"
			+ "   b.object_name as REF_NAME, \r\n"
			+ "   b.owner as ref_owner, \r\n"
			+ "   b.object_type ref_TYPE, \r\n"
			+ "   b.status,c.l \r\n"
			+ "FROM \r\n"
			+ "   sys.all_objects b, \r\n"
			+ "   (SELECT object_id, referenced_object_id, level l, rownum ord \r\n"
			+ "    FROM public_dependency \r\n"
			+ "    START WITH OBJECT_ID = (SELECT OBJECT_ID FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME  = ? and object_type = ? ) --and object_type = 'PACKAGE BODY')\r\n"
			+ "    CONNECT BY NOCYCLE   prior referenced_object_id = object_id ) c \r\n"
			+ "WHERE b.object_id = c.referenced_object_id \r\n"
			+ "AND b.owner NOT IN ('SYS', 'SYSTEM') \r\n"
			+ "AND b.object_name not in ('DUAL','SYS_STUB_FOR_PURITY_ANALYSIS','STANDARD','JSON_OBJECT_T','JSON_ELEMENT_T','DUAL','ODCIVARCHAR2LIST', 'JSON_ARRAY_T')\r\n"
			+ "and b.object_type in ('TABLE','VIEW','PACKAGE','PROCEDURE','FUNCTION', 'SEQUENCE', 'TRIGGER', 'TYPE') order by l";
	
	/**
	 * Analyses one named object, then a second pass covers packages that were only seen as
	 * references. The map is shared across both passes, so an object met twice keeps a single
	 * node.
	 */
	public String getObjectDependencies(Connection conn, ContentWrapper cw, String owner, String name, String objectType) {
		Map<String, HelpObj> objects = new HashMap<>();
		processObjectDependencies(conn, cw, owner, name, objectType, objects);
		
		// now we process the referenced packages whose details were not collected earlier
		Map<String, HelpObj> notprocessed = getCodeObjectsWithoutDetails(objects);
		for (HelpObj obj : notprocessed.values()) {
			processObjectDependencies(conn, cw, obj.owner, obj.name, obj.type, objects);
		}
		// add the not processed objects that are still missing in the result
		for (HelpObj obj : notprocessed.values()) {
			// Packages whose query returned no rows are still absent from the map; they are added
			// as bare nodes so each referenced package appears in the result.
			HelpObj item = objects.get(obj.getLongName());
			if (item == null) {
				objects.put(obj.getLongName(), obj);
			}
		}		
		
		// Only items lists are sorted; codeItems keep the order in which the query delivered them.
		sortItemsInObjects(objects);

		// Result wraps the node list so the JSON top level is an object with an "items" array;
		// Jackson serializes the public getters of Result and HelpObj.
		Result result = new Result();
		result.items = new ArrayList(objects.values());

		ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
		try {
			String json = writer.writeValueAsString(result);
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			cw.logError("Error in processing PL/SQL object dependencies", e);
		}
		
		return "{}";
	}

	public String getJobPLSQL_Dependencies(Connection conn, ContentWrapper cw, String owner, String jname, String objectType) {
		// With DBA access the DBA_ view is read, so jobs of other owners are visible; otherwise
		// ALL_ limits the lookup to what the session may see.
		boolean dba = dbmeHandler.hasDbaAccess(conn);
		String vname = dba ? "SYS.DBA_SCHEDULER_JOBS" : "SYS.ALL_SCHEDULER_JOBS";
		
		String sql = "select j.JOB_TYPE, j.JOB_ACTION,j.PROGRAM_OWNER, j.PROGRAM_NAME from "+vname+" j "
				   + " where j.owner = ? and j.job_name = ? and (j.JOB_TYPE is null or j.JOB_TYPE in ('STORED_PROCEDURE','PLSQL_BLOCK','PROGRAM'))";
		
		String job_type = null;
		String job_action = null;
		String program_owner = null;
		String program_name = null;
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// Only the first matching row is read; if none matches, every field stays null and the
			// method ends with "{}".
			String name = Token.getName(jname);
			ps.setString(1, owner); // default owner
			ps.setString(2, name);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					job_type = rs.getString(1);
					job_action = rs.getString(2);
					program_owner = rs.getString(3);
					program_name = rs.getString(4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			cw.logError("Error in processing PL/SQL object dependencies", e);
		}
		
		// STORED_PROCEDURE actions name a procedure and go through parseAction; PLSQL_BLOCK
		// actions are analysed as source text. When the type or action is missing but a program is
		// set, the program's own action is analysed instead.
		if (job_type != null && job_action != null) {
			if ("STORED_PROCEDURE".equals(job_type)) {
				Set<String> userSet = new HashSet<String>();
				MOHSchedulerChainAll.getUsers(conn, userSet, dba);
				HelpObj hobj = parseAction(owner, job_action, userSet);
				// isDefined is false when the job owner passed in is null, and the method then
				// returns "{}".
				if (hobj.isDefined()) {
					return getObjectDependencies(conn, cw, hobj.owner, hobj.name, hobj.type);
				}
			} else if (job_type != null && "PLSQL_BLOCK".equals(job_type)) {
				return getPLSQL_blockDependencies(conn, cw, owner, "Job - "+jname, job_action);
			}
			
		} else if (program_owner != null && program_name != null) {
			// The last argument is not used for the program lookup, which filters only by owner,
			// name and program type.
			return getProgramPLSQL_Dependencies(conn, cw, program_owner, program_name, "PRORAM");
		}	
		
		return "{}";
	}
	
	/**
	 * Mirrors getJobPLSQL_Dependencies for a scheduler program: reads PROGRAM_TYPE and
	 * PROGRAM_ACTION, then dispatches to stored-procedure or PL/SQL block analysis.
	 */
	public String getProgramPLSQL_Dependencies(Connection conn, ContentWrapper cw, String owner, String jname, String objectType) {
		boolean dba = dbmeHandler.hasDbaAccess(conn);
		String vname = dba ? "SYS.DBA_SCHEDULER_PROGRAMS" : "SYS.ALL_SCHEDULER_PROGRAMS";
		
		String sql = "select j.PROGRAM_TYPE, j.PROGRAM_ACTION from "+vname+" j "
				   + " where j.owner = ? and j.program_name = ?  and j.PROGRAM_TYPE in ('STORED_PROCEDURE','PLSQL_BLOCK')";
		
		String program_type = null;
		String program_action = null;
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			String name = Token.getName(jname);
			ps.setString(1, owner); // default owner
			ps.setString(2, name);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					program_type = rs.getString(1);
					program_action = rs.getString(2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			cw.logError("Error in processing PL/SQL object dependencies", e);
		}
		
		if (program_type != null && program_action != null) {
			if ("STORED_PROCEDURE".equals(program_type)) {
				Set<String> userSet = new HashSet<String>();
				MOHSchedulerChainAll.getUsers(conn, userSet, dba);
				HelpObj hobj = parseAction(owner, program_action, userSet);
				if (hobj.isDefined()) {
					return getObjectDependencies(conn, cw, hobj.owner, hobj.name, hobj.type);
				}
			} else if ("PLSQL_BLOCK".equals(program_type)) {
				// The block node is labelled "Job - " plus the program name, so it is keyed as
				// owner.label in the result map.
				return getPLSQL_blockDependencies(conn, cw, owner, "Job - "+jname, program_action);
			}		
		}	
		
		return "{}";
	}	
	
	/**
	 * Turns a STORED_PROCEDURE action into owner, name and type, with jowner as default owner. For
	 * example, "HR.PKG.PROC" with HR in userSet gives HR.PKG as PACKAGE BODY. "PKG.PROC" with PKG
	 * not a user gives jowner.PKG as PACKAGE BODY, and "SCOTT.PROC" with SCOTT a user gives
	 * SCOTT.PROC as PROCEDURE.
	 */
	HelpObj parseAction(String jowner, String action, Set<String> userSet) {
		String owner = jowner;
		HelpObj obj = new HelpObj();
		obj.owner = jowner;
		obj.name = action;
		obj.type = "PROCEDURE";

		// A dot at position 0, or no dot at all, leaves the whole action as the procedure name
		// under jowner.
		if (action.indexOf('.') > 0) {
			// The split pattern is a regex escape for '.', since a bare "." would match any
			// character.
			String[] parts = action.split("\\x2e");
			// Three parts can only be owner.package.subprogram, so the object to analyse is the
			// package body; the subprogram part is never read.
			if (parts.length == 3) {
				obj.type = "PACKAGE BODY";
			}

			// Only the first two parts matter; quoted parts go through Token.getName, and unquoted
			// ones are upper-cased with Locale.ROOT to match dictionary names.
			for (int i = 0; i < 2; i++) {
				String part = parts[i];
				if (part.charAt(0) == '"') {
					part = Token.getName(part);
				} else {
					part = part.toUpperCase(Locale.ROOT);
				}

				// A first part that is not a known user is taken as a package name in the job
				// owner's schema, so parsing stops there.
				if (i == 0) {
					if (!userSet.contains(part)) {
						// it is package name
						obj.name = part;
						obj.type = "PACKAGE BODY";
						return obj;
					} else {
						obj.owner = part;
					}
				} else {
					obj.name = part;
				}
			}
		}

		return obj;
	}
	
	/**
	 * Convenience overload that passes no root node.
	 */
	public void processObjectDependencies(Connection conn, ContentWrapper cw, String owner, String name, String objectType, Map<String, HelpObj> objects) {
		processObjectDependencies(conn, cw, owner, name, objectType, objects, null);
	}
	
	public void processObjectDependencies(Connection conn, ContentWrapper cw, String owner, String name, String objectType, Map<String, HelpObj> objects,
			HelpObj root) {

		// Looked up in lower case, so "PACKAGE", "Package" and "package" all select PACKAGE BODY.
		String type = types.get(objectType.toLowerCase(Locale.ROOT));
		if (type == null) {
			return;
		}
		
		// Non-code nodes already placed in some node's items are reused when they reappear as a
		// referencing object. Their own references then nest under that existing node instead of
		// creating a parallel one.
		Map<String, HelpObj> nonCode = getNonCodeObjectsMap(objects);
		
		
		try (PreparedStatement ps = conn.prepareStatement(depSQL)) {

			ps.setString(1, owner);
			ps.setString(2, name);
			ps.setString(3, type);

			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String obj = rs.getString(1);
					String refName = rs.getString(2);
					String refOwner = rs.getString(3);
					String refType = rs.getString(4);
					String refStatus = rs.getString(5);

					// A null first column, from a referencing object not visible in all_objects,
					// yields no parts, and the row is skipped by the length check.
					String params[] = obj == null ? new String[0] : obj.split(" -- ");
					
					HelpObj roh = new HelpObj(refOwner, refName, refType, refStatus);
					// Exactly four parts are required, so an owner or name containing " -- " also
					// causes the row to be skipped.
					if (params.length == 4) {
						String oh_owner = params[0];
						String oh_name = params[1];
						String oh_status = params[2];
						String oh_type = params[3];
						
						String long_name = oh_owner+"."+oh_name;
						
						// Referencing code objects become top-level entries keyed "OWNER.NAME";
						// non-code ones live only in nonCode and reach the output through some
						// items list.
						HelpObj oh = objects.get(long_name);
						if (oh == null) {
							if (isCode(oh_type)) {
								oh = new HelpObj(oh_owner, oh_name, oh_type, oh_status);
								objects.put(long_name, oh);
							} else {
								oh = nonCode.get(long_name);
								if (oh == null) {
									oh = new HelpObj(oh_owner, oh_name, oh_type, oh_status);
									nonCode.put(long_name, oh);
								}
							}
						}
						
						// If the referenced object already reaches this one through its used names
						// or codeItems, adding it as a code reference would close a loop. It is
						// filed under items instead, where hasChild does not descend.
						HelpObj existing = objects.get(roh.getLongName());
						if (existing != null && existing.hasChild(oh)) {
							// avoiding of recursions
							oh.addItemObject(roh);
						} else {
							oh.addRefObject(roh);
						}
						// Recording non-code references lets a later row that has them as the
						// referencing object attach to the same node.
						if (!isCode(roh.type)) {
							nonCode.putIfAbsent(roh.getLongName(), roh);
						}
						
						// also, we add code items to the list of objects for the 2nd level processing
						if (isCode(roh.type) && !objects.containsKey(roh.getLongName())) {
							// Each new code reference becomes a top-level node too, so
							// getCodeObjectsWithoutDetails can later find packages whose
							// dependencies were never queried.
							objects.put(roh.getLongName(), roh);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			cw.logError("Error in processing PL/SQL object dependencies", e);
		}
	}
	
	
	
	/**
	 * Collects every node held in any items list, keyed by long name; a later duplicate key
	 * replaces an earlier one.
	 */
	static Map<String, HelpObj> getNonCodeObjectsMap(Map<String, HelpObj> objects) {
		Map<String, HelpObj> all = new HashMap<>();
		for (HelpObj obj : objects.values()) {
			if (obj.items != null) {
				for (HelpObj item : obj.items) {
					all.put(item.getLongName(), item);
				}
			}
		}
		return all;
	}
	
	
	/**
	 * Picks package nodes with no codeItems and package entries in codeItems that are not yet
	 * top-level, retyping each to PACKAGE BODY. Because the nodes are changed in place, the same
	 * objects in the input map show the new type.
	 */
	static Map<String, HelpObj> getCodeObjectsWithoutDetails(Map<String, HelpObj> objects) {
		Map<String, HelpObj> all = new HashMap<>();
		for (HelpObj obj : objects.values()) {
			if (obj.codeItems == null && obj.type.equals("PACKAGE")) {
				// the dependency query reports package bodies as PACKAGE, so switch back to PACKAGE BODY
				obj.type = "PACKAGE BODY";
				all.put(obj.getLongName(), obj);
			} else 	if (obj.codeItems != null) {
				for (HelpObj item : obj.codeItems) {
					if (!objects.containsKey(item.getLongName()) && ! all.containsKey(item.getLongName()) && 
						item.type.equals("PACKAGE") 
						) {
						item.type = "PACKAGE BODY";
						all.put(item.getLongName(), item);
					}
				}				
			}
		}
		return all;
	}

	
	/**
	 * Expects a body like {"items":[{"owner":..,"name":..,"code":..}]}. A missing owner defaults
	 * to the given owner, and entries that are not objects or have empty code are skipped. All
	 * blocks share one map, so a code object referenced by several blocks is queried once. A
	 * missing "items" array ends in the outer catch and "{}".
	 */
	public String getPLSQL_blockDependencies(Connection conn, ContentWrapper cw, String owner) {

		try {
			JsonObject jdoc = Json.createReaderFactory(Collections.emptyMap()).createReader(cw.getInputStream())
					.readObject();
			if (jdoc == null) {
				return "{}";
			}

			Map<String, HelpObj> objects = new HashMap<>();
			// now we expect array only for "items":[ block1 "block2" ]
			JsonArray jar = jdoc.getJsonArray("items");

			// Counts only unnamed blocks: a named block between two unnamed ones leaves them as
			// "PL/SQL block 1" and "PL/SQL block 2".
			int i = 1;
			for (JsonValue jval : jar) {
				if (jval instanceof JsonObject) {
					JsonObject job = (JsonObject) jval;
					String bowner = job.getString("owner", owner);
					String name = job.getString("name", "");
					if (name.isEmpty()) {
						name = "PL/SQL block " + i;
						i++;
					}
					String code = job.getString("code", "");

					if (!code.isEmpty()) {
						processPLSQL_blockDependencies(conn, cw, bowner, name, code, objects);
					}
				}
			}

			sortItemsInObjects(objects);

			Result result = new Result();
			result.items = new ArrayList(objects.values());

			ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
			try {
				String json = writer.writeValueAsString(result);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
				cw.logError("Error in processing PL/SQL object dependencies", e);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "{}";
	}
	
	/**
	 * Runs the dependency query for every PACKAGE BODY, PROCEDURE and FUNCTION owned by owner,
	 * merging all results into one map.
	 */
	public String getPLSQL_SchemaDependencies(Connection conn, ContentWrapper cw, String owner) {
		
		try {
			Map<String, HelpObj> objects = new HashMap<>();
			
			
			List<HelpObj> list = getPLSQL_ObjectsFromSchema(conn, cw, owner);
			
			// let to get PL/SQL dependencies from all objects in schema except of item objects added on step before
			for (HelpObj obj : list) {
				// Objects that already have children from an earlier query are not queried
				// again; ones only added as a reference by an earlier object still are.
				HelpObj known = objects.get(obj.getLongName());
				if (known == null || (known.items == null && known.codeItems == null)) {
					processObjectDependencies(conn, cw, obj.owner, obj.name, obj.type, objects);
				}
			}
						
			sortItemsInObjects(objects);

			Result result = new Result();
			result.items = new ArrayList(objects.values());

			ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
			try {
				String json = writer.writeValueAsString(result);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
				cw.logError("Error in processing PL/SQL object dependencies", e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "{}";
	}	
	
	/**
	 * Returns schema code objects in query order, with status from all_objects; a query failure is
	 * logged and whatever rows were read so far are returned.
	 */
	List<HelpObj> getPLSQL_ObjectsFromSchema(Connection conn, ContentWrapper cw, String owner) {
		String sql = "select o.OBJECT_NAME, o.OBJECT_TYPE, o.status from all_objects o\r\n"
				   + "where o.object_type in ('PACKAGE BODY','PROCEDURE','FUNCTION')\r\n"
				   + "and o.owner = ?";
		List<HelpObj> res = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, owner);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String name = rs.getString(1);
					String type = rs.getString(2);
					String status = rs.getString(3);
					HelpObj ho = new HelpObj(owner, name, type, status);
					res.add(ho);					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			cw.logError("Error in processing PL/SQL object dependencies", e);
		}
		
		return res;
	}
	
	/**
	 * Analyses a single block held in a string, used for job and program PLSQL_BLOCK actions.
	 */
	public String getPLSQL_blockDependencies(Connection conn, ContentWrapper cw, String owner, String blockName, String plsqlBlock) {
		Map<String, HelpObj> objects = new HashMap<>();
		processPLSQL_blockDependencies(conn, cw, owner, blockName, plsqlBlock, objects);
		sortItemsInObjects(objects);

		Result result = new Result();
		result.items = new ArrayList(objects.values());

		ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
		try {
			String json = writer.writeValueAsString(result);
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			cw.logError("Error in processing PL/SQL object dependencies", e);
		}

		return "{}";
	}

	/**
	 * Finds the objects a PL/SQL block references, adds a block node holding copies of them, and
	 * then runs the dependency query for each code object that was new to the map. Empty or null
	 * source adds nothing.
	 */
	public void processPLSQL_blockDependencies(Connection conn, ContentWrapper cw, String owner, String blockName, String plsqlBlock,
			Map<String, HelpObj> objects) {

		if (plsqlBlock == null || plsqlBlock.isEmpty()) {
			return;
		}

		// The user set is passed to getOHelp and used to resolve a reference's owner.
		boolean dba = dbmeHandler.hasDbaAccess(conn, dbaList);
		Set<String> userSet = new HashSet<String>();
		MOHSchedulerChainAll.getUsers(conn, userSet, dba);
		Map<String, MOHSchedulerChainAll.OHelp> nameMap = new HashMap<>();

		// SqlRecognizer parses the block text; only the values of its reference map, the
		// referenced names, are used.
		SqlRecognizer recognizer = new SqlRecognizer(plsqlBlock);
		Map<Integer, String> refs = recognizer.getObjectReferences();

		// uses SqlRecognizer functionality to get referenced objects for blockOnly
		List<MOHSchedulerChainAll.OHelp> helps = new ArrayList<>();
		// first of all we calculate objects referenced to the block
		for (String name : refs.values()) {
			// These names are skipped because they are not objects whose dependencies can be
			// looked up.
			if (!name.equalsIgnoreCase("TRUE") && !name.equalsIgnoreCase("FALSE")
					&& !name.equalsIgnoreCase("SYS_CONTEXT")) {
				MOHSchedulerChainAll.OHelp oh = MOHSchedulerChainAll.getOHelp(name, owner, userSet);
				// References resolving to the same long name are kept once, so nameMap and helps
				// stay in step.
				if (nameMap.get(oh.getLongName()) == null) {
					nameMap.put(oh.getLongName(), oh);
					helps.add(oh);
				}
			}

		}

		// MOHSchedulerChainAll.getObjectType is called only when there is at least one reference;
		// entries whose type stays null afterwards are dropped below.
		if (helps.size() > 0) {
			MOHSchedulerChainAll.getObjectType(conn, nameMap, helps, dba);

			List<HelpObj> blockObjects = transformOHelpList(helps);
			
			// now we want to combine references of PL/SQL block and objects it refers to
			String name = blockName;
			if (name == null || name.isEmpty()) {
				name = "PL/SQL block";
			}
			// Its type "pl_sql_block" is not a code type, so isCode is false for the block node
			// itself.
			HelpObj block = new HelpObj(owner, name, "pl_sql_block", "valid");
			
			List<HelpObj> list = new ArrayList<>();

			for (HelpObj obj : blockObjects) {
				// SYS objects are left out, matching the SYS/SYSTEM filter in depSQL.
				if (obj.type != null && !"SYS".equals(obj.owner)) {
					if (isCode(obj.type) && !objects.containsKey(obj.getLongName())) {
						objects.put(obj.getLongName(), obj);
						list.add(obj);
					}
					// Copies are added so the block's children are nodes separate from the
					// top-level entries, which processObjectDependencies later fills with their
					// own children.
					block.addRefObject(new HelpObj(obj));
				}
			}

			// Keyed by owner and block name, so two blocks with the same name and owner leave only
			// the later one in the map.
			objects.put(block.getLongName(), block);
			
			// here we process dependencies for objects that found in PL/SQL block and processed as CODE type in the list of dependencies
			for (HelpObj obj : list) {
				// Only objects first seen in this block are queried, so an object already analysed
				// for an earlier block is not queried again.
				if (isCode(obj.type)) {
					processObjectDependencies(conn, cw, obj.owner, obj.name, obj.type, objects);				
				}
			}
		}
	}
	
	

	/**
	 * Sorts each node's items by long name so leaf lists come out in a stable order.
	 */
	static void sortItemsInObjects(Map<String, HelpObj> objects) {
		for (HelpObj obj : objects.values()) {
			obj.sortItems();
		}
	}

	
	/**
	 * Copies owner, name, type and status from each OHelp into a HelpObj, keeping list order.
	 */
	static List<HelpObj> transformOHelpList(List<MOHSchedulerChainAll.OHelp> list) {
		List<HelpObj> res = new ArrayList<>();
		for (MOHSchedulerChainAll.OHelp obj : list) {
			res.add(new HelpObj(obj));
		}
		
		return res;
	}
	
	/**
	 * JSON envelope; it is serialized through getItems.
	 */
	class Result {
		List<HelpObj> items;

		public List<HelpObj> getItems() {
			return items;
		}

		public void setItems(List<HelpObj> items) {
			this.items = items;
		}
	}

	/**
	 * Case-insensitive check against codeTypes: isCode("PACKAGE") is true, while isCode("TABLE")
	 * and isCode("pl_sql_block") are false.
	 */
	static boolean isCode(String type) {
		return codeTypes.get(type.toLowerCase(Locale.ROOT)) != null;
	}

	public static void main(String[] args) {
	}

	@Override
	public List<SchedulerObject> generate(Connection sqlConnection, List<DBObject> selectedObjects) throws Exception {
		List<SchedulerObject> res = new ArrayList<>();
		return res;
	}


	/**
	 * One node of the dependency tree. Code references go to codeItems and other objects to items,
	 * and used records long names already added.
	 */
	public static class HelpObj {
		String owner;
		String name;
		String type;
		/**
		 * Defaults to empty for nodes built with the no-argument constructor, such as parseAction
		 * results.
		 */
		String status = "";
		List<HelpObj> items;
		List<HelpObj> codeItems;

		/**
		 * Long names added through addRefObject. It blocks duplicate references and is the first
		 * place hasChild looks.
		 */
		volatile Set<String> used = new HashSet<>();

		HelpObj() {
		}

		HelpObj(String owner, String name, String type, String status) {
			this.owner = owner;
			this.name = name;
			this.type = type;
			this.status = status;
		}

		HelpObj(HelpObj obj) {
			this.owner = obj.owner;
			this.name = obj.name;
			this.type = obj.type;
			this.status = obj.status;
		}

		HelpObj(MOHSchedulerChainAll.OHelp obj) {
			this.owner = obj.owner;
			this.name = obj.name;
			this.type = obj.type;
			this.status = obj.status;
		}

		@Override
		public String toString() {
			return getLongName();
		}

		/**
		 * Key used throughout the maps: "HR" and "EMP" give "HR.EMP", while an empty or null owner
		 * gives just the name.
		 */
		String getLongName() {
			String res = owner;
			if (res == null || res.isEmpty()) {
				return name;
			} else {
				res = res + "." + name;
			}
			return res;
		}

		/**
		 * codeItems are deliberately left in insertion order.
		 */
		void sortItems() {
			if (items != null) {
				Collections.sort(items, Comparator.comparing(HelpObj::getLongName));
			}
		}

		/**
		 * Owner, name and type must all be set before an object is worth querying.
		 */
		boolean isDefined() {
			return owner != null && name != null && type != null;
		}

		/**
		 * Routes a reference by type and adds each long name once. A code object referring to
		 * itself is not added to codeItems, but its name is still recorded in used.
		 */
		void addRefObject(HelpObj obj) {
			if (used.contains(obj.getLongName())) {
				return;
			}
			if (isCode(obj.type)) {
				if (!getLongName().equals(obj.getLongName())) {
					if (codeItems == null) {
						codeItems = new ArrayList<>();
					}
					codeItems.add(obj);
				} 
			} else {
				if (items == null) {
					items = new ArrayList<>();
				}
				items.add(obj);
			}
			used.add(obj.getLongName());
		}
		
		/**
		 * Files a reference under items whatever its type, so the loop check in hasChild does not
		 * follow it. The used check keeps it out if it was already referenced.
		 */
		void addItemObject(HelpObj obj) {
			if (used.contains(obj.getLongName())) {
				return;
			}
			if (items == null) {
				items = new ArrayList<>();
			}
			items.add(obj);
		}		

		void addRefObject(HelpObj obj, Map<String, HelpObj> objects, HelpObj root) {
			if (used.contains(obj.getLongName())) {
				return;
			}
			
			if (isCode(obj.type)) {
				if (!getLongName().equals(obj.getLongName())) {
					if (codeItems == null) {
						codeItems = new ArrayList<>();
					}
					codeItems.add(obj);
				} 
			} else {
				if (items == null) {
					items = new ArrayList<>();
				}
				items.add(obj);
			}
			used.add(obj.getLongName());				
		}
		

		boolean isReachable(HelpObj start, HelpObj end, Map<String, HelpObj> objects) {
			return start.hasChild(end);
		}
		
		/**
		 * Depth-first search: true if end's long name is in this node's used set or is reachable
		 * through any codeItems entry.
		 */
		boolean hasChild(HelpObj end) {
			if (used != null && used.contains(end.getLongName())) {
				return true;
			}
			if (codeItems != null) {
				for (HelpObj obj : codeItems) {
					boolean res = obj.hasChild(end);
					if (res) {
						return res;
					}
				}
			}
			
			return false;
		}
		
		
		public String getOwner() {
			return owner;
		}

		public void setOwner(String owner) {
			this.owner = owner;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public List<HelpObj> getItems() {
			return items;
		}

		public void setItems(List<HelpObj> items) {
			this.items = items;
		}

		public List<HelpObj> getCodeItems() {
			return codeItems;
		}

		public void setCodeItems(List<HelpObj> codeItems) {
			this.codeItems = codeItems;
		}

	}

}
