/*
 * Owns one ScriptExecutor and the command instances created from the registry and from NAMED. Text
 * reaches run either as a whole script file or from console, which buffers input lines until a
 * command is complete. run splits the text with ScriptParser, applies substitution variables and
 * passes each command to runCommand. runCommand offers the command to the name-matched commands
 * first, then to the registered ones, and otherwise falls back to running SQL, nested scripts or
 * aliases. EXIT and QUIT set the exit code and stop every loop through the context's exited flag.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.newscriptrunner.commands.ArgumentCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.CodeScan;
import oracle.dbtools.raptor.newscriptrunner.commands.DDLCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.newscriptrunner.commands.SetParameterPolicy;
import oracle.dbtools.raptor.newscriptrunner.commands.SetSqlFormat;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoad;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.raptor.newscriptrunner.commands.SetTNSAdmin;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.alias.Alias;
import oracle.dbtools.raptor.newscriptrunner.commands.alias.AliasCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.alias.Aliases;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.DisconnectCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.SetShowConnectorProperty;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

/**
 * The command line start of the script runner: {@code ScriptRunner [logon] [@script.sql]}. Reads
 * commands from the script file, or from standard input (prompting when it is a console), offers each command
 * to the commands registered through {@link SQLCLServices} and runs SQL the commands leave over
 * the current connection.
 */
public class ScriptRunner {

	/**
	 * The commands of this part that tell their own command from the text, registered as one
	 * extension (META-INF/services) for all statements.
	 */
	public static class Commands implements MultiCommandSQLCLService {
		/**
		 * The single-listener form answers Show; the full set comes from getCommandListeners.
		 */
		@Override
		public Class<? extends CommandListener> getCommandListener() {
			return Show.class;
		}

		/**
		 * Order matters: handleEvent is tried in this order and the first command that accepts
		 * wins.
		 */
		@Override
		public List<Class<? extends CommandListener>> getCommandListeners() {
			// SET/SHOW of a connector property before the catch-all SHOW of a database parameter
			return Arrays.asList(SetShowConnectorProperty.class, Show.class, SetDDLSettings.class, SetParameterPolicy.class,
					AliasCommand.class, CodeScan.class, ArgumentCommand.class, SetTNSAdmin.class, ConnectCommand.class,
					SetLoad.class, SetLoadFormat.class, SetSqlFormat.class);
		}
	}

	/**
	 * Commands that take whatever they are given, offered only commands whose first word is their
	 * name: the part before ' is the shortest abbreviation.
	 */
	private static final Map<String, Class<? extends CommandListener>> NAMED = new LinkedHashMap<String, Class<? extends CommandListener>>();
	static {
		// The LinkedHashMap keeps this order, which is the order the named commands are offered
		// in.
		NAMED.put("ddl", DDLCommand.class);
		NAMED.put("disc'onnect", DisconnectCommand.class);
	}

	private final ScriptExecutor executor;
	private final List<CommandListener> listeners = new ArrayList<CommandListener>();
	/**
	 * Instances for NAMED, keyed by the same abbreviation patterns.
	 */
	private final Map<String, CommandListener> named = new LinkedHashMap<String, CommandListener>();
	/**
	 * Stays zero until EXIT or QUIT gives a numeric status.
	 */
	private int exitCode;

	/** Sets up the registered commands. */
	public ScriptRunner(ScriptRunnerContext ctx) throws ReflectiveOperationException {
		executor = new ScriptExecutor(ctx);
		// Stored in the context so commands can reach the executor, for example its script
		// directory.
		ctx.putProperty("runner", executor);
		// Services register before the registry is read, so their command classes are included.
		SQLCLServices.getInstance().registerServices();
		for (Class<? extends CommandListener> c : CommandRegistry.getListeners()) {
			// Each class needs an accessible no-argument constructor; any failure aborts
			// construction with the reflective exception.
			listeners.add(c.getDeclaredConstructor().newInstance());
		}
		for (Map.Entry<String, Class<? extends CommandListener>> e : NAMED.entrySet()) {
			named.put(e.getKey(), e.getValue().getDeclaredConstructor().newInstance());
		}
	}

	/**
	 * {@code ScriptRunner [logon] [@script [arg...]]}: logon (user/password@url) is connected to first;
	 * without a script the commands are read from standard input.
	 */
	public static void main(String[] args) throws Exception {
		// The runner's exit code becomes the process status.
		System.exit(start(args, new ScriptRunnerContext(), System.in));
	}

	/** Runs the command line args with ctx reading commands from in (until EXIT); the exit code. */
	public static int start(String[] args, ScriptRunnerContext ctx, InputStream in) throws Exception {
		ScriptRunner runner = new ScriptRunner(ctx);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		// the command line's line reader: commands that need one (ALIAS SAVE/LOAD) look for it
		ctx.putProperty("script.runner.jline", reader);
		// A first argument that does not start with @ is the logon and is run as a CONNECT
		// command; /nolog skips connecting but is still consumed.
		int a = 0;
		if (a < args.length && !args[a].startsWith("@")) {
			if (!args[a].equalsIgnoreCase("/nolog")) {
				runner.run("connect " + args[a]);
			}
			a++;
		}
		// ARGUMENT PROMPT asks on the console
		ctx.setSubstitutionFieldProvider((c, prompt, secret) -> {
			c.write(prompt);
			try {
				return reader.readLine();
			} catch (IOException e) {
				return null;
			}
		});
		if (a < args.length) {
			// the script's arguments are &1, &2, ...
			for (int i = a + 1; i < args.length; i++) {
				ctx.getMap().put(String.valueOf(i - a), args[i]);
			}
			// The leading @ is dropped, and the path is resolved against the working directory.
			Path file = Path.of(args[a].substring(1));
			// The script's folder is recorded so that @@ inside it resolves beside the file.
			runner.executor.setDirectory(file.toAbsolutePath().getParent().toString());
			runner.run(Files.readString(file));
		} else {
			// Only an interactive console gets prompts; piped input runs without them.
			runner.console(reader, System.console() != null ? System.out : null);
		}
		ctx.getOutputStream().flush();
		return runner.exitCode;
	}

	/**
	 * Reads commands a line at a time (a SQL statement up to its ';' or '/' line), prompting on
	 * prompt when it is not null.
	 */
	public void console(BufferedReader in, PrintStream prompt) throws IOException {
		ScriptRunnerContext ctx = executor.getScriptRunnerContext();
		StringBuilder buffer = new StringBuilder();
		// Ends when a command sets the exited flag or when the input runs out.
		while (!ctx.getExited()) {
			if (prompt != null) {
				// Continuation lines show a line number: with one line buffered, the prompt is "
				// 2  ".
				prompt.print(buffer.length() == 0 ? ctx.getPrompt()
						: String.format("%3d  ", buffer.chars().filter(c -> c == '\n').count() + 1));
				prompt.flush();
			}
			String line = in.readLine();
			if (line == null) {
				break;
			}
			buffer.append(line).append('\n');
			// After each line the buffer is parsed again to learn the kind of its first command.
			ISQLCommand first = new ScriptParser(buffer.toString()).next();
			SQLCommand.StmtSubType type = first == null ? null : first.getStmtSubType();
			boolean sql = type == SQLCommand.StmtSubType.G_S_SELECT || type == SQLCommand.StmtSubType.G_S_DML
					|| type == SQLCommand.StmtSubType.G_S_DDL || type == SQLCommand.StmtSubType.G_S_PLSQL;
			String t = line.trim();
			// More input is needed after a trailing " -", or inside a SQL statement until its ';'
			// or a '/' line; a PL/SQL block waits for '/' even when the line ends in ';'. For
			// example, "select 1" waits, and "from dual;" then runs both lines.
			boolean more = t.endsWith(" -")
					|| (sql && !t.equals("/") && (type == SQLCommand.StmtSubType.G_S_PLSQL || !t.endsWith(";")));
			if (!more) {
				run(buffer.toString());
				buffer.setLength(0);
			}
		}
		// At the end of input, an unfinished buffer still runs.
		if (buffer.length() > 0) {
			run(buffer.toString());
		}
	}

	/** Runs the commands of a script in order, until one ends the run. */
	public void run(String script) throws IOException {
		ScriptRunnerContext ctx = executor.getScriptRunnerContext();
		// Published as the thread's current context for code, such as IHelp.getHelp, that looks it
		// up statically.
		ScriptRunnerContext.setCurrentContext(ctx);
		ScriptParser parser = new ScriptParser(script);
		parser.setScriptRunnerContext(ctx);
		ISQLCommand cmd;
		// Checked before each command, so EXIT or an interrupt stops the rest of the script;
		// nested run calls share the same flags and stop too.
		while (!ctx.getExited() && !executor.getInterrupted() && (cmd = parser.next()) != null) {
			// Substitution happens per command before any listener sees the text; getSQLOrig keeps
			// the unsubstituted text.
			cmd.setSql(substitute(ctx, cmd.getSql()));
			runCommand(cmd);
		}
		ctx.getOutputStream().flush();
	}

	/** Replaces &name and &&name (ended by the terminator character, which goes) by their defined values. */
	static String substitute(ScriptRunnerContext ctx, String sql) {
		// With scanning or substitution off, the text is returned unchanged.
		if (!ctx.getScanOn() || !ctx.getSubstitutionOn()) {
			return sql;
		}
		String c = Pattern.quote(String.valueOf(ctx.getSubstitutionChar()));
		Character end = ctx.getSubstitutionTerminateChar();
		// One or two substitution characters followed by a word, then an optional terminator. For
		// example, with '&' and '.', "&&tab.x" gives the name tab and consumes the dot, so the
		// value emp yields "empx".
		Matcher m = Pattern.compile(c + "{1,2}(\\w+)" + (end == null ? "" : Pattern.quote(end.toString()) + "?")).matcher(sql);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String value = ctx.getMap().get(m.group(1));
			// Undefined names stay as written; quoteReplacement keeps dollar signs and backslashes
			// in values literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
		}
		return m.appendTail(sb).toString();
	}

	private void runCommand(ISQLCommand cmd) {
		ScriptRunnerContext ctx = executor.getScriptRunnerContext();
		Connection conn = ctx.getCurrentConnection();
		// The first word in lower case, ended by whitespace or ';'.
		String word = cmd.getSql().trim().split("[\\s;]+", 2)[0].toLowerCase(Locale.ROOT);
		List<CommandListener> offered = new ArrayList<CommandListener>();
		for (Map.Entry<String, CommandListener> e : named.entrySet()) {
			String name = e.getKey();
			// The part before the quote is the required prefix, and the word must also be a prefix
			// of the full name. For example, "disc" and "disconnect" match disc'onnect, while
			// "dis" and "disconnects" do not; without a quote, as for ddl, only the exact word
			// matches.
			int q = name.indexOf('\'');
			String full = name.replace("'", "");
			if (word.startsWith(q < 0 ? full : name.substring(0, q)) && full.startsWith(word)) {
				offered.add(e.getValue());
			}
		}
		// EXIT and QUIT are handled here before any command sees them; named commands matched
		// above get no events.
		if (word.equals("exit") || word.equals("quit")) {
			String[] parts = cmd.getSql().trim().split("[\\s;]+");
			if (parts.length > 1) {
				try {
					// For example, "exit 3" sets 3, while "exit success" leaves the code
					// unchanged.
					exitCode = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
					// not a numeric status: the code stays as it was
				}
			}
			ctx.setExited(true);
			return;
		}
		// Named commands come first, then the registered ones in registration order.
		offered.addAll(listeners);
		// a command that fails is reported like a failing statement; the script goes on
		try {
			// every command sees the begin and end of each command, the first that takes it handles it
			for (CommandListener l : offered) {
				l.beginEvent(conn, ctx, cmd);
			}
			boolean handled = false;
			// Stops at the first listener that returns true; later ones are not asked.
			for (int i = 0; i < offered.size() && !handled; i++) {
				handled = offered.get(i).handleEvent(conn, ctx, cmd);
			}
			if (!handled) {
				// Nothing took the command: SQL goes to the connection, @, @@ and START run a
				// file, and anything else is tried as an alias before being reported as unknown.
				switch (cmd.getStmtSubType()) {
				case G_S_SELECT:
				case G_S_DML:
				case G_S_DDL:
				case G_S_PLSQL:
					runSql(conn, cmd, cmd.getSql(), null);
					break;
				case G_S_AT:
				case G_S_ATNESTED:
				case G_S_START:
					runNested(cmd);
					break;
				default:
					if (Aliases.getInstance().contains(word)) {
						runAlias(conn, cmd, Aliases.getInstance().get(word));
						break;
					}
					// The reported line is 1-based, hence the + 1.
					SQLPLUSUtil.report(ctx, ScriptRunnerContext.lineErr(cmd.getStartLine() + 1, cmd.getSQLOrig(),
							ParmResources.format("UNKNOWN_COMMAND", cmd.getSql().trim().split("\\s+", 2)[0]), ctx));
				}
			}
		} catch (RuntimeException e) {
			SQLPLUSUtil.report(ctx, ScriptRunnerContext.lineErr(cmd.getStartLine() + 1, cmd.getSQLOrig(), e.toString(), ctx));
		}
		// endEvent reaches every offered command, also after a failure, so begin and end stay
		// paired.
		for (CommandListener l : offered) {
			l.endEvent(conn, ctx, cmd);
		}
	}

	/**
	 * Runs "@file args", "@@file args" (file beside the running script) or "START file args": the
	 * arguments become &1, &2, ...
	 */
	private void runNested(ISQLCommand cmd) {
		ScriptRunnerContext ctx = executor.getScriptRunnerContext();
		// Strips "@", "@@" or a case-insensitive STA, STAR or START plus spaces, then splits on
		// whitespace; for example, "@@sub a b" gives sub, a and b.
		String[] words = cmd.getSql().trim().replaceFirst("^(@@?|(?i)sta(rt?)?\\s+)", "").trim().split("\\s+");
		// A name without a dot gets the script.runner.file.suffix property appended after a dot.
		String name = words[0].contains(".") ? words[0] : words[0] + "." + ctx.getProperty("script.runner.file.suffix");
		// @@ resolves against the running script's folder; @ and START go through prependCD.
		Path file = cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_ATNESTED
				? Path.of(executor.getDirectory()).resolve(name) : Path.of(ctx.prependCD(name));
		// Saved here and restored in finally, so after the nested script the caller's @@ paths
		// resolve as before, even on failure.
		String directory = executor.getDirectory();
		try {
			String script = Files.readString(file);
			for (int i = 1; i < words.length; i++) {
				// Arguments overwrite &1, &2 and so on in the shared map; higher numbers from
				// earlier calls remain.
				ctx.getMap().put(String.valueOf(i), words[i]);
			}
			executor.setDirectory(file.toAbsolutePath().getParent().toString());
			// Runs in the same runner and context, so EXIT inside the nested script also ends the
			// caller.
			run(script);
		} catch (IOException e) {
			// A file that cannot be read is reported, and the outer script goes on.
			SQLPLUSUtil.report(ctx, ScriptRunnerContext.lineErr(cmd.getStartLine() + 1, cmd.getSQLOrig(),
					e.toString(), ctx));
		} finally {
			executor.setDirectory(directory);
		}
	}

	/**
	 * Runs "name word ...", name an alias: the alias's query for the connection, its binds set from
	 * the words in order (binds past the last word are null).
	 */
	private void runAlias(Connection conn, ISQLCommand cmd, Alias alias) {
		// Without a connection, the query for version 8 is used; otherwise, the one matching the
		// connection.
		Query query = conn == null ? alias.getQueries().getQuery(new Version("8"))
				: alias.getQueries().getQuery(DefaultConnectionIdentifier.createIdentifier(conn));
		String[] words = cmd.getSql().trim().split("[\\s;]+");
		Map<String, String> binds = new HashMap<String, String>();
		for (int i = 0; i < query.getBinds().size(); i++) {
			// Binds are filled by position from the words after the alias name; for example, "mine
			// 10" with two binds sets the first to "10" and the second to null.
			binds.put(query.getBinds().get(i).getName(), i + 1 < words.length ? words[i + 1] : null);
		}
		runSql(conn, cmd, query.getSql(), binds);
	}

	/** Runs sql for cmd, its named binds set from binds when given, printing its rows. */
	private void runSql(Connection conn, ISQLCommand cmd, String sql, Map<String, ?> binds) {
		ScriptRunnerContext ctx = executor.getScriptRunnerContext();
		// Every SQL path ends here, so without a connection nothing runs and SP2-0640 is reported.
		if (conn == null) {
			SQLPLUSUtil.report(ctx, "SP2-0640: Not connected");
			return;
		}
		// The buffer gets the command text, not the alias query when one runs.
		ctx.setSQLPlusBuffer(cmd.getSql());
		// Plain SQL runs through a Statement, and alias SQL through a prepared statement from
		// DBUtil with named binds; try-with-resources closes either one.
		try (Statement st = binds == null ? conn.createStatement() : DBUtil.getInstance(conn).prepare(sql, binds)) {
			// True when the execution produced a result set; updates and DDL print nothing here.
			if (binds == null ? st.execute(sql) : ((PreparedStatement) st).execute()) {
				try (ResultSet rs = st.getResultSet()) {
					ResultsFormatter format = SetSqlFormat.getFormatter(ctx);
					// Without a SQLFORMAT formatter, the default SQL*Plus-like layout is used.
					if (format == null) {
						new ResultSetFormatter(ctx).rset2sqlplusShrinkToSize(rs, conn, ctx.getOutputStream());
					} else {
						// the query's table names the INSERT statements
						String table = rs.getMetaData().getColumnCount() > 0 ? rs.getMetaData().getTableName(1) : null;
						format.setTableName(table == null || table.isEmpty() ? "NEW_TABLE" : table);
						format.format(rs, conn, ctx.getOutputStream(), ctx);
					}
				}
			}
		} catch (SQLException | IOException e) {
			SQLPLUSUtil.report(ctx, ScriptRunnerContext.lineErr(cmd.getStartLine() + 1, cmd.getSQLOrig(),
					e.getMessage(), ctx));
		}
	}
}
