/*
 * Turns an object reference into DDL text. processDDL splits off an owner and normalizes both
 * names. It takes the object type from the argument or looks it up, then calls
 * DBMS_METADATA.GET_DDL through a callable statement. The text goes to the context or to a file.
 * Any SQL or file I/O failure ends as one message line written to the context, not as an
 * exception.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.ddl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Writes the DDL of a database object with DBMS_METADATA.GET_DDL (a server package): the object
 * type is looked up in ALL_OBJECTS when not given; the DDL goes to the script output or a file.
 */
public class DbmsMetadataDDLGenerator {
	private final Connection conn;
	private final ScriptRunnerContext ctx;

	public DbmsMetadataDDLGenerator(Connection conn, ScriptRunnerContext ctx) {
		this.conn = conn;
		this.ctx = ctx;
	}

	/**
	 * object is "name" or "owner.name"; objectType may be null; with filename the DDL is written
	 * there (appended when append is true).
	 */
	public void processDDL(String object, String objectType, String filename, boolean append) {
		String owner = null;
		String name = object;
		// Only a dot after the first character splits: "hr.emp" gives owner "hr" and name "emp",
		// while ".emp" keeps the whole text as the name, with no owner.
		int dot = object.indexOf('.');
		if (dot > 0) {
			owner = object.substring(0, dot);
			name = object.substring(dot + 1);
		}
		owner = owner == null ? null : normalize(owner);
		name = normalize(name);
		try {
			// A given type is upper-cased and its underscores become blanks, so "package_body"
			// becomes "PACKAGE BODY", the form ALL_OBJECTS uses; the call below turns blanks back
			// into underscores.
			String type = objectType == null ? findType(owner, name) : objectType.toUpperCase().replace('_', ' ');
			if (type == null) {
				ctx.write("Object " + object + " not found\n");
				return;
			}
			String ddl;
			try (CallableStatement cs = conn.prepareCall("begin ? := dbms_metadata.get_ddl(?, ?, ?); end;")) {
				cs.registerOutParameter(1, Types.CLOB);
				cs.setString(2, type.replace(' ', '_'));
				cs.setString(3, name);
				// A null owner is bound as SQL NULL.
				cs.setString(4, owner);
				cs.execute();
				ddl = cs.getString(1);
			}
			if (filename == null) {
				ctx.write(ddl + "\n");
			} else {
				// Without append the file is created or truncated, which are the default open
				// options; with append it is created when missing and written after its end.
				// Output is UTF-8 and always ends with a line break.
				try (BufferedWriter w = append
						? Files.newBufferedWriter(Paths.get(filename), StandardCharsets.UTF_8,
								java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND)
						: Files.newBufferedWriter(Paths.get(filename), StandardCharsets.UTF_8)) {
					w.write(ddl);
					w.newLine();
				}
			}
		} catch (SQLException | IOException e) {
			ctx.write(e.getMessage() + "\n");
		}
	}

	/**
	 * A name in double quotes keeps its case and loses the quotes; any other name is upper-cased:
	 * "\"MyTab\"" gives MyTab, myTab gives MYTAB.
	 */
	private static String normalize(String n) {
		return n.startsWith("\"") && n.endsWith("\"") ? n.substring(1, n.length() - 1) : n.toUpperCase();
	}

	/**
	 * Searches the owner's schema, or the connected user's when owner is null, and skips body
	 * types; of several matches the first by type name wins, so a name used by both an INDEX and a
	 * TABLE yields INDEX; no match gives null.
	 */
	private String findType(String owner, String name) throws SQLException {
		String sql = "select object_type from all_objects where object_name = ? and owner = nvl(?, user)"
				+ " and object_type not like '%BODY' order by object_type";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, name);
			ps.setString(2, owner);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
