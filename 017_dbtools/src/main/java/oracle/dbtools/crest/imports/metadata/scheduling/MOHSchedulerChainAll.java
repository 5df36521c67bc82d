/*
 * Builds a chain's JSON by querying the chains, steps and rules views through rows() and writing
 * the results with writeRow and writeRows into pretty-printed JSON. getChainValidationRules first
 * collects the chain's step names, then parses each rule action with actionSteps to list the steps
 * it names that the chain does not define. The static helpers resolve names from code and need a
 * fixed order: getUsers fills the user set, getOHelp splits each name against that set, and
 * getObjectType then fills in types and statuses. view() chooses DBA_ or ALL_ through the
 * handler's cached probe.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;

/**
 * A chain with its steps and rules as one JSON document, a check of the rules against the
 * steps, and the name-resolution helpers (users, object types) shared with the PL/SQL
 * dependency handler.
 */
public class MOHSchedulerChainAll extends MOHSchedHandler {

	public MOHSchedulerChainAll(DBMExtractionHandlerScheduling dbmeHandler) {
		super(dbmeHandler);
	}

	/** An object named in code: owner, name, and the type and status found for it. */
	public static class OHelp {
		public String owner;
		public String name;
		/**
		 * Type and status stay null until getObjectType finds a row for the object.
		 */
		public String type;
		public String status;

		public OHelp(String owner, String name) {
			this.owner = owner;
			this.name = name;
		}

		public String getLongName() {
			// A null or empty owner gives the bare name; owner HR and name P give "HR.P".
			return owner == null || owner.isEmpty() ? name : owner + "." + name;
		}
	}

	private String view(Connection conn, String suffix) {
		return (dbmeHandler.hasDbaAccess(conn) ? "SYS.DBA_" : "SYS.ALL_") + suffix;
	}

	/**
	 * {"chain": {...}, "steps": [...], "rules": [...]} with the columns of the three views in
	 * lower case; "{}" when the chain is not found.
	 */
	public String getChainAllJSON(Connection conn, String schema, String name) {
		// The chain name is normalized with Token.getName; the schema is bound as given.
		String chainName = Token.getName(name);
		StringWriter sw = new StringWriter();
		try (JsonGenerator gen = Json.createGeneratorFactory(Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, Boolean.TRUE))
				.createGenerator(sw)) {
			gen.writeStartObject();
			List<Map<String, String>> chain = rows(conn, "select * from " + view(conn, "SCHEDULER_CHAINS")
					+ " where owner = ? and chain_name = ?", schema, chainName);
			// A missing chain closes the generator early and returns "{}" instead of the partial
			// text. Steps and rules are then never queried.
			if (chain.isEmpty()) {
				gen.writeEnd();
				gen.close();
				return "{}";
			}
			// Only the first chain row is written.
			writeRow(gen, "chain", chain.get(0));
			// Steps and rules are ordered by name, so the output is stable from run to run.
			writeRows(gen, "steps", rows(conn, "select * from " + view(conn, "SCHEDULER_CHAIN_STEPS")
					+ " where owner = ? and chain_name = ? order by step_name", schema, chainName));
			writeRows(gen, "rules", rows(conn, "select * from " + view(conn, "SCHEDULER_CHAIN_RULES")
					+ " where owner = ? and chain_name = ? order by rule_name", schema, chainName));
			gen.writeEnd();
		} catch (SQLException e) {
			// Any SQL error throws away the partial JSON and the method returns "{}".
			e.printStackTrace();
			return "{}";
		}
		// trim strips the whitespace the pretty printer leaves around the document.
		return sw.toString().trim();
	}

	/**
	 * For each rule of the chain, the steps its action starts or stops that the chain does not
	 * define: {"rules": [{"rule_name": ..., "valid": bool, "unknown_steps": [...]}]}.
	 */
	public String getChainValidationRules(Connection conn, String schema, String name) {
		String chainName = Token.getName(name);
		StringWriter sw = new StringWriter();
		try (JsonGenerator gen = Json.createGeneratorFactory(Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, Boolean.TRUE))
				.createGenerator(sw)) {
			// Holds the chain's defined step names and is used only for membership tests.
			Set<String> steps = new LinkedHashSet<String>();
			for (Map<String, String> r : rows(conn, "select step_name from " + view(conn, "SCHEDULER_CHAIN_STEPS")
					+ " where owner = ? and chain_name = ?", schema, chainName)) {
				steps.add(r.get("step_name"));
			}
			gen.writeStartObject();
			gen.writeStartArray("rules");
			for (Map<String, String> r : rows(conn, "select rule_name, action from " + view(conn, "SCHEDULER_CHAIN_RULES")
					+ " where owner = ? and chain_name = ? order by rule_name", schema, chainName)) {
				List<String> unknown = new ArrayList<String>();
				// A step named in an action but absent from the set counts as unknown. For
				// example, steps {S1} and action "START S1, S2" give valid false, with
				// unknown_steps holding S2 in the form Token.getName gives it.
				for (String step : actionSteps(r.get("action"))) {
					if (!steps.contains(step)) {
						unknown.add(step);
					}
				}
				gen.writeStartObject();
				gen.write("rule_name", r.get("rule_name"));
				gen.write("valid", unknown.isEmpty());
				gen.writeStartArray("unknown_steps");
				for (String u : unknown) {
					gen.write(u);
				}
				gen.writeEnd();
				gen.writeEnd();
			}
			gen.writeEnd();
			gen.writeEnd();
		} catch (SQLException e) {
			e.printStackTrace();
			return "{}";
		}
		return sw.toString().trim();
	}

	/** Step names after START or STOP in a rule action, e.g. "START s1, s2" gives S1, S2. */
	static List<String> actionSteps(String action) {
		List<String> res = new ArrayList<String>();
		// A null action names no steps.
		if (action == null) {
			return res;
		}
		String a = action.trim();
		String up = a.toUpperCase(Locale.ROOT);
		// Only actions beginning with START or STOP followed by a space are parsed; any other
		// action gives an empty list. The test runs on an upper-case copy, but the names are cut
		// from the original text.
		if (up.startsWith("START ") || up.startsWith("STOP ")) {
			// Everything after the first space is split on commas. Empty pieces, such as those
			// from a trailing comma or ", ,", are skipped.
			for (String s : a.substring(up.indexOf(' ') + 1).split(",")) {
				if (!s.trim().isEmpty()) {
					res.add(Token.getName(s.trim()));
				}
			}
		}
		return res;
	}

	/** Adds the names of all database users (DBA_USERS or ALL_USERS). */
	public static void getUsers(Connection conn, Set<String> users, boolean dba) {
		// dba picks the view. Names are added to the given set, which may already hold entries.
		String sql = "select username from " + (dba ? "SYS.DBA_USERS" : "SYS.ALL_USERS");
		try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				users.add(rs.getString(1));
			}
		} catch (SQLException e) {
			// On failure the trace is printed, and the set keeps the names added before the error.
			e.printStackTrace();
		}
	}

	/**
	 * Splits a name from code: owner.object when the first part is a known user, else the first
	 * part is an object (a package for pkg.proc) of the default owner.
	 */
	public static OHelp getOHelp(String name, String owner, Set<String> users) {
		// Only the first two dot-separated parts are used. "HR.PKG.PROC" with HR a user gives
		// owner HR and name PKG. "PKG.PROC" with PKG not a user gives the default owner and name
		// PKG.
		String[] parts = name.split("\\.");
		String first = Token.getName(parts[0]);
		// users must hold names in the form Token.getName produces, as getUsers fills it from the
		// dictionary.
		if (parts.length > 1 && users.contains(first)) {
			return new OHelp(first, Token.getName(parts[1]));
		}
		return new OHelp(owner, first);
	}

	/**
	 * Sets type and status of each object from DBA_OBJECTS or ALL_OBJECTS; of several rows (a
	 * package and its body) the first by type is taken. Objects not found keep a null type.
	 */
	public static void getObjectType(Connection conn, Map<String, OHelp> byName, List<OHelp> list, boolean dba) {
		// The sort makes the first row deterministic: PACKAGE sorts before PACKAGE BODY, so the
		// package's type and status are the ones kept.
		String sql = "select object_type, status from " + (dba ? "SYS.DBA_OBJECTS" : "SYS.ALL_OBJECTS")
				+ " where owner = ? and object_name = ? order by object_type";
		// Prepared once and rebound for each object in list.
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (OHelp oh : list) {
				ps.setString(1, oh.owner);
				ps.setString(2, oh.name);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						oh.type = rs.getString(1);
						oh.status = rs.getString(2);
					}
				}
			}
		} catch (SQLException e) {
			// An error ends the loop, so the object that failed and all objects after it keep a
			// null type.
			e.printStackTrace();
		}
	}

	/**
	 * Binds every argument as a string in order. Each row becomes a map from lower-case column
	 * label to text, in column order. Null columns are left out, so a row whose columns are all
	 * null becomes an empty map.
	 */
	static List<Map<String, String>> rows(Connection conn, String sql, String... binds) throws SQLException {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < binds.length; i++) {
				ps.setString(i + 1, binds[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, String> row = new java.util.LinkedHashMap<String, String>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						String v = rs.getString(i);
						if (v != null) {
							row.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), v);
						}
					}
					res.add(row);
				}
			}
		}
		return res;
	}

	/**
	 * Writes one JSON object under key, with one string member for each map entry.
	 */
	static void writeRow(JsonGenerator gen, String key, Map<String, String> row) {
		gen.writeStartObject(key);
		for (Map.Entry<String, String> e : row.entrySet()) {
			gen.write(e.getKey(), e.getValue());
		}
		gen.writeEnd();
	}

	/**
	 * Writes an array under key, with one object per row in list order.
	 */
	static void writeRows(JsonGenerator gen, String key, List<Map<String, String>> rows) {
		gen.writeStartArray(key);
		for (Map<String, String> row : rows) {
			gen.writeStartObject();
			for (Map.Entry<String, String> e : row.entrySet()) {
				gen.write(e.getKey(), e.getValue());
			}
			gen.writeEnd();
		}
		gen.writeEnd();
	}

	@Override
	public List<SchedulerObject> generate(Connection sqlConnection, List<DBObject> selectedObjects) {
		// Chains are read like any other Scheduler object, through the shared extraction handler.
		return dbmeHandler.generateObjects(sqlConnection, selectedObjects);
	}
}
