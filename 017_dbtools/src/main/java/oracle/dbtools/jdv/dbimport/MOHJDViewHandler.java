package oracle.dbtools.jdv.dbimport;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.jdv.JDVUtil;
import oracle.dbtools.jdv.model.JDVConstants;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVView;

/**
 * Reads JSON duality views from the dictionary (ALL_ or, with DBA access, DBA_JSON_DUALITY_VIEWS
 * and its _TABS, _TAB_COLS and _LINKS views) into JDVView objects with their table tree.
 */
public class MOHJDViewHandler extends MOHJDVHandler implements JDVConstants {

	public static final String OBJECT_TYPE = "DUALITY_VIEW";

	public MOHJDViewHandler(DBMExtractionHandlerJDV dbmeHandler) {
		super(dbmeHandler);
	}

	private String view(Connection conn, String suffix) throws SQLException {
		return (isDBA(conn) ? "SYS.DBA_JSON_DUALITY_VIEW" : "SYS.ALL_JSON_DUALITY_VIEW") + suffix;
	}

	@Override
	public List<PropertiesObject> generate(Connection sqlConnection, List<DBObject> list) throws SQLException, IOException {
		List<PropertiesObject> res = new ArrayList<PropertiesObject>();
		for (DBObject dbo : list) {
			if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
				JDVView v = readView(sqlConnection, dbo.getSchema(), dbo.getName());
				if (v != null) {
					res.add(v);
				}
			}
		}
		return res;
	}

	/** The view with its definition tree; an empty view when there is no such view. */
	public JDVView getJDVView(Connection conn, String schema, String name) throws SQLException, IOException {
		JDVView v = readView(conn, schema, name);
		return v != null ? v : new JDVView();
	}

	/** As getJDVView, with the definition tree also set as the parsed root. */
	public JDVView getDualityViewWithJsonSchema(Connection conn, String schema, String name) throws SQLException, IOException {
		JDVView v = getJDVView(conn, schema, name);
		if (!v.getDefinition().getElements().isEmpty()) {
			v.setParsedRoot(v.getDefinition());
		}
		return v;
	}

	/**
	 * JSON schema of the view built from its tree, with the order of each field; the schema the
	 * database stores when the tree is empty; "{}" when there is no such view.
	 */
	public String getJsonSchemaWithOrder(Connection conn, String schema, String name) throws SQLException, IOException {
		JDVView v = getDualityViewWithJsonSchema(conn, schema, name);
		if (v.getParsedRoot() != null) {
			return Transform.rootToJsonSchema(v.getDefinition());
		}
		return v.getJsonSchema() != null ? v.getJsonSchema() : "{}";
	}

	/**
	 * {"dualityView": view JSON, "tables": details of the tables the view uses}; "{}" when there
	 * is no such view.
	 */
	public String getJDVViewAndUsedTablesDetails(Connection conn, String schema, String name) throws SQLException, IOException {
		JDVView v = readView(conn, schema, name);
		if (v == null) {
			return "{}";
		}
		Set<String> tables = new LinkedHashSet<String>();
		collectTables(v.getDefinition(), tables);
		JsonArrayBuilder items = Json.createArrayBuilder();
		for (String t : tables) {
			String[] ot = t.split("\u0000");
			items.add(Json.createObjectBuilder().add("objectType", "TABLE").add("owner", ot[0]).add("name", ot[1]));
		}
		String request = Json.createObjectBuilder().add("items", items).build().toString();
		String details = JDVUtil.getObjectDetailsQueryResult(conn, request);
		JsonObject d = Json.createReader(new StringReader(details)).readObject();
		JsonObjectBuilder res = Json.createObjectBuilder();
		res.add("dualityView", Json.createReader(new StringReader(v.toJSONString(false))).readObject());
		res.add("tables", d.containsKey("items") ? d.getJsonArray("items") : Json.createArrayBuilder().build());
		return res.build().toString();
	}

	private static void collectTables(JDVElement el, Set<String> tables) {
		if (el.isTable() && el.getTable_name() != null) {
			tables.add(el.getTable_owner() + "\u0000" + el.getTable_name());
		}
		for (JDVElement c : el.getElements()) {
			collectTables(c, tables);
		}
	}

	static String bool(String yesNo) {
		if (yesNo == null) {
			return null;
		}
		return "YES".equalsIgnoreCase(yesNo) || "TRUE".equalsIgnoreCase(yesNo) ? "true" : "false";
	}

	/** Reads one view and its table tree; null when the view is not in the dictionary. */
	JDVView readView(Connection conn, String schema, String name) throws SQLException {
		JDVView view = new JDVView();
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + view(conn, "S") + " WHERE OWNER = ? AND VIEW_NAME = ?")) {
			ps.setString(1, schema);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				view.setView_owner(rs.getString("OWNER"));
				view.setView_name(rs.getString("VIEW_NAME"));
				view.setRoot_table_owner(rs.getString("ROOT_TABLE_OWNER"));
				view.setRoot_table_name(rs.getString("ROOT_TABLE_NAME"));
				view.setAllow_insert(bool(rs.getString("ALLOW_INSERT")));
				view.setAllow_update(bool(rs.getString("ALLOW_UPDATE")));
				view.setAllow_delete(bool(rs.getString("ALLOW_DELETE")));
				view.setRead_only(bool(rs.getString("READ_ONLY")));
				view.setStatus(rs.getString("STATUS"));
				String js = rs.getString("JSON_SCHEMA");
				view.setJson_schema(js);
				view.setJsonSchema(js);
			}
		}
		Map<String, JDVElement> tables = new LinkedHashMap<String, JDVElement>();
		Map<String, String> parents = new LinkedHashMap<String, String>();
		JDVElement root = null;
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + view(conn, "_TABS")
				+ " WHERE OWNER = ? AND VIEW_NAME = ? ORDER BY TABLE_NUMBER")) {
			ps.setString(1, schema);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					JDVElement t = new JDVElement();
					t.setObjectType(JDVElement.TABLE);
					t.setTable_owner(rs.getString("TABLE_OWNER"));
					t.setTable_name(rs.getString("TABLE_NAME"));
					t.setAllow_insert(bool(rs.getString("ALLOW_INSERT")));
					t.setAllow_update(bool(rs.getString("ALLOW_UPDATE")));
					t.setAllow_delete(bool(rs.getString("ALLOW_DELETE")));
					t.setRelationship(rs.getString("RELATIONSHIP"));
					t.setTableFilter(rs.getString("WHERE_CLAUSE"));
					String number = rs.getString("TABLE_NUMBER");
					String parent = rs.getString("PARENT_TABLE_NUMBER");
					boolean isRoot = "YES".equalsIgnoreCase(rs.getString("IS_ROOT_TABLE")) || parent == null;
					t.setProperty(ROOT_TABLE, isRoot ? "true" : null);
					tables.put(number, t);
					if (isRoot) {
						root = t;
					} else {
						parents.put(number, parent);
					}
				}
			}
		}
		if (root == null) {
			return view;
		}
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + view(conn, "_TAB_COLS")
				+ " WHERE OWNER = ? AND VIEW_NAME = ? ORDER BY TABLE_NUMBER")) {
			ps.setString(1, schema);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					JDVElement t = tables.get(rs.getString("TABLE_NUMBER"));
					if (t == null) {
						continue;
					}
					JDVElement c = new JDVElement();
					c.setObjectType(JDVElement.COLUMN);
					c.setColumn_name(rs.getString("COLUMN_NAME"));
					c.setJson_key_name(rs.getString("JSON_KEY_NAME"));
					c.setData_type(rs.getString("DATA_TYPE"));
					c.setIs_flex_col(bool(rs.getString("IS_FLEX_COL")));
					c.setPrimary_key_pos(rs.getString("PRIMARY_KEY_POS"));
					String upd = bool(rs.getString("ALLOW_UPDATE"));
					if (upd != null && !upd.equals(t.getAllow_update())) {
						c.setAllow_update(upd);
					}
					t.getElements().add(c);
				}
			}
		}
		for (Map.Entry<String, String> e : parents.entrySet()) {
			JDVElement parent = tables.get(e.getValue());
			if (parent != null) {
				parent.getElements().add(tables.get(e.getKey()));
			}
		}
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + view(conn, "_LINKS") + " WHERE OWNER = ? AND VIEW_NAME = ?")) {
			ps.setString(1, schema);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					for (Map.Entry<String, String> e : parents.entrySet()) {
						JDVElement child = tables.get(e.getKey());
						JDVElement parent = tables.get(e.getValue());
						if (parent != null && same(child, rs.getString("CHILD_TABLE_OWNER"), rs.getString("CHILD_TABLE_NAME"))
								&& same(parent, rs.getString("PARENT_TABLE_OWNER"), rs.getString("PARENT_TABLE_NAME"))) {
							child.setJson_key_name(rs.getString("KEY_NAME"));
							if ("singleton".equalsIgnoreCase(child.getRelationship())) {
								child.setOther_FkColumns(append(child.getOther_FkColumns(), rs.getString("FROM_COLUMN")));
							} else {
								child.setFkColumns(append(child.getFkColumns(), rs.getString("TO_COLUMN")));
							}
						}
					}
				}
			}
		}
		view.setDefinition(root);
		view.applyViewOwnerToTables();
		return view;
	}

	private static boolean same(JDVElement t, String owner, String name) {
		return name != null && name.equals(t.getTable_name()) && (owner == null || owner.equals(t.getTable_owner()));
	}

	private static String append(String list, String column) {
		return list == null || list.isEmpty() ? column : list + "," + column;
	}
}
