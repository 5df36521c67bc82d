// Stand-in for the Arbori engine's SQL front end (oracle.dbtools.arbori.SqlProgram): a Program
// over the SQL parser that parses its input itself.
package oracle.dbtools.arbori;

import java.util.Map;

import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;

public class SqlProgram extends Program {
	private final String text;

	public SqlProgram(String text) {
		this(text, null, null, null, false);
	}

	/** engine and globals (script engine hooks) are not used by this stand-in. */
	public SqlProgram(String text, Object callback, Object engine, Object globals, boolean useEngine) {
		super(SqlEarley.getInstance(), callback);
		this.text = text;
	}

	public Map<String, MaterializedPredicate> run(String input) throws javax.script.ScriptException {
		return run(input, struct);
	}

	/** Parses input as SQL statements and evaluates the program over it. */
	public Map<String, MaterializedPredicate> run(String input, Object callback) throws javax.script.ScriptException {
		compile(text, callback);
		return eval(new Parsed(input, earley, "sql_statements"), callback);
	}
}
