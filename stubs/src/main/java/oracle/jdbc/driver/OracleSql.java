// Part of the database stand-in (oracle.jdbc driver over H2): a statement's text as the server takes
// it, turned into H2's. Named binds (":NAME", ":1") become "?" and keep their names by position, as
// the driver binds them; the server's functions that are called without parentheses (DBTIMEZONE,
// SESSIONTIMEZONE, package constants) get "()", as H2 calls its functions. Literals, quoted names and
// comments stay as they are. Also splits a text into tokens for the PL/SQL blocks (PlsqlBlock).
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

    private OracleSql(String sql) {
        List<Token> tokens = tokens(sql);
        block = !tokens.isEmpty() && (tokens.get(0).is("BEGIN") || tokens.get(0).is("DECLARE"));
        StringBuilder out = new StringBuilder();
        int last = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            out.append(sql, last, t.start);
            last = t.end;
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
                if (NILADIC.contains(name.toUpperCase(Locale.ROOT)) && (j + 1 == tokens.size() || !tokens.get(j + 1).is("("))) {
                    out.append(sql, t.end, tokens.get(j).end).append("()");
                    last = tokens.get(j).end;
                    i = j;
                }
            }
        }
        text = out.append(sql.substring(last)).toString();
    }

    static OracleSql parse(String sql) {
        return new OracleSql(sql);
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
