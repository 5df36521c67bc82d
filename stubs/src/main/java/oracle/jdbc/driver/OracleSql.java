// Part of the database stand-in (oracle.jdbc driver over H2): a statement's text as the server takes
// it, turned into H2's. Named binds (":NAME", ":1") become "?" and keep their names by position, as
// the driver binds them; the server's functions that are called without parentheses (DBTIMEZONE,
// SESSIONTIMEZONE, package constants) get "()", as H2 calls its functions; DBMS_RANDOM.VALUE is H2's
// RAND() (a random number in [0, 1)). Literals, quoted names and comments stay as they are. Also
// splits a text into tokens for the PL/SQL blocks (PlsqlBlock).
//
// Oracle DDL clauses that have no effect on results in H2 are left out: ORDER/NOORDER of CREATE
// SEQUENCE (H2 hands out a sequence's numbers in order), ONLINE of CREATE INDEX (H2 builds an index
// under a table lock), the PARTITION BY clause of CREATE TABLE (H2 keeps a table in one piece), the
// LOB (...) STORE AS storage clause of CREATE and ALTER TABLE (H2 stores large objects its own way).
// ALTER TABLE ... MODIFY (a ..., b ...) becomes one MODIFY per column (H2 takes one). LOCK TABLE and
// the table a DML statement writes are noted for the table locks (TableLocks).
package oracle.jdbc.driver;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class OracleSql {
    /** The server's functions (and package constants) that its SQL names without an argument list. */
    private static final Set<String> NILADIC = Set.of("DBTIMEZONE", "SESSIONTIMEZONE", "DBMS_METADATA.SESSION_TRANSFORM");
    /** The server's functions, named without an argument list, that H2 has under another name. */
    private static final Map<String, String> SAME_IN_H2 = Map.of("DBMS_RANDOM.VALUE", "RAND");

    enum Kind { WORD, QUOTED, STRING, NUMBER, BIND, SYMBOL }

    /** One token of a text: its kind and where it stands. */
    static final class Token {
        final Kind kind;
        final int start;
        final int end;
        final String text;

        Token(Kind kind, String source, int start, int end) {
            this.kind = kind;
            this.start = start;
            this.end = end;
            this.text = source.substring(start, end);
        }

        boolean is(String word) {
            return (kind == Kind.WORD || kind == Kind.SYMBOL) && text.equalsIgnoreCase(word);
        }
    }

    /** H2's text of the statement. */
    final String text;
    /** Whether the text is an anonymous PL/SQL block (BEGIN ... END; or DECLARE ... END;). */
    final boolean block;
    /** The bind names by position (0-based, upper case; null for "?"). */
    private final List<String> binds = new ArrayList<>();
    /** Names given to "?" binds by the caller, in the order they were first used. */
    private final Map<String, Integer> unnamed = new HashMap<>();
    /** The table of a LOCK TABLE ... IN EXCLUSIVE MODE statement (its text as given), else null. */
    final String lockTable;
    /** The table an INSERT, UPDATE, DELETE or MERGE writes (its text as given), else null. */
    final String dmlTable;

    private OracleSql(String sql) {
        List<Token> tokens = tokens(sql);
        block = !tokens.isEmpty() && (tokens.get(0).is("BEGIN") || tokens.get(0).is("DECLARE"));
        String locked = is(tokens, 0, "LOCK") && is(tokens, 1, "TABLE") ? name(tokens, 2) : null;
        int mode = is(tokens, 3, ".") ? 5 : 3;
        // Only exclusive mode with nothing after MODE is recognized; LOCK TABLE in another mode or
        // with NOWAIT or WAIT goes to H2 as written, though the server takes all of these.
        lockTable = locked != null && is(tokens, mode, "IN") && is(tokens, mode + 1, "EXCLUSIVE") && is(tokens, mode + 2, "MODE")
                && tokens.size() == mode + 3 ? locked : null;
        int into = is(tokens, 0, "INSERT") || is(tokens, 0, "MERGE") || is(tokens, 0, "DELETE") && is(tokens, 1, "FROM") ? 2
                : is(tokens, 0, "UPDATE") || is(tokens, 0, "DELETE") ? 1 : -1;
        dmlTable = into < 0 ? null : name(tokens, into);
        Map<Integer, String> replace = ddl(tokens);
        StringBuilder out = new StringBuilder();
        int last = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            out.append(sql, last, t.start);
            last = t.end;
            if (replace.containsKey(i)) {
                out.append(replace.get(i));
                continue;
            }
            if (t.kind == Kind.BIND) {
                binds.add(t.text.equals("?") ? null : t.text.substring(1).replace("\"", "").toUpperCase(Locale.ROOT));
                out.append('?');
                continue;
            }
            out.append(t.text);
            if (t.kind == Kind.WORD && (i == 0 || !tokens.get(i - 1).is("."))) {
                int j = i;
                String name = t.text;
                if (i + 2 < tokens.size() && tokens.get(i + 1).is(".") && tokens.get(i + 2).kind == Kind.WORD) {
                    j = i + 2;
                    name = name + "." + tokens.get(j).text;
                }
                String h2Name = SAME_IN_H2.get(name.toUpperCase(Locale.ROOT));
                if (h2Name != null) {
                    out.setLength(out.length() - t.text.length());
                    out.append(h2Name).append("()");
                    last = tokens.get(j).end;
                    i = j;
                } else if (NILADIC.contains(name.toUpperCase(Locale.ROOT)) && (j + 1 == tokens.size() || !tokens.get(j + 1).is("("))) {
                    out.append(sql, t.end, tokens.get(j).end).append("()");
                    last = tokens.get(j).end;
                    i = j;
                }
            }
        }
        // LOCK TABLE runs in the stand-in; H2 prepares a query of the table in its place (a missing table fails)
        text = lockTable != null ? "SELECT NULL FROM " + lockTable + " WHERE 1 = 0" : out.append(sql.substring(last)).toString();
    }

    static OracleSql parse(String sql) {
        return new OracleSql(sql);
    }

    private static boolean is(List<Token> tokens, int i, String word) {
        return i < tokens.size() && tokens.get(i).is(word);
    }

    /** A name as the server keeps it: a quoted one as written, else in upper case. */
    static String identifier(String name) {
        return name.startsWith("\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"")
                : name.toUpperCase(Locale.ROOT);
    }

    /** The (possibly schema-qualified) name that starts at token i. */
    private static String name(List<Token> tokens, int i) {
        if (i >= tokens.size() || tokens.get(i).kind != Kind.WORD && tokens.get(i).kind != Kind.QUOTED) {
            return null;
        }
        return is(tokens, i + 1, ".") && i + 2 < tokens.size() ? tokens.get(i).text + "." + tokens.get(i + 2).text
                : tokens.get(i).text;
    }

    /** The index after the parenthesized group that opens at token i. */
    private static int group(List<Token> tokens, int i) {
        int depth = 0;
        do {
            depth += tokens.get(i).is("(") ? 1 : tokens.get(i).is(")") ? -1 : 0;
            i++;
        } while (depth > 0 && i < tokens.size());
        return i;
    }

    /** The tokens of an Oracle DDL clause that H2's text replaces (by index; "" leaves a token out). */
    private static Map<Integer, String> ddl(List<Token> tokens) {
        Map<Integer, String> replace = new HashMap<>();
        boolean sequence = is(tokens, 0, "CREATE") && is(tokens, 1, "SEQUENCE");
        boolean index = is(tokens, 0, "CREATE") && (is(tokens, 1, "INDEX") || is(tokens, 2, "INDEX"));
        boolean table = is(tokens, 0, "CREATE") && is(tokens, 1, "TABLE");
        boolean alter = is(tokens, 0, "ALTER") && is(tokens, 1, "TABLE");
        boolean modify = alter && is(tokens, 3, "MODIFY") && is(tokens, 4, "(");
        int depth = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
            if (depth == 0 && (sequence && (t.is("ORDER") || t.is("NOORDER")) || index && t.is("ONLINE"))) {
                replace.put(i, "");
            } else if (depth == 0 && table && t.is("PARTITION") && is(tokens, i + 1, "BY")) {
                for (int j = i; j < tokens.size() && (depth > 0 || !tokens.get(j).is("AS")); j++) {
                    depth += tokens.get(j).is("(") ? 1 : tokens.get(j).is(")") ? -1 : 0;
                    replace.put(j, "");
                }
                break;
            } else if (depth == 0 && (table || alter) && t.is("LOB") && is(tokens, i + 1, "(")) {
                int end = group(tokens, i + 1);
                end = is(tokens, end, "STORE") && is(tokens, end + 1, "AS") ? end + 3 : end;
                end = is(tokens, end, "(") ? group(tokens, end) : end;
                for (int j = i; j < end && j < tokens.size(); j++) {
                    replace.put(j, "");
                }
                i = end - 1;
            } else if (depth == 1 && modify && t.is(",")) {
                replace.put(i, "); ALTER TABLE " + tokens.get(2).text + " MODIFY (");
            }
        }
        return replace;
    }

    /** The callable statement's method that takes a position where the given one takes a name. */
    static Method byPosition(Method named) throws NoSuchMethodException {
        Class<?>[] types = named.getParameterTypes().clone();
        types[0] = int.class;
        return CallableStatement.class.getMethod(named.getName(), types);
    }

    /**
     * The positions (1-based) a name binds: those of ":name" in the text; a name that the text
     * doesn't hold takes the next "?" not yet named, in the order names are first used.
     */
    int[] positions(String name) throws java.sql.SQLException {
        String n = name.replace("\"", "").toUpperCase(Locale.ROOT);
        if (n.startsWith(":")) {
            n = n.substring(1);
        }
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < binds.size(); i++) {
            if (n.equals(binds.get(i))) {
                found.add(i + 1);
            }
        }
        if (found.isEmpty()) {
            Integer p = unnamed.get(n);
            for (int i = 0; p == null && i < binds.size(); i++) {
                if (binds.get(i) == null && !unnamed.containsValue(i + 1)) {
                    p = i + 1;
                    unnamed.put(n, p);
                }
            }
            if (p == null) {
                throw new java.sql.SQLException("ORA-17004: Invalid column name: " + name, "99999", 17004);
            }
            found.add(p);
        }
        return found.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The tokens of a text; blanks and comments are left out. */
    static List<Token> tokens(String s) {
        List<Token> out = new ArrayList<>();
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (s.startsWith("--", i)) {
                i = s.indexOf('\n', i) < 0 ? n : s.indexOf('\n', i) + 1;
            } else if (s.startsWith("/*", i)) {
                i = s.indexOf("*/", i + 2) < 0 ? n : s.indexOf("*/", i + 2) + 2;
            } else if ((c == 'q' || c == 'Q') && i + 2 < n && s.charAt(i + 1) == '\'') {
                char open = s.charAt(i + 2);
                char close = open == '[' ? ']' : open == '{' ? '}' : open == '(' ? ')' : open == '<' ? '>' : open;
                int e = s.indexOf(close + "'", i + 3);
                i = e < 0 ? n : e + 2;
                out.add(new Token(Kind.STRING, s, start, i));
            } else if (c == '\'' || c == '"') {
                i++;
                while (i < n && (s.charAt(i) != c || i + 1 < n && s.charAt(i + 1) == c)) {
                    i += s.charAt(i) == c ? 2 : 1;
                }
                i = Math.min(i + 1, n);
                out.add(new Token(c == '\'' ? Kind.STRING : Kind.QUOTED, s, start, i));
            } else if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || "_$#".indexOf(s.charAt(i)) >= 0)) {
                    i++;
                }
                out.add(new Token(Kind.WORD, s, start, i));
            } else if (Character.isDigit(c)) {
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                    i++;
                }
                out.add(new Token(Kind.NUMBER, s, start, i));
            } else if (c == '?') {
                i++;
                out.add(new Token(Kind.BIND, s, start, i));
            } else if (c == ':' && i + 1 < n && (Character.isLetterOrDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '"')
                    && (i == 0 || s.charAt(i - 1) != ':')) {
                i++;
                if (s.charAt(i) == '"') {
                    i = s.indexOf('"', i + 1) < 0 ? n : s.indexOf('"', i + 1) + 1;
                }
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || "_$#".indexOf(s.charAt(i)) >= 0)) {
                    i++;
                }
                out.add(new Token(Kind.BIND, s, start, i));
            } else {
                i += s.startsWith(":=", i) || s.startsWith("||", i) || s.startsWith("<=", i) || s.startsWith(">=", i)
                        || s.startsWith("<>", i) || s.startsWith("!=", i) ? 2 : 1;
                out.add(new Token(Kind.SYMBOL, s, start, i));
            }
        }
        return out;
    }
}
