// Part of the database stand-in (oracle.jdbc driver over H2): runs the anonymous PL/SQL blocks that
// the jobs send, which H2 (no PL/SQL) can't: DECLARE with variables and local functions; BEGIN ...
// [EXCEPTION WHEN ... THEN ...] END; assignments to variables and to binds, procedure calls,
// IF/ELSIF/ELSE, RETURN and NULL. H2 evaluates each expression (SELECT expr FROM DUAL; a procedure
// call as CALL), with the values of variables, binds and local function calls passed as parameters.
// The statement handed out for a block (an OracleCallableStatement) keeps the binds: the caller sets
// the in values, the block's assignments to binds are read back after execute.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import oracle.jdbc.driver.OracleSql.Kind;
import oracle.jdbc.driver.OracleSql.Token;
import org.h2.tools.SimpleResultSet;

final class PlsqlBlock implements InvocationHandler {
    private final PhysicalConnection conn;
    private final Connection h2;
    private final OracleSql sql;
    private final List<Token> tokens;
    /** The bind position (1-based) of each BIND token, by token index. */
    private final Map<Integer, Integer> bindAt = new HashMap<>();
    private final Map<Integer, Object> in = new HashMap<>();
    /** The binds while the block runs and after: in values, then what the block assigned. */
    private final Map<Integer, Object> binds = new HashMap<>();
    private SimpleResultSet out;
    private Step block;
    private int pos;
    private boolean closed;

    PlsqlBlock(PhysicalConnection conn, Connection h2, OracleSql sql) {
        this.conn = conn;
        this.h2 = h2;
        this.sql = sql;
        this.tokens = OracleSql.tokens(sql.text);
        for (int i = 0, n = 0; i < tokens.size(); i++) {
            if (tokens.get(i).kind == Kind.BIND) {
                bindAt.put(i, ++n);
            }
        }
    }

    private interface Step {
        void run(Scope s) throws SQLException;
    }

    /** A function declared in the block. */
    private final class Function {
        final List<String> params = new ArrayList<>();
        Step body;
        Scope scope;

        Object call(List<Object> args) throws SQLException {
            Scope s = new Scope(scope);
            for (int i = 0; i < params.size(); i++) {
                s.vars.put(params.get(i), i < args.size() ? args.get(i) : null);
            }
            try {
                body.run(s);
            } catch (Return r) {
                return r.value;
            }
            throw new SQLException("ORA-06503: PL/SQL: Function returned without value", "65000", 6503);
        }
    }

    /** The variables and functions a block declares, inside those of the blocks around it. */
    private static final class Scope {
        final Scope parent;
        final Map<String, Object> vars = new HashMap<>();
        final Map<String, Function> functions = new HashMap<>();

        Scope(Scope parent) {
            this.parent = parent;
        }

        Scope holding(String name) {
            String n = name.toUpperCase(Locale.ROOT);
            return vars.containsKey(n) ? this : parent == null ? null : parent.holding(n);
        }

        Function function(String name) {
            Function f = functions.get(name.toUpperCase(Locale.ROOT));
            return f != null || parent == null ? f : parent.function(name);
        }
    }

    private static final class Return extends RuntimeException {
        final Object value;

        Return(Object value) {
            super(null, null, false, false);
            this.value = value;
        }
    }

    // ---- parsing: each statement becomes a Step ----

    private Token at(int i) {
        if (i >= tokens.size()) {
            throw new IllegalStateException("ORA-06550: PL/SQL: unexpected end of block");
        }
        return tokens.get(i);
    }

    private boolean next(String word) {
        return at(pos).is(word);
    }

    private boolean is(int i, String word) {
        return i >= 0 && i < tokens.size() && tokens.get(i).is(word);
    }

    private void expect(String word) {
        if (!next(word)) {
            throw new IllegalStateException("ORA-06550: PL/SQL: found '" + (pos < tokens.size() ? tokens.get(pos).text : "end")
                    + "' where " + word + " was expected");
        }
        pos++;
    }

    /** The end (exclusive) of an expression from pos: the first stop word or ';' outside brackets and CASE. */
    private int expressionEnd(String... stops) {
        int depth = 0;
        for (int i = pos; ; i++) {
            Token t = at(i);
            if (depth == 0 && (t.is(";") || t.is(")") || t.is(",") || java.util.Arrays.stream(stops).anyMatch(t::is))) {
                return i;
            }
            depth += t.is("(") || t.is("CASE") ? 1 : t.is(")") || t.is("END") ? -1 : 0;
        }
    }

    /** [DECLARE] declarations BEGIN statements [EXCEPTION handlers] END [name] ; */
    private Step parseBlock() {
        if (next("DECLARE")) {
            pos++;
        }
        List<Step> declarations = new ArrayList<>();
        while (!next("BEGIN")) {
            declarations.add(parseDeclaration());
        }
        expect("BEGIN");
        List<Step> body = parseStatements();
        List<Step> handler = null;
        if (next("EXCEPTION")) {
            pos++;
            while (next("WHEN")) {
                boolean others = false;
                // Only a WHEN OTHERS handler is kept; a handler that names an exception is parsed
                // and dropped, so an error it would catch on the server leaves the block here.
                for (pos++; !next("THEN"); pos++) {
                    others |= next("OTHERS");
                }
                pos++;
                List<Step> steps = parseStatements();
                if (others) {
                    handler = steps;
                }
            }
        }
        expect("END");
        if (!next(";")) {
            pos++;
        }
        expect(";");
        List<Step> onError = handler;
        return outer -> {
            Scope s = new Scope(outer);
            try {
                // Declarations run inside the try, so this block's handler catches their errors;
                // on the server an error in the declarative section goes straight to the enclosing
                // block.
                for (Step d : declarations) {
                    d.run(s);
                }
                runAll(body, s);
            } catch (SQLException e) {
                if (onError == null) {
                    throw e;
                }
                runAll(onError, s);
            }
        };
    }

    private static void runAll(List<Step> steps, Scope s) throws SQLException {
        for (Step st : steps) {
            st.run(s);
        }
    }

    /** FUNCTION name [(params)] RETURN type IS|AS block, or: name [CONSTANT] type [:= | DEFAULT expr] ; */
    private Step parseDeclaration() {
        if (next("FUNCTION")) {
            // Only FUNCTION is taken as a local subprogram; PL/SQL also declares local procedures,
            // which this doesn't parse.
            pos++;
            String name = at(pos++).text.toUpperCase(Locale.ROOT);
            Function f = new Function();
            if (next("(")) {
                for (pos++; !next(")"); pos++) {
                    f.params.add(at(pos).text.toUpperCase(Locale.ROOT));
                    while (!next(",") && !next(")")) {
                        pos++;
                    }
                    if (next(")")) {
                        break;
                    }
                }
                pos++;
            }
            while (!next("IS") && !next("AS")) {
                pos++;
            }
            pos++;
            f.body = parseBlock();
            return s -> {
                f.scope = s;
                s.functions.put(name, f);
            };
        }
        String name = at(pos).text.toUpperCase(Locale.ROOT);
        while (!next(":=") && !next("DEFAULT") && !next(";")) {
            pos++;
        }
        int from = next(";") ? -1 : ++pos;
        int to = from < 0 ? -1 : expressionEnd();
        pos = from < 0 ? pos : to;
        expect(";");
        // The declared type, CONSTANT and NOT NULL are skipped: a variable keeps whatever type H2
        // gives its value and can be reassigned, where the server converts to the declared type
        // and rejects assigning a constant.
        return s -> s.vars.put(name, from < 0 ? null : eval(from, to, s));
    }

    private List<Step> parseStatements() {
        List<Step> steps = new ArrayList<>();
        while (!next("END") && !next("EXCEPTION") && !next("ELSIF") && !next("ELSE") && !next("WHEN")) {
            steps.add(parseStatement());
        }
        return steps;
    }

    private Step parseStatement() {
        if (next("BEGIN") || next("DECLARE")) {
            return parseBlock();
        }
        if (next("IF")) {
            List<int[]> conditions = new ArrayList<>();
            List<List<Step>> branches = new ArrayList<>();
            do {
                pos++;
                int from = pos;
                pos = expressionEnd("THEN");
                conditions.add(new int[] {from, pos});
                expect("THEN");
                branches.add(parseStatements());
            } while (next("ELSIF"));
            List<Step> otherwise = new ArrayList<>();
            if (next("ELSE")) {
                pos++;
                otherwise = parseStatements();
            }
            expect("END");
            expect("IF");
            expect(";");
            List<Step> elseSteps = otherwise;
            return s -> {
                for (int i = 0; i < conditions.size(); i++) {
                    if (Boolean.TRUE.equals(eval(conditions.get(i)[0], conditions.get(i)[1], s))) {
                        runAll(branches.get(i), s);
                        return;
                    }
                }
                runAll(elseSteps, s);
            };
        }
        if (next("NULL") && is(pos + 1, ";")) {
            pos += 2;
            return s -> { };
        }
        if (next("RETURN")) {
            pos++;
            int from = pos;
            pos = expressionEnd();
            int to = pos;
            expect(";");
            return s -> {
                throw new Return(from == to ? null : eval(from, to, s));
            };
        }
        if ((at(pos).kind == Kind.WORD || at(pos).kind == Kind.BIND) && at(pos + 1).is(":=")) {
            int target = pos;
            pos += 2;
            int from = pos;
            pos = expressionEnd();
            int to = pos;
            expect(";");
            return s -> assign(target, eval(from, to, s), s);
        }
        // Any other statement, such as a loop, RAISE or SELECT INTO, is handed to H2 as the text
        // of a CALL rather than run as PL/SQL.
        int from = pos;
        pos = expressionEnd();
        int to = pos;
        expect(";");
        return s -> {
            List<Object> params = new ArrayList<>();
            try (PreparedStatement ps = h2.prepareStatement("CALL " + expression(from, to, s, params))) {
                set(ps, params);
                ps.execute();
            }
        };
    }

    // ---- running ----

    private void assign(int target, Object value, Scope s) throws SQLException {
        Token t = tokens.get(target);
        Scope holder = t.kind == Kind.WORD ? s.holding(t.text) : null;
        if (t.kind == Kind.BIND) {
            binds.put(bindAt.get(target), value);
        } else if (holder != null) {
            holder.vars.put(t.text.toUpperCase(Locale.ROOT), value);
        } else {
            throw new SQLException("ORA-06550: PL/SQL: identifier '" + t.text + "' must be declared", "65000", 6550);
        }
    }

    private Object eval(int from, int to, Scope s) throws SQLException {
        Token t = tokens.get(from);
        if (to - from == 1 && t.kind == Kind.BIND) {
            return binds.get(bindAt.get(from));
        }
        if (to - from == 1 && t.kind == Kind.WORD && s.holding(t.text) != null) {
            return s.holding(t.text).vars.get(t.text.toUpperCase(Locale.ROOT));
        }
        List<Object> params = new ArrayList<>();
        try (PreparedStatement ps = h2.prepareStatement("SELECT " + expression(from, to, s, params) + " FROM DUAL")) {
            set(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getObject(1);
            }
        }
    }

    /** The text of tokens [from, to) for H2: binds, variables and local function calls become "?" with their values. */
    private String expression(int from, int to, Scope s, List<Object> params) throws SQLException {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            Token t = tokens.get(i);
            if (i > from) {
                b.append(sql.text, tokens.get(i - 1).end, t.start);
            }
            boolean plain = t.kind == Kind.WORD && !is(i - 1, ".") && !is(i + 1, ".");
            Function f = plain && is(i + 1, "(") ? s.function(t.text) : null;
            if (t.kind == Kind.BIND) {
                b.append('?');
                params.add(binds.get(bindAt.get(i)));
            } else if (f != null) {
                List<Object> args = new ArrayList<>();
                int saved = pos;
                for (pos = i + 2; !at(pos - 1).is(")"); pos++) {
                    int a = pos;
                    pos = expressionEnd();
                    if (pos > a) {
                        args.add(eval(a, pos, s));
                    }
                }
                b.append('?');
                params.add(f.call(args));
                i = pos - 1;
                pos = saved;
            } else if (plain && s.holding(t.text) != null) {
                b.append('?');
                params.add(s.holding(t.text).vars.get(t.text.toUpperCase(Locale.ROOT)));
            } else {
                b.append(t.text);
            }
        }
        return b.toString();
    }

    private static void set(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }

    private void execute() throws SQLException {
        if (block == null) {
            try {
                pos = 0;
                block = parseBlock();
            } catch (IllegalStateException e) {
                throw new SQLException(e.getMessage(), "65000", 6550);
            }
        }
        // Nothing checks that each bind was set or registered; the Oracle driver fails with
        // ORA-17041 at execute when a bind has neither.
        binds.clear();
        binds.putAll(in);
        try {
            block.run(null);
        } catch (Return r) {
            // RETURN ends an anonymous block
        }
        out = new SimpleResultSet();
        Object[] row = new Object[bindAt.size()];
        for (int i = 0; i < row.length; i++) {
            out.addColumn("P" + (i + 1), Types.OTHER, 0, 0);
            row[i] = binds.get(i + 1);
        }
        out.addRow(row);
        out.next();
    }

    // ---- the statement ----

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return dispatch(proxy, method, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } catch (SQLException e) {
            throw OracleErrors.translate(e);
        }
    }

    private Object dispatch(Object proxy, Method method, Object[] args) throws Exception {
        String name = method.getName();
        int n = args == null ? 0 : args.length;
        if (n > 0 && args[0] instanceof String && method.getDeclaringClass() == CallableStatement.class) {
            Method byIndex = OracleSql.byPosition(method);
            Object result = null;
            for (int p : sql.positions((String) args[0])) {
                Object[] a = args.clone();
                a[0] = p;
                result = dispatch(proxy, byIndex, a);
            }
            return result;
        }
        if (name.startsWith("set") && n >= 2 && args[0] instanceof Integer) {
            in.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
            return null;
        }
        if (name.startsWith("get") && n >= 1 && args[0] instanceof Integer && !name.equals("getMoreResults")) {
            if (out == null) {
                throw new SQLException("ORA-17041: Missing IN or OUT parameter at index: " + args[0], "99999", 17041);
            }
            return ResultSet.class.getMethod(name, method.getParameterTypes()).invoke(out, args);
        }
        switch (name) {
            // Out registrations are ignored, with their types: every bind can be read back after
            // execute, holding its in value or what the block assigned.
            case "registerOutParameter":
            case "clearWarnings":
            case "setQueryTimeout":
            case "setFetchSize":
            case "setEscapeProcessing":
            case "closeOnCompletion":
            case "setPoolable":
                return null;
            case "clearParameters":
                in.clear();
                return null;
            case "execute":
            case "executeUpdate":
                execute();
                return name.equals("execute") ? (Object) false : (Object) 1;
            case "wasNull":
                return out != null && out.wasNull();
            case "close":
                closed = true;
                // Close only sets the flag; later calls still run, where the Oracle driver throws
                // ORA-17009 for a closed statement.
                return null;
            case "isClosed":
                return closed;
            case "getConnection":
                return conn;
            case "getWarnings":
            case "getResultSet":
                return null;
            case "getUpdateCount":
                return -1;
            case "getMoreResults":
                return false;
            case "getQueryTimeout":
            case "getFetchSize":
                // The timeout and fetch size set above are ignored, so these report 0 whatever was
                // set, unlike JDBC, which returns the value set.
                return 0;
            case "unwrap":
                // Any class gets the proxy, where JDBC's unwrap throws when the statement is not a
                // wrapper for it.
                return proxy;
            case "isWrapperFor":
                return ((Class<?>) args[0]).isInstance(proxy);
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return sql.text;
            default:
                throw new SQLFeatureNotSupportedException("Not supported for a PL/SQL block: " + name);
        }
    }
}
