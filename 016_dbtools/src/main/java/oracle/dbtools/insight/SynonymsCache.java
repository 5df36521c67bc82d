/*
 * Keeps one instance per connection URL in a static map, each with its own map from "OWNER.NAME"
 * or "NAME" to the resolved target. A lookup miss opens a fresh DriverManager connection, queries
 * ALL_SYNONYMS, closes it and stores the answer. Negative answers are stored as empty strings, so
 * they are never queried again.
 */
package oracle.dbtools.insight;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves synonyms to the tables they name, per connection URL, with the answers kept.
 */
public class SynonymsCache {
	private static final Map<String, SynonymsCache> CACHES = new ConcurrentHashMap<String, SynonymsCache>();
	private final String url;
	private final Map<String, String> tables = new ConcurrentHashMap<String, String>();

	private SynonymsCache(String url) {
		this.url = url;
	}

	/** The cache of the connection URL. */
	public static SynonymsCache fillIn(String url) {
		return CACHES.computeIfAbsent(url, SynonymsCache::new);
	}

	/** owner.table (or table) the synonym stands for; null when it is no synonym. */
	public String getTable(String owner, String name) {
		// Keys are upper-cased, so lookups ignore case.
		String key = (owner == null ? "" : owner.toUpperCase() + ".") + name.toUpperCase();
		String cached = tables.get(key);
		if (cached != null) {
			return cached.isEmpty() ? null : cached;
		}
		String found = null;
		String sql = "select table_owner, table_name from all_synonyms where synonym_name = ?"
				+ (owner == null ? " and owner in (user, 'PUBLIC') order by decode(owner, 'PUBLIC', 2, 1)" : " and owner = ?");
		try (Connection c = DriverManager.getConnection(url); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, name.toUpperCase());
			if (owner != null) {
				ps.setString(2, owner.toUpperCase());
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					found = rs.getString(1) + "." + rs.getString(2);
				}
			}
		} catch (SQLException e) {
			// A failed query is remembered as a miss, just like a name that is no synonym.
			found = null;
		}
		tables.put(key, found == null ? "" : found);
		return found;
	}
}
