/*
 * Collects table names first with prepareColumns; fetch then calls DatabaseMetaData.getColumns for
 * each in turn and gathers the columns into a sorted set. The connection is opened from the URL on
 * first need and kept for later calls. Names are normalised by adjust before lookup, and the limit
 * caps the total across all tables.
 */
package oracle.dbtools.insight;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Fetches the columns of tables of a database (by its connection URL) as suggestions, through the
 * JDBC metadata.
 */
public class BasicInsightableOracleDatabase {
	private final String url;
	private Connection connection;
	private final List<String[]> tables = new ArrayList<String[]>();
	private Map<String, String> tableAliases;
	/** Leave out virtual (generated) columns. */
	public boolean excludeVirtualColumns;
	/** Most columns fetched. */
	public int limit = 100;
	/** Turn names to upper case before looking them up. */
	public boolean adjustCase = true;

	public BasicInsightableOracleDatabase(String url, boolean connectNow) throws SQLException {
		this.url = url;
		if (connectNow) {
			getConnection();
		}
	}

	public Connection getConnection() throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(url);
		}
		return connection;
	}

	public void setTableAliases(Map<String, String> aliases) {
		this.tableAliases = aliases;
	}

	/** Adds a table ("owner.table" or "table") whose columns fetch returns. */
	public void prepareColumns(String table, String owner) {
		String t = table;
		String o = owner;
		// A qualified name overrides the owner argument: ("S.T", null) stores owner S and table T.
		// Only the first dot splits.
		int dot = t.indexOf('.');
		if (dot > 0) {
			o = t.substring(0, dot);
			t = t.substring(dot + 1);
		}
		tables.add(new String[] { o, t });
	}

	/** The columns of the prepared tables, up to the limit. */
	public TreeSet<BasicSuggestedItem> fetch() throws SQLException {
		TreeSet<BasicSuggestedItem> ret = new TreeSet<BasicSuggestedItem>();
		DatabaseMetaData md = getConnection().getMetaData();
		for (String[] t : tables) {
			// A null owner is passed through, so getColumns does not narrow the search by schema.
			String owner = t[0] == null ? null : adjust(t[0]);
			// Names are passed as JDBC search patterns, so '_' and '%' in them act as wildcards.
			try (ResultSet rs = md.getColumns(null, owner, adjust(t[1]), null)) {
				// The limit counts the set across all tables, and duplicates the set rejects do
				// not grow it.
				while (rs.next() && ret.size() < limit) {
					if (excludeVirtualColumns && "YES".equals(rs.getString("IS_GENERATEDCOLUMN"))) {
						continue;
					}
					ret.add(new BasicSuggestedItem("COLUMN", rs.getString("TABLE_SCHEM"), rs.getString("COLUMN_NAME")));
				}
			}
		}
		return ret;
	}

	private String adjust(String name) {
		// A quoted name keeps its case, without its quotes; others are upper-cased when adjustCase
		// is set.
		if (name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1);
		}
		return adjustCase ? name.toUpperCase() : name;
	}
}
