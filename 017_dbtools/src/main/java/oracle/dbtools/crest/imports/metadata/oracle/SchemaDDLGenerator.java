/*
 * Static helpers for schema DDL work. webPath is read once, when the class loads.
 * getSynonymDescriptor runs one ALL_SYNONYMS query per call and fills only the owner, table and
 * database link of the target.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Helpers for generating the DDL of a schema's objects: where the installation's internal files
 * are, and the target of a synonym.
 */
public class SchemaDDLGenerator {

	/**
	 * Folder of the internal files (type definitions and the like) when run inside the web
	 * application; set from the "dmweb.path" system property, else null.
	 */
	public static String webPath = System.getProperty("dmweb.path");

	/** Target of a synonym as ALL_SYNONYMS shows it. */
	public static class SynonymDescriptor {
		public String towner;
		public String tname;
		public String db_link;
		/**
		 * getSynonymDescriptor leaves this and sharing null.
		 */
		public String editionable;
		public String sharing;
	}

	/** The target of the owner's synonym, or null when there is no such synonym. */
	public static SynonymDescriptor getSynonymDescriptor(Connection conn, String owner, String name) throws SQLException {
		// The owner is matched exactly, so a public synonym is found only with owner PUBLIC.
		String sql = "SELECT TABLE_OWNER, TABLE_NAME, DB_LINK FROM SYS.ALL_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, owner);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					// A null result means the owner has no synonym of that name.
					return null;
				}
				SynonymDescriptor d = new SynonymDescriptor();
				d.towner = rs.getString(1);
				d.tname = rs.getString(2);
				// Null when the synonym points to a local object rather than through a database
				// link.
				d.db_link = rs.getString(3);
				return d;
			}
		}
	}
}
