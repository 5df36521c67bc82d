// Stand-in for the Arbori engine's dictionary view mapper (oracle.arbori.util.DictionaryViews):
// turns queries on the ALL_ views into the USER_ views when the connected user cannot read the
// ALL_ ones (checked once per connection).
package oracle.arbori.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DictionaryViews {
	private final boolean useAll;

	public DictionaryViews(Connection conn) {
		boolean all;
		try (Statement s = conn.createStatement()) {
			s.executeQuery("select 1 from all_objects where 1 = 0").close();
			all = true;
		} catch (SQLException e) {
			all = false;
		}
		this.useAll = all;
	}

	/** The query with ALL_ views replaced by USER_ views when ALL_ views cannot be read. */
	public String translate(String query) {
		return useAll ? query : query.replaceAll("(?i)\\ball_", "user_");
	}
}
