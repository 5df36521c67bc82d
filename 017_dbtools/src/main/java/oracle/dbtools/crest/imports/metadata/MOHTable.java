/*
 * Builds relational tables from the JDBC DatabaseMetaData of a connection. extract lists the
 * tables of each selected schema as DBObjects. generate then takes each selected object that
 * isHandled accepts and passes it to generateTable, which reads the table row, columns, primary
 * key and unique indexes, in that order. Each new table and column is registered with the storage
 * design's proxies. postGenerateProcessing must run after generate, because the foreign key
 * handler it starts links tables that must already exist in the design.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Imports the selected tables through the driver's metadata (DatabaseMetaData): columns with
 * type, size, scale, nullability, default and comment, the primary key and unique indexes; the
 * foreign keys between the imported tables are added after all tables (MOHForeignKey).
 */
public class MOHTable extends AbstractMOHandler {

	public static final String OBJECT_TYPE = "TABLE";
	/** User-defined properties of the Hive library: the Hive name and schema of a table or column. */
	public static final String HIVE_NAME = "hiveName";
	public static final String HIVE_SCHEMA = "hiveSchema";
	public static final String HIVE_UDP_LIBRARY = "udpLibrary";

	private static final Logger LOGGER = new Logger(MOHTable.class);

	public MOHTable(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
	}

	@Override
	public String getType() {
		return OBJECT_TYPE;
	}

	/** Registers the Hive user-defined properties with the design. */
	public static void createHiveUDPLibrary(Design design) {
		// The stored value is the two property names joined by a comma: "hiveName,hiveSchema".
		design.setProperty(HIVE_UDP_LIBRARY, HIVE_NAME + "," + HIVE_SCHEMA);
	}

	/** Whether a selected object is imported by this handler. */
	protected boolean isHandled(DBObject dbo) {
		// The match ignores case, so a type of "table" is accepted as well as "TABLE".
		return OBJECT_TYPE.equalsIgnoreCase(dbo.getType());
	}

	/** The tables of the selected schemas, as objects to import. */
	@Override
	public List extract(Connection sqlConnection, List schemas) throws Exception {
		List<DBObject> res = new ArrayList<DBObject>();
		DatabaseMetaData dbmd = sqlConnection.getMetaData();
		for (Object o : schemas) {
			DBObject schema = (DBObject) o;
			// Unselected schemas add nothing to the result.
			if (!schema.isSelected()) {
				continue;
			}
			// A null catalog and "%" as the name pattern, limited to the TABLE type, list every
			// plain table of the schema.
			try (ResultSet rs = dbmd.getTables(null, schema.getName(), "%", new String[] { "TABLE" })) {
				while (rs.next()) {
					// New entries start selected only when isAllSelected says so.
					res.add(new DBObject(AbstractDBMExtractionHandler.isAllSelected(), rs.getString("TABLE_NAME"), OBJECT_TYPE,
							schema.getName()));
				}
			}
		}
		return res;
	}

	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
		DatabaseMetaData dbmd = sqlConnection.getMetaData();
		for (Object o : selectedObjects) {
			DBObject dbo = (DBObject) o;
			if (!isHandled(dbo)) {
				continue;
			}
			// A failure on one table is logged and the loop goes on. The object is still counted
			// and marked handled, even when generateTable threw or returned null.
			try {
				generateTable(dbmd, dbo);
			} catch (SQLException e) {
				LOGGER.error("MOHTable.generate():", e);
			}
			importLog.incrementImportedStatements();
			addToHandledObjects(dbo);
		}
	}

	/** Imports one table; null when the driver does not know it. */
	protected Table generateTable(DatabaseMetaData dbmd, DBObject dbo) throws SQLException {
		String remarks;
		// getTables and getColumns read names as patterns, so an unescaped "EMP_X" would also
		// match "EMPAX"; the escaped form matches only the name itself.
		String namePattern = escapePattern(dbmd, dbo.getName());
		// A null type array accepts any table type; only the first row is read, for its REMARKS.
		try (ResultSet rs = dbmd.getTables(null, dbo.getSchema(), namePattern, null)) {
			if (!rs.next()) {
				// When the driver has no such table, nothing is added to the design.
				return null;
			}
			remarks = rs.getString("REMARKS");
		}
		Table table = getRelationalDesign().createTable();
		table.setName(dbo.getName());
		table.setSchema(dbo.getSchema());
		// A name that differs from its uppercase form, such as "Emp", is marked as quoted; "EMP"
		// is not.
		if (!dbo.getName().equals(dbo.getName().toUpperCase())) {
			table.setNameHasQuotes(true);
		}
		// The comment is kept only when it is non-empty and the design's settings ask for
		// comments.
		if (remarks != null && !remarks.isEmpty() && getDesign().getSettings().isImportCommentsInRDBMS()) {
			table.setProperty("commentInRDBMS", remarks);
		}
		stampModelObject(table, dbo);
		StorageDesign sd = getStorageDesign();
		// Only an Oracle storage design links the table to its schema user and creates a table
		// proxy.
		if (sd instanceof StorageDesignOracle) {
			StorageDesignOracle sdo = (StorageDesignOracle) sd;
			table.setSchemaObject(sdo.getUserSet().getByName(dbo.getSchema()));
			sdo.getTableProxySet().getOrCreateProxy(table).setSchemaObject(table.getSchemaObject());
		}
		// JDBC returns column rows ordered by ORDINAL_POSITION within a table, so columns are
		// created in table order.
		try (ResultSet rs = dbmd.getColumns(null, dbo.getSchema(), namePattern, "%")) {
			while (rs.next()) {
				Column column = table.createColumn();
				String name = rs.getString("COLUMN_NAME");
				column.setName(name);
				setColumnType(column, rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
						rs.getInt("DATA_TYPE"));
				// Only columnNoNulls makes a column mandatory; columnNullableUnknown is treated as
				// optional.
				column.setMandatory(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
				column.setDefaultValue(rs.getString("COLUMN_DEF"));
				String comment = rs.getString("REMARKS");
				if (comment != null && !comment.isEmpty() && getDesign().getSettings().isImportCommentsInRDBMS()) {
					column.setCommentInRDBMS(comment);
				}
				stampModelObject(column, table.getName(), name);
				// Every storage design gets a column proxy, not just an Oracle one.
				if (sd != null) {
					sd.getColumnProxySet().getOrCreateProxy(column);
				}
			}
		}
		// The TreeMap keyed by KEY_SEQ puts key columns in key order, whatever order the rows
		// arrive in: rows (ID, 2) and (DEPT, 1) give DEPT, ID.
		Map<Integer, String> pkColumns = new TreeMap<Integer, String>();
		String pkName = null;
		// getPrimaryKeys takes the table name literally, not as a pattern, so the name is passed
		// unescaped.
		try (ResultSet rs = dbmd.getPrimaryKeys(null, dbo.getSchema(), dbo.getName())) {
			while (rs.next()) {
				pkColumns.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				// PK_NAME is the same on every row of one key, so the last row's value is kept; it
				// can be null.
				pkName = rs.getString("PK_NAME");
			}
		}
		if (!pkColumns.isEmpty()) {
			Index pk = table.createIndex(Index.PRIMARY_KEY);
			pk.setName(pkName);
			for (String c : pkColumns.values()) {
				pk.add(table.getElementByName(c));
				// Primary key columns become mandatory, whatever NULLABLE reported.
				table.getElementByName(c).setMandatory(true);
			}
		}
		// The outer TreeMap processes indexes in name order, and each inner TreeMap orders an
		// index's columns by ORDINAL_POSITION.
		Map<String, Map<Integer, String>> unique = new TreeMap<String, Map<Integer, String>>();
		// The fourth argument (true) limits the result to unique indexes, and the fifth (false)
		// asks for exact rather than approximate data.
		try (ResultSet rs = dbmd.getIndexInfo(null, dbo.getSchema(), dbo.getName(), true, false)) {
			while (rs.next()) {
				String ind = rs.getString("INDEX_NAME");
				String col = rs.getString("COLUMN_NAME");
				// Rows without an index or column name, such as statistics rows, are skipped.
				if (ind != null && col != null) {
					unique.computeIfAbsent(ind, k -> new TreeMap<Integer, String>()).put(rs.getInt("ORDINAL_POSITION"), col);
				}
			}
		}
		for (Map.Entry<String, Map<Integer, String>> e : unique.entrySet()) {
			List<String> cols = new ArrayList<String>(e.getValue().values());
			// This skips the index behind the primary key. An index is skipped when it has the
			// key's name, or the same columns in the same order: with PK (DEPT, ID), a unique
			// index on (DEPT, ID) is skipped but one on (ID, DEPT) is kept.
			if (cols.equals(new ArrayList<String>(pkColumns.values())) || e.getKey().equals(pkName)) {
				continue;
			}
			Index uk = table.createIndex(Index.UNIQUE_CONSTRAINT);
			uk.setName(e.getKey());
			for (String c : cols) {
				// Index columns that match no table column are left out of the unique constraint.
				if (table.getElementByName(c) != null) {
					uk.add(table.getElementByName(c));
				}
			}
		}
		return table;
	}

	/** The name as a metadata search pattern that matches only itself. */
	static String escapePattern(DatabaseMetaData dbmd, String name) throws SQLException {
		// Names pass through unchanged when the driver reports no escape string.
		String esc = dbmd.getSearchStringEscape();
		if (name == null || esc == null || esc.isEmpty()) {
			return name;
		}
		// The escape string itself is doubled first; doing it after the other two replacements
		// would double the escapes just added. With "\", "A_B" becomes "A\_B" and "A\B" becomes
		// "A\\B".
		return name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
	}

	/**
	 * Type as the Oracle dictionary names it, with size for character and raw types and precision
	 * and scale for numbers.
	 */
	protected void setColumnType(Column column, String typeName, int size, int scale, int jdbcType) {
		// The driver's TYPE_NAME is mapped to the name the design uses; the size and scale rules
		// below key on the JDBC type code instead.
		String type = StandardDatatypeNames.getUsedDatatypeName(typeName);
		column.setDataType(type);
		switch (jdbcType) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.BINARY:
			// Character and binary types keep COLUMN_SIZE as their length.
			column.setSize(String.valueOf(size));
			break;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			// NUMERIC(10,2) gets precision 10 and scale 2; when the driver reports size 0, neither
			// precision nor scale is set.
			if (size > 0) {
				column.setPrecision(String.valueOf(size));
				column.setScale(String.valueOf(scale));
			}
			break;
		// Other types, such as DATE, get only their data type name.
		default:
			break;
		}
	}

	/** Foreign keys between the imported tables, once all are there. */
	@Override
	public void postGenerateProcessing(Connection sqlConnection) {
		try {
			// The foreign key handler gets an empty selection and a new ImportLogger, so its
			// counts stay out of the main import log.
			new MOHForeignKey(getDbmeHandler()).generate(sqlConnection, Collections.emptyList(), new ImportLogger());
		} catch (SQLException e) {
			// A foreign key failure is logged, and the tables already imported stay in place.
			LOGGER.error("MOHTable.postGenerateProcessing():", e);
		}
	}
}
