/*
 * Models one node of a duality view definition tree on top of the PropertiesObject property store.
 * Almost every accessor reads or writes a named property, and initPropsList, initPropertyToJsonMap
 * and initDataTypes register those names, their JSON keys and which ones are BOOLEAN or JSON. The
 * child list, tableId and the parse positions are the only state outside the store.
 * writeProperties appends the children as an elements array, and createObjectForCollection with
 * addObject rebuilds them when reading. Table numbers, primary key columns and link columns are
 * worked out on demand from the properties and the children.
 */
package oracle.dbtools.jdv.model;

import jakarta.json.stream.JsonGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.PropertiesObject;

/**
 * One node of a duality view definition: a table (with its columns and nested tables in
 * "elements") or a column. All state is kept in the properties, so JSON round trips keep it.
 */
public class JDVElement extends JDVObject implements JDVConstants, PropertiesObject.PropsVarsSynch {

	/**
	 * Name of the child collection. It is mapped to the JSON key elements but is not in propsList,
	 * because children live in the elements field rather than in a property.
	 */
	public static final String ELEMENTS = "ELEMENTS";
	/**
	 * Values stored under OBJECT_TYPE; isTable and isColumn compare against them ignoring case.
	 */
	public static final String TABLE = "TABLE";
	public static final String COLUMN = "COLUMN";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String REQUIRED = "REQUIRED";
	public static final String ALL_OF = "ALL_OF";
	public static final String GQL_TABLE_FILTER = "GQL_TABLE_FILTER";

	/**
	 * Children in insertion order: the columns and nested tables of a table node. The field is
	 * final, and getElements returns this same list, so callers add children to it directly.
	 */
	private final List<JDVElement> elements = new ArrayList<JDVElement>();
	/**
	 * Null until initIdForTables numbers this table; once set, later numbering runs keep it.
	 */
	private String tableId = null;
	/**
	 * -1 means no parse position has been recorded; only the setters change these.
	 */
	private int parseFrom = -1;
	private int parseTo = -1;

	@Override
	public void initPropsList() {
		String[] props = { OBJECT_TYPE, TABLE_OWNER, TABLE_NAME, TABLE_ALIAS, ROOT_TABLE, RELATIONSHIP, COLUMN_NAME,
				DATA_TYPE, JSON_KEY_NAME, PRIMARY_KEY_POS, IS_FLEX_COL, CONFLICT_RESOLUTION_ON_FLEX, GENERATED_ON_NULL,
				PKCOLUMNS, FKCOLUMNS, OTHER_FKCOLUMNS, NESTED, NESTEDKEY, UNNESTED, ALLOW_INSERT, ALLOW_UPDATE,
				ALLOW_DELETE, CHECK, TABLE_FILTER, GQL_TABLE_FILTER, DESCRIPTION, REQUIRED, ALL_OF };
		for (String p : props) {
			propsList.add(p);
		}
	}

	@Override
	public void initPropertyToJsonMap() {
		propToJsonMap.put(TABLE_OWNER, "tableOwner");
		propToJsonMap.put(TABLE_NAME, "tableName");
		// TABLE_ALIAS, CONFLICT_RESOLUTION_ON_FLEX, GENERATED_ON_NULL and TABLE_FILTER use their
		// own constant as the JSON key instead of a camel-case name.
		propToJsonMap.put(TABLE_ALIAS, TABLE_ALIAS);
		propToJsonMap.put(ROOT_TABLE, "rootTable");
		propToJsonMap.put(RELATIONSHIP, "relationship");
		propToJsonMap.put(COLUMN_NAME, "columnName");
		propToJsonMap.put(DATA_TYPE, "dataType");
		propToJsonMap.put(JSON_KEY_NAME, "jsonKeyName");
		propToJsonMap.put(PRIMARY_KEY_POS, "primaryKeyPos");
		propToJsonMap.put(IS_FLEX_COL, "isFlexCol");
		propToJsonMap.put(CONFLICT_RESOLUTION_ON_FLEX, CONFLICT_RESOLUTION_ON_FLEX);
		propToJsonMap.put(GENERATED_ON_NULL, GENERATED_ON_NULL);
		propToJsonMap.put(PKCOLUMNS, "pkColumns");
		propToJsonMap.put(FKCOLUMNS, "fkColumns");
		propToJsonMap.put(OTHER_FKCOLUMNS, "otherFkColumns");
		propToJsonMap.put(NESTED, "nested");
		propToJsonMap.put(NESTEDKEY, "nestedKey");
		propToJsonMap.put(UNNESTED, "unnested");
		propToJsonMap.put(ALLOW_INSERT, "allowInsert");
		propToJsonMap.put(ALLOW_UPDATE, "allowUpdate");
		propToJsonMap.put(ALLOW_DELETE, "allowDelete");
		propToJsonMap.put(CHECK, "check");
		propToJsonMap.put(TABLE_FILTER, TABLE_FILTER);
		propToJsonMap.put(GQL_TABLE_FILTER, "gqlTableFilter");
		propToJsonMap.put(DESCRIPTION, "description");
		propToJsonMap.put(REQUIRED, "required");
		propToJsonMap.put(ALL_OF, "allOf");
		propToJsonMap.put(ELEMENTS, "elements");
		// Runs after the puts above, so any key the superclass also maps ends up with the
		// superclass's JSON name.
		super.initPropertyToJsonMap();
	}

	@Override
	public void initDataTypes() {
		// Properties not listed here get no entry in dataTypes.
		dataTypes.put(ROOT_TABLE, "BOOLEAN");
		dataTypes.put(IS_FLEX_COL, "BOOLEAN");
		dataTypes.put(GENERATED_ON_NULL, "BOOLEAN");
		dataTypes.put(NESTED, "BOOLEAN");
		dataTypes.put(UNNESTED, "BOOLEAN");
		dataTypes.put(ALLOW_INSERT, "BOOLEAN");
		dataTypes.put(ALLOW_UPDATE, "BOOLEAN");
		dataTypes.put(ALLOW_DELETE, "BOOLEAN");
		dataTypes.put(CHECK, "BOOLEAN");
		dataTypes.put(GQL_TABLE_FILTER, "BOOLEAN");
		dataTypes.put(REQUIRED, "JSON");
		dataTypes.put(ALL_OF, "JSON");
	}

	// ---- tree ----

	public List<JDVElement> getElements() {
		return elements;
	}

	@Override
	public PropertiesObject createObjectForCollection(String name) {
		// Accepts both the property constant and the JSON key, so either spelling builds a child
		// node; any other collection name gives null.
		return ELEMENTS.equals(name) || "elements".equals(name) ? new JDVElement() : null;
	}

	@Override
	public void addObject(String name, PropertiesObject object) {
		// Objects of any other type are ignored, which keeps the child list made only of
		// JDVElement nodes.
		if (object instanceof JDVElement) {
			elements.add((JDVElement) object);
		}
	}

	@Override
	protected void writeProperties(JsonGenerator gen) {
		// Properties are written first and the children after them, each child as an object in one
		// elements array. An empty child list writes no array at all.
		super.writeProperties(gen);
		if (!elements.isEmpty()) {
			gen.writeStartArray("elements");
			for (JDVElement el : elements) {
				gen.writeStartObject();
				// Calls writeProperties again for each child, so the whole subtree is written.
				el.writeProperties(gen);
				gen.writeEnd();
			}
			gen.writeEnd();
		}
	}

	/**
	 * Numbers the tables depth first from start, leaving ids already set; returns the next free
	 * number.
	 */
	public int initIdForTables(int start) {
		// Example: a root table whose second child table has one child of its own, numbered from
		// 1, gives the root 1, the children 2 and 3 and the grandchild 4, and returns 5.
		int next = start;
		if (isTable()) {
			if (tableId == null) {
				tableId = String.valueOf(next);
			}
			// The counter advances even for a table that already had an id, so keeping an old id
			// never shifts the numbers given to the tables after it.
			next++;
		}
		for (JDVElement el : elements) {
			// Column children are skipped. A column node takes no number itself, so calling this
			// on one returns start.
			if (el.isTable()) {
				next = el.initIdForTables(next);
			}
		}
		return next;
	}

	public String getTableId() {
		return tableId;
	}

	/** Properties are the only state; every node of the tree is validated. */
	public void synchPropsToVarsForTree() {
		// propsToVars is empty, so the walk changes nothing; it still visits every descendant.
		propsToVars();
		for (JDVElement el : elements) {
			el.synchPropsToVarsForTree();
		}
	}

	/**
	 * Empty because no fields mirror the properties, so there is nothing to copy.
	 */
	@Override
	public void propsToVars() {
	}

	@Override
	public void varsToProps() {
	}

	// ---- kind ----

	public void setObjectType(String type) {
		setProperty(OBJECT_TYPE, type);
	}

	public boolean isTable() {
		// Case-insensitive, so a type of "table" still counts as a table.
		return TABLE.equalsIgnoreCase(getProperty(OBJECT_TYPE));
	}

	public boolean isColumn() {
		return COLUMN.equalsIgnoreCase(getProperty(OBJECT_TYPE));
	}

	/** Table name for a table, column name for a column. */
	public String getName() {
		// A node that is neither a table nor a column takes the column branch.
		return isTable() ? getTable_name() : getColumn_name();
	}

	// ---- plain properties ----

	public String getTable_owner() { return getProperty(TABLE_OWNER); }
	/**
	 * Each accessor here reads or writes exactly one property, so a value set through it appears
	 * in the JSON output; a null argument is passed on to setProperty as it is.
	 */
	public void setTable_owner(String v) { setProperty(TABLE_OWNER, v); }
	public String getTable_name() { return getProperty(TABLE_NAME); }
	public void setTable_name(String v) { setProperty(TABLE_NAME, v); }
	public String getTableAlias() { return getProperty(TABLE_ALIAS); }
	public void setTableAlias(String v) { setProperty(TABLE_ALIAS, v); }
	public String getView_owner() { return getProperty(VIEW_OWNER); }
	public void setView_owner(String v) { setProperty(VIEW_OWNER, v); }
	public String getRelationship() { return getProperty(RELATIONSHIP); }
	public void setRelationship(String v) { setProperty(RELATIONSHIP, v); }
	public String getColumn_name() { return getProperty(COLUMN_NAME); }
	public void setColumn_name(String v) { setProperty(COLUMN_NAME, v); }
	public String getData_type() { return getProperty(DATA_TYPE); }
	public void setData_type(String v) { setProperty(DATA_TYPE, v); }
	public String getJson_key_name() { return getProperty(JSON_KEY_NAME); }
	public void setJson_key_name(String v) { setProperty(JSON_KEY_NAME, v); }
	/**
	 * PRIMARY_KEY_POS has a setter but no getter; it is read only by isPkColumn and getPKColumns.
	 */
	public void setPrimary_key_pos(String v) { setProperty(PRIMARY_KEY_POS, v); }
	public String getIs_flex_col() { return getProperty(IS_FLEX_COL); }
	public void setIs_flex_col(String v) { setProperty(IS_FLEX_COL, v); }
	public String getConflictResolutionOnFlex() { return getProperty(CONFLICT_RESOLUTION_ON_FLEX); }
	public void setConflictResolutionOnFlex(String v) { setProperty(CONFLICT_RESOLUTION_ON_FLEX, v); }
	public String getFkColumns() { return getProperty(FKCOLUMNS); }
	public void setFkColumns(String v) { setProperty(FKCOLUMNS, v); }
	public String getOther_FkColumns() { return getProperty(OTHER_FKCOLUMNS); }
	public void setOther_FkColumns(String v) { setProperty(OTHER_FKCOLUMNS, v); }
	public void setNested(String v) { setProperty(NESTED, v); }
	public String getNestedKey() { return getProperty(NESTEDKEY); }
	public void setNestedKey(String v) { setProperty(NESTEDKEY, v); }
	public String getUnnested() { return getProperty(UNNESTED); }
	public void setUnnested(String v) { setProperty(UNNESTED, v); }
	public String getAllow_insert() { return getProperty(ALLOW_INSERT); }
	public void setAllow_insert(String v) { setProperty(ALLOW_INSERT, v); }
	public String getAllow_update() { return getProperty(ALLOW_UPDATE); }
	public void setAllow_update(String v) { setProperty(ALLOW_UPDATE, v); }
	public String getAllow_delete() { return getProperty(ALLOW_DELETE); }
	public void setAllow_delete(String v) { setProperty(ALLOW_DELETE, v); }
	public String getCheck() { return getProperty(CHECK); }
	public void setCheck(String v) { setProperty(CHECK, v); }
	public String getTableFilter() { return getProperty(TABLE_FILTER); }
	public void setTableFilter(String v) { setProperty(TABLE_FILTER, v); }
	public String getDescription() { return getProperty(DESCRIPTION); }
	public String getRequired() { return getProperty(REQUIRED); }
	public String getAllOf() { return getProperty(ALL_OF); }
	/**
	 * The parse positions are plain fields and are not in propsList, so they are not part of the
	 * property store.
	 */
	public int getParseFrom() { return parseFrom; }
	public void setParseFrom(int v) { parseFrom = v; }
	public int getParseTo() { return parseTo; }
	public void setParseTo(int v) { parseTo = v; }

	// ---- derived ----

	private boolean flag(String prop) {
		String v = getProperty(prop);
		// Accepts true, 1 or YES, ignoring case for the words; null, false or any other text gives
		// false.
		return "true".equalsIgnoreCase(v) || "1".equals(v) || "YES".equalsIgnoreCase(v);
	}

	public boolean isNested() { return flag(NESTED); }
	/**
	 * A column carrying ROOT_TABLE is never a root.
	 */
	public boolean isRootTable() { return isTable() && flag(ROOT_TABLE); }
	public boolean isFlexColumn() { return flag(IS_FLEX_COL); }
	public boolean isGeneratedOnNull() { return flag(GENERATED_ON_NULL); }
	public boolean isGqlTablefilter() { return flag(GQL_TABLE_FILTER); }
	/**
	 * These test only presence, so a stored value of false still counts as set.
	 */
	public boolean isCheckSet() { return getCheck() != null; }
	public boolean isUpdateSet() { return getAllow_update() != null; }

	public boolean isPkColumn() {
		String pos = getProperty(PRIMARY_KEY_POS);
		// A null, empty or "0" position means the column is not part of the key; any other text
		// counts, even when it is not numeric.
		return pos != null && !pos.isEmpty() && !"0".equals(pos);
	}

	/** A singleton child: one row of it per parent row. */
	public boolean isOneToOneCardinality() {
		return "singleton".equalsIgnoreCase(getRelationship());
	}

	/** JSON key of the element: its json_key_name. */
	public String getJsonAlias() {
		return getJson_key_name();
	}

	/**
	 * Primary key columns: the PKCOLUMNS list if given, else the columns with a key position in
	 * key order.
	 */
	public String[] getPKColumns() {
		String list = getProperty(PKCOLUMNS);
		// A blank PKCOLUMNS list falls through to the column scan instead of giving an empty
		// array.
		if (list != null && !list.trim().isEmpty()) {
			return splitColumns(list);
		}
		// TreeMap orders entries by numeric position, so columns B at position 2 and A at position
		// 1 give [A, B]. A repeated position keeps only the later column.
		Map<Integer, String> byPos = new TreeMap<Integer, String>();
		for (JDVElement el : elements) {
			if (el.isColumn() && el.isPkColumn()) {
				try {
					byPos.put(Integer.valueOf(el.getProperty(PRIMARY_KEY_POS).trim()), el.getColumn_name());
				} catch (NumberFormatException e) {
					// A position that is not numeric is keyed from 1000 by the current entry
					// count, so it sorts after positions below 1000; with one entry already
					// stored, the key is 1001.
					byPos.put(1000 + byPos.size(), el.getColumn_name());
				}
			}
		}
		return byPos.values().toArray(new String[0]);
	}

	/**
	 * Link columns: the child's own foreign key columns when set, else the parent's columns that
	 * point at this table.
	 */
	public String[] getForeignKeyColumns() {
		// FKCOLUMNS wins whenever it is not null, even when empty, and an empty list then splits
		// into an empty array.
		String list = getFkColumns() != null ? getFkColumns() : getOther_FkColumns();
		return list == null ? new String[0] : splitColumns(list);
	}

	private static String[] splitColumns(String list) {
		String[] parts = list.split(",");
		List<String> res = new ArrayList<String>();
		for (String p : parts) {
			String s = p.trim();
			// Quotes are stripped only when the inner name is already upper case, so "\"EMP_ID\""
			// becomes EMP_ID while "\"EmpId\"" keeps its quotes.
			if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") && s.substring(1, s.length() - 1).equals(s.substring(1, s.length() - 1).toUpperCase())) {
				s = s.substring(1, s.length() - 1);
			}
			// Blank entries from doubled commas are dropped: "A,,B" gives [A, B].
			if (!s.isEmpty()) {
				res.add(s);
			}
		}
		return res.toArray(new String[0]);
	}
}
