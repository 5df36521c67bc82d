/*
 * Turns a duality-view model, built from JSON text or passed in, into Oracle SQL: a CREATE JSON
 * RELATIONAL DUALITY VIEW statement, its SELECT JSON query, and an optional COMMENT ON TABLE.
 * getSqlQuery first assigns table ids and builds a table-id-to-alias map over the whole table
 * tree, then addTable walks the tree recursively. For each table, addElements writes columns,
 * nested key groups and child tables. All text goes into one shared ExpNode.StringAdd, and the
 * position argument sets the indent depth at each level. Aliases must exist before the walk
 * starts, because each child's WHERE join looks up both its own alias and its parent's.
 */
package oracle.dbtools.jdv.ddl;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.jdv.model.JDVConstants;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.mle_js.ExpNode;

public class SqlGenerator implements JDVConstants {

	/**
	 * Added after a table filter in a WHERE clause, but only when the output is not query-only.
	 */
	private static String WITH_CHECK_OPTION = " WITH CHECK OPTION";

	/**
	 * Renders with queryOnly false, so the column and table WITH annotations and WITH CHECK OPTION
	 * stay in the result.
	 */
	public static String getSqlQuery(String json, boolean includeSchema) {
		JDVView view = getView(json);
		return getSqlQuery(view, includeSchema, false);
	}

	/**
	 * Returns an empty string when the view has no definition. The alias map must be complete
	 * before addTable runs, since every join expression reads the parent's alias as well as the
	 * child's.
	 */
	public static String getSqlQuery(JDVView view, boolean includeSchema, boolean queryOnly) {
		ExpNode.StringAdd res = new ExpNode.StringAdd();
		if (view.getDefinition() != null) {
			view.getDefinition().initIdForTables(1000); // If they were not initialized yet from JSON
			HashMap<String, String> idToAlias = createAliasesMap(view);
			addTable(view.getDefinition(), 0, res, null, idToAlias, includeSchema, queryOnly);
		}
		return res.toString().trim();
	}

	/**
	 * checkMixedCase is passed as false here, so names with mixed case are not
	 * normalized unless the user has quoted them.
	 */
	public static String getViewDefinition(String json, boolean update, boolean includeSchema) {
		return getViewDefinition(json, update, includeSchema, false, false);
	}

	public static String getViewDefinition(String json, boolean update, boolean includeSchema, boolean queryOnly,
			boolean checkMixedCase) {
		JDVView view = getView(json);
		return getViewDefinition(view, update, includeSchema, queryOnly, checkMixedCase);
	}

	/**
	 * applyViewOwnerToTables runs first so that addTable can compare each table owner with the
	 * view owner when deciding whether to add a schema prefix. With queryOnly the result is just
	 * the query and its terminator, with no CREATE header and no comment statement.
	 */
	public static String getViewDefinition(JDVView view, boolean update, boolean includeSchema, boolean queryOnly,
			boolean checkMixedCase) {
		view.applyViewOwnerToTables();
		if (!queryOnly) {
			return getCreatePart(view, update, includeSchema, checkMixedCase)
					+ getSqlQuery(view, includeSchema, queryOnly) + "\n;"
					+ (view.hasCommentInRdbmsDefined() ? "\n\n" + getCommentDDL(view, checkMixedCase) : "");
		} else {
			return getSqlQuery(view, includeSchema, queryOnly) + "\n;";
		}
	}

	/**
	 * Returns an empty string when no comment is defined. Single quotes are doubled so the text
	 * stays inside the literal; for example, it's becomes 'it''s'.
	 */
	public static String getCommentDDL(JDVView view, boolean checkMixedCase) {
		if (view.hasCommentInRdbmsDefined()) {
			return "COMMENT ON TABLE " + getDDLName(view, checkMixedCase) + " IS '"
					+ replaceSingleQuote(view.getCommentInRDBMS()) + "'\n;";
		}
		return "";
	}

	public static String replaceSingleQuote(String input) {
		// Replace single quote with two single quote
		return input.replaceAll("\\'", "\\'\\'");
	}

	/**
	 * The owner and a dot are prefixed only when the owner is non-empty, and each part goes
	 * through getName. If both are empty, the result is an empty string.
	 */
	public static String getDDLName(JDVView view, boolean checkMixedCase) {
		String res = "";
		if (view.getView_owner() != null && !view.getView_owner().isEmpty()) {
			res = getName(view.getView_owner(), checkMixedCase) + ".";
		}
		if (view.getView_name() != null && !view.getView_name().isEmpty()) {
			res += getName(view.getView_name(), checkMixedCase);
		}
		return res;
	}

	/**
	 * Editionable defaults to true, so a null value gives EDITIONABLE. For example, update=true
	 * with a null editionable gives "CREATE OR REPLACE FORCE EDITIONABLE JSON RELATIONAL DUALITY
	 * VIEW name\n AS ". The owner is always checked for mixed case, while the view name uses the
	 * caller's flag.
	 */
	private static String getCreatePart(JDVView view, boolean update, boolean includeSchema, boolean checkMixedCase) {
		String res = "CREATE";
		if (update) {
			res += " OR REPLACE";
		}
		res += " FORCE";
		if (getBoolean(view.getEditionable(), true)) {
			res += " EDITIONABLE";
		} else {
			res += " NONEDITIONABLE";
		}
		res += " JSON RELATIONAL DUALITY VIEW ";
		if (includeSchema && view.getView_owner() != null) {
			res += getName(view.getView_owner()) + ".";
		}
		res += getName(view.getView_name(), checkMixedCase);
		res += "\n AS ";
		return res;
	}

	/**
	 * The root table has no parent, so it gets no brackets and always gets a SELECT JSON header. A
	 * nested child is wrapped in [ ], and any other child in ( ). When json_key_name is empty, the
	 * key falls back to the lowercased table name. An unnested child is written as UNNEST ( ... )
	 * with no key. A child that is not unnested and still has no key gets no header line.
	 */
	private static void addTable(JDVElement table, int position, ExpNode.StringAdd res, JDVElement parentTable,
			HashMap<String, String> idToAlias, boolean includeSchema, boolean queryOnly) {
		String openChar = "";
		String closeChar = "";
		String tableName = StringUtils.unQuote(table.getName());
		String alias = idToAlias.get(table.getTableId());
		if (parentTable != null) {
			if ("nested".equalsIgnoreCase(table.getRelationship())) {
				//nested table
				openChar = "[ ";
				closeChar = " ]";
			} else {
				openChar = "( ";
				closeChar = " )";
			}
		}
		String key = getKey(table.getJson_key_name());
		if (key == null || key.isEmpty()) {
			//todo in some cases here still will be a key like name. There is no way to
			//distinguish whether the user wanted an empty key or json_key_name was cleared,
			//for example because the column of this name in the underlying object was dropped.
			//Need a property what to generate?
			key = getKey(getColumnNameToKey(tableName));
		}

		if (getBoolean(table.getUnnested(), false)&& parentTable!=null) {
			openChar = "( ";
			closeChar = " )";
			res.addTabs("UNNEST", position);
			res.addNL_Tabs(openChar + "SELECT JSON {", position + 1);
		} else if ( key != null && !key.isEmpty() && parentTable!=null) {
			res.addTabs(key, position);
			res.addNL_Tabs(openChar + "SELECT JSON {", position + 1);
		} else if ( parentTable==null) {
			// This is a root object.
			// Generate Select JSON for it even if it has no key.
			res.addNL_Tabs(openChar + "SELECT JSON {", position + 1);
		}
		addElements(table, position + 1, res, idToAlias, includeSchema, queryOnly);
		// Check defaults to true and the three allow flags default to false. So check "false" with
		// allow_insert "1" produces NOCHECK INSERT after WITH.
		String withClause = "";
		if (!getBoolean(table.getCheck(), true)) {
			withClause += " NOCHECK";
		}
		if (getBoolean(table.getAllow_insert(), false)) {
			withClause += " INSERT";
		}
		if (getBoolean(table.getAllow_update(), false)) {
			withClause += " UPDATE";
		}
		if (getBoolean(table.getAllow_delete(), false)) {
			withClause += " DELETE";
		}

		// In query-only mode the root's closing brace also gets the dv_data alias.
		if (parentTable == null) {
			res.addNL_Tabs("}" +(queryOnly ? " AS dv_data " : ""), position + 1);
		} else {
			res.addNL_Tabs("}", position + 1);
		}
		// The schema prefix is forced when the table owner differs from the view owner, even if
		// includeSchema is false.
		boolean addSchema = includeSchema ||  (table.getTable_owner()!=null && !table.getTable_owner().equals(table.getView_owner()));
		
		res.addNL_Tabs("FROM " + getTable_DDL_Name(table, addSchema) + " " + alias, position + 1);
		if (!queryOnly && !withClause.isEmpty()) {
			res.addNL_Tabs(" WITH " + withClause, position + 2);
		}
		String join = getJoinExpression(table, parentTable, idToAlias, queryOnly);
		if (join != null && !join.isEmpty()) {
			res.addNL_Tabs(" WHERE " + join, position + 1);
		}
		res.addNL_Tabs(closeChar, position);
	}

	private static String getTable_DDL_Name(JDVElement table, boolean includeSchema) {
		if (includeSchema) {
			String longName = "";
			if (table.getTable_owner() != null) {
				longName = getName(table.getTable_owner()) + ".";
			}
			longName += getName(table.getTable_name());
			return longName;
		}
		return getName(table.getTable_name());
	}

	/**
	 * A nested child, or an unnested one-to-one child, joins its foreign key to the parent's
	 * primary key. Any other child joins its primary key to the foreign-key columns held on the
	 * child element. For example, a nested child with alias e, FK [DEPT_ID], and parent d with PK
	 * [ID] gives " e.DEPT_ID = d.ID ".
	 */
	private static String getJoinExpression(JDVElement table, JDVElement parentTable, HashMap<String, String> idToAlias,
			boolean queryOnly) {
		// table==null not supported
		if (parentTable != null) {
			String[] tableColumns = null, parentTableColumns = null;

			// For nested tables and unnested one-to-one tables the parent's primary key
			// is joined to the child's foreign key.
			boolean unnested = getBoolean(table.getUnnested(), false);
			if ("nested".equalsIgnoreCase(table.getRelationship()) || (unnested && table.isOneToOneCardinality())) {
				parentTableColumns = parentTable.getPKColumns();
				tableColumns = table.getForeignKeyColumns();
			} else {
				parentTableColumns = table.getForeignKeyColumns();
				tableColumns = table.getPKColumns();
			}

			// When the column counts differ, no join is written and the filter is handled as if
			// the table were the root.
			if (parentTableColumns.length == tableColumns.length) {
				String tableAlias = idToAlias.get(table.getTableId());
				String parentTableAlias = idToAlias.get(parentTable.getTableId());
				String join = " ";
				for (int i = 0; i < tableColumns.length; i++) {
					if (i > 0) {
						join += "AND ";
					}
					join += tableAlias + "." + tableColumns[i] + " = " + parentTableAlias + "." + parentTableColumns[i]
							+ " ";
				}
				String filter = getTableFilterExpression(table, false);
				if (filter != null) {
					// The filter already starts with " AND" or a space, and the join ends with a
					// space, so they concatenate directly. WITH CHECK OPTION is added only when a
					// filter exists.
					return join + filter + (queryOnly ? "" : WITH_CHECK_OPTION);
				} else {
					return join;
				}
			}
		}
		// root table, or the join columns do not match
		String filter = getTableFilterExpression(table, true);
		if (filter != null) {
			return filter + (queryOnly ? "" : WITH_CHECK_OPTION);
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a null or blank filter. Examples: for the root, "and x = 1" becomes " x =
	 * 1" and "x = 1" becomes " x = 1"; for a child, "x = 1" becomes " AND x = 1" and "AND x = 1"
	 * becomes " AND x = 1". A leading "OR x=1" becomes " x=1" for the root and " AND x=1" for a
	 * child. The prefix test uses the trimmed text, but the substring is taken from the original
	 * filter.
	 */
	private static String getTableFilterExpression(JDVElement table, boolean isRootTable) {
		String filter = table.getTableFilter();
		if (filter!=null && !filter.trim().isEmpty()) {
			String upFilter = filter.trim().toUpperCase(Locale.ROOT);
			// A leading OR has nothing to combine with, so it is dropped; for a child the rest
			// follows the join and gets " AND " before it, for the root it is used alone.
			if (upFilter.startsWith("OR ")) {
					//OR without context
					int ind = filter.toUpperCase(Locale.ROOT).indexOf("OR ");
					if (isRootTable) {
						return " " + filter.substring(ind + 3);
					} else {
						return " AND " + filter.substring(ind + 3);
					}
			} else {
				if (!isRootTable) {
					if (upFilter.startsWith("AND ")) {
						return " " + filter;
					} else {
						return " AND " + filter;
					}
				} else {
					if (isRootTable) {
						// For the root there is nothing to join to, so a leading "AND" is
						// dropped; with no leading AND the filter is used as is.
						if (upFilter.startsWith("AND ")) {
							int ind = filter.toUpperCase(Locale.ROOT).indexOf("AND ");
							return " " + filter.substring(ind + 4);
						} else {
							return " " + filter;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns an empty string for a non-flex element. The choice is matched case-insensitively,
	 * and both a null value and an unrecognized value fall back to KEEP NESTED ON NAME CONFLICT.
	 */
	private static String getFlexConflictResolution(JDVElement element) {
		if (getBoolean(element.getIs_flex_col(), false)) {
			String choice = element.getConflictResolutionOnFlex();
			if (choice != null) {
				choice = choice.toUpperCase(Locale.ROOT);
			} else {
				choice = "KEEP_NESTED";
			}
			switch (choice) {
			case "ARRAY":
				return "ARRAY ON NAME CONFLICT";
			case "IGNORE":
				return "IGNORE ON NAME CONFLICT";
			case "ERROR":
				return "ERROR  ON NAME CONFLICT";
			case "KEEP_NESTED":
			default:
				return "KEEP NESTED ON NAME CONFLICT";
			}
		}
		return "";
	}

	/**
	 * An empty key falls back to the lowercased column name, except for flex columns. A flex
	 * column with no key is written as alias.COLUMN AS FLEX COLUMN plus its conflict clause. A
	 * flex column that has an explicit key is written like an ordinary key/column pair.
	 */
	private static void addColumn(JDVElement element, int position, ExpNode.StringAdd res, JDVElement table,
			String tableAlias, boolean queryOnly) {
		boolean tableCheck = getBoolean(table.getCheck(), true);
		boolean tableUpdate = getBoolean(table.getAllow_update(), false);
		String key = getKey(element.getJson_key_name());
		if (key == null || key.isEmpty()) {
			if (!getBoolean(element.getIs_flex_col(), false)) {
				key = getKey(getColumnNameToKey(element.getColumn_name()));
			}
		}

		if (key != null && !key.isEmpty()) {
			res.addTabs(key, position);
			res.addText(tableAlias + "." + getName(element.getColumn_name()));
		} else {
			if (getBoolean(element.getIs_flex_col(), false)) { //flex column is always on its position and does not have key.
				res.addTabs(tableAlias + "." + getName(element.getColumn_name()) + " AS FLEX COLUMN "
						+ getFlexConflictResolution(element), position);
			}
		}
		// Column annotations are written only when the flag is explicitly set, differs from the
		// table's default, and the column is not a primary-key column. For example, with table
		// check defaulting to true, a column check of "false" adds NOCHECK, while "true" adds
		// nothing.
		String withClause = "";
		if (!element.isPkColumn()) {
			if (element.isCheckSet()) {
				if (!getBoolean(element.getCheck(), false)) {
					withClause += tableCheck ? " NOCHECK" : "";
				} else {
					withClause += !tableCheck ? " CHECK" : "";
				}
			}
		}
		if (!element.isPkColumn()) {
			if (element.isUpdateSet()) {
				if (!getBoolean(element.getAllow_update(), false)) {
					withClause += tableUpdate ? " NOUPDATE" : "";
				} else {
					withClause += !tableUpdate ? " UPDATE" : "";
				}
			}
		}
		if (!queryOnly) {
			if (!withClause.isEmpty()) {
				res.addText(" WITH" + withClause);
			}
		}
	}

	/**
	 * A comma is written before every element except the first. A nested group is written where
	 * its first member appears, and later members of the same group are skipped. A child table
	 * recurses into addTable with this table as the parent.
	 */
	private static void addElements(JDVElement table, int position, ExpNode.StringAdd res,
			HashMap<String, String> idToAlias, boolean includeSchema, boolean queryOnly) {
		List<JDVElement> list = table.getElements();
		Set<String> addedNested = new HashSet<String>();
		Map<String, List<JDVElement>> nested = createNestingMap(list);

		String alias = idToAlias.get(table.getTableId());

		boolean first = true;
		for (JDVElement element : list) {
			if (!element.isTable()) {
				if (element.getNestedKey() != null && !element.getNestedKey().isEmpty()) {
					// Nested groups are tracked by nested key; addNestedColumns marks the
					// group, so later members of the same group are skipped here.
					if (!addedNested.contains(element.getNestedKey())) {
						if (!first) {
							res.addText(",");
						} else {
							first = false;
						}
						addNestedColumns(table, element.getNestedKey(), nested, addedNested, position + 1, res, alias,
								queryOnly);
						addedNested.add(element.getNestedKey());
					}
				} else {
					if (!first) {
						res.addText(",");
					} else {
						first = false;
					}
					res.addNL();
					addColumn(element, position + 1, res, table, alias, queryOnly);
				}
			} else {
				if (!first) {
					res.addText(",");
				} else {
					first = false;
				}
				res.addNL();
				addTable(element, position + 1, res, table, idToAlias, includeSchema, queryOnly);
			}
		}
	}

	/**
	 * Writes key { columns } from the group list built by createNestingMap. It writes nothing when
	 * the key or the member list is empty.
	 */
	private static void addNestedColumns(JDVElement table, String nestedKey, Map<String, List<JDVElement>> nested,
			Set<String> addedNested, int position, ExpNode.StringAdd res, String tableAlias, boolean queryOnly) {
		String key = getKey(nestedKey);
		List<JDVElement> list = nested.get(nestedKey);
		if (key == null || key.isEmpty()) {
			// this is not expected. Possibly should throw exception here
		} else if (list == null || list.size() <= 0) {
			// this is not expected. Possibly should throw exception here
		} else {
			res.addNL_Tabs(key, position);
			res.addText(" {");
			boolean first = true;
			for (JDVElement el : list) {
				// Flex columns inside a nested group are not written, yet the group is still marked
				// as added.
				if (!getBoolean(el.getIs_flex_col(), false)) {
					if (!first) {
						res.addText(",");
					} else {
						first = false;
					}
					res.addNL();
					addColumn(el, position + 1, res, table, tableAlias, queryOnly);
				}
				addedNested.add(nestedKey);
			}
			res.addNL_Tabs("}", position);
		}
	}

	/**
	 * Groups elements by nested key, keeping their list order within each group. Elements with no
	 * nested key are left out.
	 */
	private static Map<String, List<JDVElement>> createNestingMap(List<JDVElement> list) {
		Map<String, List<JDVElement>> map = new HashMap<String, List<JDVElement>>();
		for (JDVElement el : list) {
			if (el.getNestedKey() != null && !el.getNestedKey().isEmpty()) {
				List<JDVElement> nested = map.get(el.getNestedKey());
				if (nested == null) {
					nested = new ArrayList<JDVElement>();
					map.put(el.getNestedKey(), nested);
				}
				nested.add(el);
			}
		}
		return map;
	}

	/**
	 * Null gives the default. Otherwise only "true" or "1" (ignoring case) count as true, so "yes"
	 * gives false even when the default is true.
	 */
	private static boolean getBoolean(String value, boolean defValue) {
		if (value == null) {
			return defValue;
		} else {
			return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value);
		}
	}

	private static String getName(String name) {
		return getName(name, true);
	}

	/**
	 * A name is returned unchanged when it is a valid identifier, unless mixed-case checking is on
	 * and the name is mixed case. Otherwise it is wrapped in double quotes, unless it is already
	 * quoted.
	 */
	private static String getName(String name, boolean checkMixedCase) {
		if (Quoting.isValidIdentifier(name) && !(checkMixedCase && (Quoting.isMixedCase(name)))) {
			return name;
		} else {
			if (!Quoting.isQuoted(name)) {
				return "\"" + name + "\"";
			} else {
				return name;
			}
		}
	}

	/**
	 * Locale.ROOT keeps the lowercasing independent of the default locale, for example a Turkish
	 * one.
	 */
	private static String getColumnNameToKey(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	/**
	 * For example, dept becomes 'dept' : . Null or empty input gives an empty string, which is
	 * what callers test for when choosing a fallback key.
	 */
	private static String getKey(String key) {
		if (key == null || key.isEmpty()) {
			return "";
		} else {
			return "\'" + key + "\'" + " : ";
		}
	}

	/**
	 * Encodes the text as UTF-8 and reads one JSON object with jakarta.json.
	 */
	public static JsonObject getJSON(String json) {
		InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		return Json.createReader(stream).readObject();
	}

	/**
	 * Fills a new, empty JDVView from the JSON text through JSONToPropertiesObject.
	 */
	public static JDVView getView(String json) {
		JDVView view = new JDVView();
		JSONToPropertiesObject transformer = new JSONToPropertiesObject();
		transformer.transformToObject(view, json);
		return view;
	}

	/**
	 * Takes the first letter of each underscore-separated part, or only the first character when
	 * there is no underscore after index 0. For example, EMP_DEPT_MAP gives edm, EMPLOYEES gives
	 * e, and _X gives _.
	 */
	static String getPossibleTableAlias(String name) {
		String alias = name;
		if (name.indexOf('_') > 0) {
			String[] parts = name.split("_");
			alias = "";
			for (String part : parts) {
				alias += part.charAt(0);
			}
		} else {
			alias = name.substring(0, 1);
		}
		return alias.toLowerCase(Locale.ROOT);
	}

	/**
	 * Aliases are assigned depth-first with the root first, so the root always keeps its base
	 * alias and later tables get numeric suffixes. The map is keyed by table id.
	 */
	static HashMap<String, String> createAliasesMap(JDVView view) {
		HashMap<String, String> res = new HashMap<String, String>();
		HashSet<String> aliases = new HashSet<String>();
		addAliasesToMap(res, aliases, view.getDefinition());
		return res;
	}

	static void addAliasesToMap(HashMap<String, String> idToAlias, HashSet<String> aliases, JDVElement table) {
		String tableName = StringUtils.unQuote(table.getName());
		String alias = getPossibleTableAlias(tableName);
		alias = getUniqueAlias(aliases, alias);
		idToAlias.put(table.getTableId(), alias);
		aliases.add(alias);
		for (JDVElement element : table.getElements()) {
			if (element.isTable()) {
				addAliasesToMap(idToAlias, aliases, element);
			}
		}
	}

	/**
	 * Tries suffixes 1 to 99 in order; for example, if e is taken the result is e1, then e2, and
	 * so on. If all 99 are taken, it returns alias plus 991 without checking whether that is free.
	 */
	static String getUniqueAlias(HashSet<String> aliases, String alias) {
		if (!aliases.contains(alias)) {
			return alias;
		}
		int maxTriesOnSuffix = 99;
		for (int i = 1; i <= 99; i++) {
			String str = alias + i;
			if (!aliases.contains(str)) {
				return str;
			}
		}
		return alias + "991";
	}
}
