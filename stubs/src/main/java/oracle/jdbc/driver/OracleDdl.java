// Part of the database stand-in (oracle.jdbc driver over H2): the server's DDL forms that H2 takes only
// once they are turned into its own with the help of the database's state.
//
// GRANT: object privileges H2 has (SELECT, INSERT, UPDATE, DELETE, ALL) are granted; ALTER is left out
// (in H2 a table's owner alters it); a grant on a sequence grants nothing (H2 has no privileges on
// sequences: whoever uses the schema uses them). System privileges: CREATE/ALTER/DROP ANY TABLE,
// SEQUENCE, INDEX, TRIGGER or VIEW become H2's ALTER ANY SCHEMA (the right to make and drop objects in
// every schema); CREATE SESSION, ALTER SESSION and SELECT ANY SEQUENCE grant nothing (every H2 user may
// log on, set its session and use sequences). Roles are granted as H2 grants them. WITH ADMIN/GRANT
// OPTION is left out: in H2 only administrators grant.
//
// CREATE [UNIQUE] INDEX on expressions, such as (UPPER(Name)): each expression becomes a hidden
// generated column of the table (an INVISIBLE column named SYS_NCnnnnn$ after its position, as the
// server names the hidden columns of such an index), and the index, unique or not, is on those columns.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import oracle.jdbc.driver.OracleSql.Kind;
import oracle.jdbc.driver.OracleSql.Token;

final class OracleDdl {
    private static final Set<String> OBJECT_PRIVILEGES = Set.of("SELECT", "INSERT", "UPDATE", "DELETE", "ALL");
    private static final Set<String> NOTHING_TO_GRANT = Set.of("CREATE SESSION", "ALTER SESSION", "SELECT ANY SEQUENCE");

    private OracleDdl() {
    }

    /** Runs the statement if it is one of these forms; false if it is not. */
    static boolean run(Connection h2, String sql) throws SQLException {
        List<Token> t = OracleSql.tokens(sql);
        if (!t.isEmpty() && t.get(0).is("GRANT")) {
            grant(h2, sql, t);
            return true;
        }
        int index = t.size() > 2 && t.get(0).is("CREATE") ? (t.get(1).is("INDEX") ? 1 : t.get(2).is("INDEX") ? 2 : -1) : -1;
        return index > 0 && index + 4 < t.size() && t.get(index + 2).is("ON") && expressionIndex(h2, sql, t, index);
    }

    private static String text(String sql, List<Token> t, int from, int to) {
        return from >= to ? "" : sql.substring(t.get(from).start, t.get(to - 1).end);
    }

    private static void execute(Connection h2, String sql) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute(sql);
        }
    }

    private static void grant(Connection h2, String sql, List<Token> t) throws SQLException {
        int on = -1;
        int to = -1;
        int with = t.size();
        for (int i = 1; i < t.size(); i++) {
            on = on < 0 && to < 0 && t.get(i).is("ON") ? i : on;
            to = to < 0 && t.get(i).is("TO") ? i : to;
            with = to > 0 && with == t.size() && t.get(i).is("WITH") ? i : with;
        }
        if (to < 0) {
            throw new SQLException("ORA-00905: missing keyword", "42000", 905);
        }
        List<String> privileges = new ArrayList<>();
        StringBuilder p = new StringBuilder();
        for (int i = 1; i <= (on > 0 ? on : to); i++) {
            if (i == (on > 0 ? on : to) || t.get(i).is(",")) {
                privileges.add(p.toString().trim().toUpperCase(Locale.ROOT));
                p.setLength(0);
            } else {
                p.append(' ').append(t.get(i).text);
            }
        }
        String grantee = text(sql, t, to + 1, with);
        Set<String> granted = new LinkedHashSet<>();
        if (on > 0) {
            String object = text(sql, t, on + 1, to);
            if (!isSequence(h2, object)) {
                privileges.stream().filter(OBJECT_PRIVILEGES::contains).reduce((a, b) -> a + ", " + b)
                        .ifPresent(kept -> granted.add(kept + " ON " + object));
            }
        } else {
            for (String privilege : privileges) {
                if (privilege.matches("(CREATE|ALTER|DROP) ANY (TABLE|SEQUENCE|INDEX|TRIGGER|VIEW)")) {
                    granted.add("ALTER ANY SCHEMA");
                } else if (!NOTHING_TO_GRANT.contains(privilege)) {
                    granted.add(privilege);
                }
            }
        }
        for (String g : granted) {
            execute(h2, "GRANT " + g + " TO " + grantee);
        }
    }

    /** How many rows of an INFORMATION_SCHEMA view name the object (in the session's schema if not qualified). */
    private static int count(Connection h2, String view, String schemaColumn, String nameColumn, String object)
            throws SQLException {
        List<Token> name = OracleSql.tokens(object);
        try (PreparedStatement ps = h2.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA." + view + " WHERE "
                + schemaColumn + " = COALESCE(?, CURRENT_SCHEMA) AND " + nameColumn + " = ?")) {
            ps.setString(1, name.size() == 3 ? OracleSql.identifier(name.get(0).text) : null);
            ps.setString(2, OracleSql.identifier(name.get(name.size() - 1).text));
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    private static boolean isSequence(Connection h2, String object) throws SQLException {
        return count(h2, "SEQUENCES", "SEQUENCE_SCHEMA", "SEQUENCE_NAME", object) > 0;
    }

    /** CREATE [UNIQUE] INDEX name ON table (items) [rest]; false if every item is a plain column. */
    private static boolean expressionIndex(Connection h2, String sql, List<Token> t, int index) throws SQLException {
        int open = index + 3;
        while (open < t.size() && !t.get(open).is("(")) {
            open++;
        }
        String table = text(sql, t, index + 3, open);
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = open + 1;
        int close = -1;
        for (int i = open; i < t.size() && close < 0; i++) {
            depth += t.get(i).is("(") ? 1 : t.get(i).is(")") ? -1 : 0;
            if (depth == 1 && t.get(i).is(",") || depth == 0) {
                items.add(text(sql, t, start, i));
                start = i + 1;
                close = depth == 0 ? i : -1;
            }
        }
        List<String> expressions = new ArrayList<>();
        for (String item : items) {
            List<Token> it = OracleSql.tokens(item);
            int n = it.size() > 1 && (it.get(it.size() - 1).is("ASC") || it.get(it.size() - 1).is("DESC")) ? it.size() - 1 : it.size();
            if (n > 1 || it.get(0).kind != Kind.WORD && it.get(0).kind != Kind.QUOTED) {
                expressions.add(item);
            }
        }
        if (expressions.isEmpty() || close < 0) {
            return false;
        }
        List<String> added = new ArrayList<>();
        try {
            for (String expression : expressions) {
                String column = String.format("SYS_NC%05d$", count(h2, "COLUMNS", "TABLE_SCHEMA", "TABLE_NAME", table) + 1);
                execute(h2, "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type(h2, table, expression)
                        + " INVISIBLE AS (" + expression + ")");
                added.add(column);
                items.set(items.indexOf(expression), column);
            }
            execute(h2, text(sql, t, 0, open) + " (" + String.join(", ", items) + ") " + text(sql, t, close + 1, t.size()));
        } catch (SQLException e) {
            for (String column : added) {
                try {
                    execute(h2, "ALTER TABLE " + table + " DROP COLUMN " + column);
                } catch (SQLException x) {
                    e.addSuppressed(x);
                }
            }
            throw e;
        }
        return true;
    }

    /** The H2 type of an expression over the table's columns. */
    private static String type(Connection h2, String table, String expression) throws SQLException {
        try (Statement st = h2.createStatement();
                ResultSet rs = st.executeQuery("SELECT " + expression + " FROM " + table + " WHERE 1 = 0")) {
            ResultSetMetaData md = rs.getMetaData();
            int type = md.getColumnType(1);
            boolean sized = type == Types.VARCHAR || type == Types.CHAR || type == Types.VARBINARY;
            return md.getColumnTypeName(1) + (sized ? "(" + md.getPrecision(1) + ")" : "");
        }
    }
}
