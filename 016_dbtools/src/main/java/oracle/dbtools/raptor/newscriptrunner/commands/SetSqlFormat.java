/*
 * Handles SET SQLFORMAT by storing the chosen format name and the command's words as context
 * properties; getFormatter later reads the name and builds a new formatter of that type on each
 * call. Format names are matched, ignoring case, against the lower-cased type names registered in
 * FORMATS.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import oracle.dbtools.raptor.format.ANSIConsoleFormatter;
import oracle.dbtools.raptor.format.InsertFormatter;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * SET SQLFORMAT name [options]: the result format a query's rows are printed in (ansiconsole,
 * insert). SET SQLFORMAT alone or SET SQLFORMAT DEFAULT goes back to the default printing. The
 * words of the command are kept (sql.format.full) for the format's options.
 */
@Restricted(level = Restricted.Level.NONE)
public class SetSqlFormat extends CommandListener {
	/**
	 * Holds the lower-cased format name; when it is absent, default printing is used.
	 */
	static final String FORMAT = "sql.format";
	/**
	 * Holds the full word array of the last accepted command, such as set, sqlformat, insert and
	 * any options after them.
	 */
	static final String FULL = "sql.format.full";
	private static final Map<String, Supplier<ResultsFormatter>> FORMATS = new LinkedHashMap<String, Supplier<ResultsFormatter>>();
	static {
		FORMATS.put(ANSIConsoleFormatter.TYPE.toLowerCase(Locale.ROOT), ANSIConsoleFormatter::new);
		FORMATS.put(InsertFormatter.TYPE.toLowerCase(Locale.ROOT), InsertFormatter::new);
	}

	/** A new formatter of the format set, null for the default printing. */
	public static ResultsFormatter getFormatter(ScriptRunnerContext ctx) {
		Object type = ctx.getProperty(FORMAT);
		// Each call builds a new formatter through the supplier, so formatters are not shared
		// between queries.
		return type == null ? null : FORMATS.get(type).get();
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Only one trailing semicolon is removed; the text is then split on runs of whitespace.
		String[] words = cmd.getSql().trim().replaceFirst(";$", "").trim().split("\\s+");
		if (words.length < 2 || !words[0].equalsIgnoreCase("set") || !words[1].equalsIgnoreCase("sqlformat")) {
			return false;
		}
		// Clearing both properties restores default printing; any words after DEFAULT are ignored.
		if (words.length == 2 || words[2].equalsIgnoreCase("default")) {
			ctx.removeProperty(FORMAT);
			ctx.removeProperty(FULL);
		} else if (FORMATS.containsKey(words[2].toLowerCase(Locale.ROOT))) {
			ctx.putProperty(FORMAT, words[2].toLowerCase(Locale.ROOT));
			ctx.putProperty(FULL, words);
		} else {
			// An unknown name prints the error and keeps the current format.
			ctx.write(Messages.getString("SQLFORMATERROR"));
		}
		// Every SET SQLFORMAT command counts as handled, even a rejected one.
		return true;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}
}
