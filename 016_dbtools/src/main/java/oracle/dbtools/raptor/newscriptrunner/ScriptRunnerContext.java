package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.raptor.newscriptrunner.util.container.Container;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

/**
 * State of one script run: the settings (properties), the substitution variables, the connection
 * and the output the commands write to.
 */
public class ScriptRunnerContext implements Cloneable {
	/** Values of "script.runner.autocommit.setting" besides a row count. */
	public static final long AUTOCOMMITON = -1L;
	public static final long AUTOCOMMITOFF = -2L;

	/** Substitution variables the runner maintains. */
	public enum SqlplusVariable {
		_CONNECT_IDENTIFIER, _O_VERSION, _PRIVILEGE, _PWD, _SQL_ID, _USER
	}

	/** A page title setting (TTITLE/BTITLE): the command that set it. */
	public static class Title {
		private final String command;

		public Title(String command) {
			this.command = command;
		}

		public String getCommand() {
			return command;
		}
	}

	/** Named sets of command parameters (name to value), e.g. the DDL settings. */
	public class Parameters {
		private final Map<String, HashMap<String, Object>> sets = new HashMap<String, HashMap<String, Object>>();

		public void resetParameters(String set) {
			sets.put(set, new HashMap<String, Object>());
		}

		public boolean parametersContains(String set) {
			return sets.containsKey(set);
		}

		/** The set, or null when there is none. */
		public HashMap<String, Object> getParameters(String set) {
			return sets.get(set);
		}

		public void putParameterSet(String set, Map<String, ?> values) {
			sets.put(set, new HashMap<String, Object>(values));
		}

		public void putParameter(String set, String name, Object value) {
			sets.computeIfAbsent(set, k -> new HashMap<String, Object>()).put(name, value);
		}

		public String getParameterAsString(String set, String name) {
			HashMap<String, Object> p = sets.get(set);
			Object v = p == null ? null : p.get(name);
			return v == null ? null : v.toString();
		}

		/** The value as an Integer, or null when unset or not a number. */
		public Integer getParameterAsInt(String set, String name) {
			try {
				String v = getParameterAsString(set, name);
				return v == null ? null : Integer.valueOf(v.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}

		/** True for a value of true or "true" (any case). */
		public boolean getParameterAsBoolean(String set, String name) {
			return Boolean.parseBoolean(getParameterAsString(set, name));
		}

		/** Writes the set as one line: name=value, ... */
		public void printParametersAsRow(String set) {
			HashMap<String, Object> p = sets.get(set);
			StringBuilder sb = new StringBuilder();
			if (p != null) {
				for (Map.Entry<String, Object> e : new TreeMap<String, Object>(p).entrySet()) {
					sb.append(sb.length() == 0 ? "" : ", ").append(e.getKey()).append('=').append(e.getValue());
				}
			}
			write(sb.append('\n').toString());
		}

		/** Writes the set as a table of name and value. */
		public void printParametersAsTable(String set) {
			printParametersAsTable(set, null);
		}

		/** Writes the set as a table of name, value and default value. */
		public void printParametersAsTable(String set, Map<String, ?> defaults) {
			HashMap<String, Object> p = sets.get(set);
			TreeMap<String, Object> rows = new TreeMap<String, Object>();
			if (defaults != null) {
				rows.putAll(defaults);
			}
			if (p != null) {
				rows.putAll(p);
			}
			int w = 4;
			for (String k : rows.keySet()) {
				w = Math.max(w, k.length());
			}
			StringBuilder sb = new StringBuilder(String.format("%-" + w + "s %-20s %s%n", "NAME", "VALUE", "DEFAULT"));
			for (Map.Entry<String, Object> e : rows.entrySet()) {
				Object d = defaults == null ? null : defaults.get(e.getKey());
				sb.append(String.format("%-" + w + "s %-20s %s%n", e.getKey(), e.getValue(), d == null ? "" : d));
			}
			write(sb.toString());
		}
	}

	private final Parameters parameters = new Parameters();

	private static final ThreadLocal<ScriptRunnerContext> CURRENT = new ThreadLocal<ScriptRunnerContext>();

	private Map<String, Object> properties = new ConcurrentHashMap<String, Object>();
	private Map<String, String> substitutions = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private Container container;
	private BufferedOutputStream out = new BufferedOutputStream(System.out);
	private Connection currentConnection;
	private Connection baseConnection;
	private boolean closeConnection;
	private boolean echo;
	private boolean outputSupressed;
	private boolean commandLine;
	private oracle.dbtools.raptor.newscriptrunner.console.IConsoleReader consoleReader;
	private int feedback = 6;
	private boolean feedbackSQLID;
	private boolean substitutionOn = true;
	private char substitutionChar = '&';
	private Character substitutionTerminateChar = '.';
	private boolean scanOn = true;
	private boolean escape;
	private char escapeChar = '\\';
	private String prompt = "SQL> ";
	private String encoding = Charset.defaultCharset().name();
	private Title tTitle;
	private Title bTitle;
	private String sourceRef = "";
	private boolean exited;
	private String sqlPlusBuffer;
	private final Map<String, Map<String, String>> columnMap = new TreeMap<String, Map<String, String>>(String.CASE_INSENSITIVE_ORDER);
	private IGetPromptedConnectFieldsProvider connectFieldsProvider = new oracle.dbtools.raptor.newscriptrunner.handlers.StandAlonePromptedConnectFieldsProvider();
	private IGetPromptedPasswordFieldsProvider passwordFieldsProvider;
	private IGetPromptedFieldProvider substitutionFieldProvider;
	private oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater taskProgressUpdater;
	private Product product = Product.COMMAND_LINE;
	private final Map<String, Object> varMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private Map<String, String> nlsMap = new HashMap<String, String>();

	/** A context with the SQL*Plus default settings. */
	public ScriptRunnerContext() {
		properties.put("script.runner.autocommit.setting", AUTOCOMMITOFF);
		properties.put("script.runner.setcolsep", " ");
		properties.put("script.runner.setlinesize", 80);
		properties.put("script.runner.setpagesize", 14);
		properties.put("script.runner.setlong", 80);
		properties.put("script.runner.setnumwidth", 10);
		properties.put("script.runner.setnumformat", "");
		properties.put("script.runner.setheading", "ON");
		properties.put("script.runner.setheadsep", "ON");
		properties.put("script.runner.setheadsepchar", "|");
		properties.put("script.runner.setwrap", "ON");
		properties.put("script.runner.setshowmode", "OFF");
		properties.put("script.runner.file.suffix", "sql");
		HashMap<String, Object> describe = new HashMap<String, Object>();
		describe.put("DEPTH", 1);
		describe.put("LINENUM", false);
		describe.put("INDENT", true);
		properties.put("script.runner.setdescribe", describe);
	}

	/** The context of the script running on this thread, or null. */
	public static ScriptRunnerContext getCurrentContext() {
		return CURRENT.get();
	}

	public static void setCurrentContext(ScriptRunnerContext ctx) {
		CURRENT.set(ctx);
	}

	/** An error message with the line and text of the command it is about. */
	public static String lineErr(int line, String text, String message, ScriptRunnerContext ctx) {
		return "Error starting at line : " + line + " in command -\n" + text + "\n" + message;
	}

	// ------------------------------------------------------------ properties and services

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/** Sets a property; a null value removes it. */
	public void putProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public Object removeProperty(String key) {
		return properties.remove(key);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/** An Integer property, or the default when unset. */
	public Integer getIntegerProperty(String key, int defaultValue) {
		Object v = properties.get(key);
		return v instanceof Integer ? (Integer) v : Integer.valueOf(defaultValue);
	}

	/**
	 * Who is asked for missing connect fields (by default: nobody can be asked, a CONNECT must be
	 * complete), expired passwords and prompted values (none by default).
	 */
	public IGetPromptedConnectFieldsProvider getConnectFieldsProvider() {
		return connectFieldsProvider;
	}

	public void setConnectFieldsProvider(IGetPromptedConnectFieldsProvider provider) {
		this.connectFieldsProvider = provider;
	}

	public IGetPromptedPasswordFieldsProvider getPasswordFieldsProvider() {
		return passwordFieldsProvider;
	}

	public void setPasswordFieldsProvider(IGetPromptedPasswordFieldsProvider provider) {
		this.passwordFieldsProvider = provider;
	}

	public IGetPromptedFieldProvider getSubstitutionFieldProvider() {
		return substitutionFieldProvider;
	}

	public void setSubstitutionFieldProvider(IGetPromptedFieldProvider provider) {
		this.substitutionFieldProvider = provider;
	}

	/** Progress of the background task running this context, or null. */
	public oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater getTaskProgressUpdater() {
		return taskProgressUpdater;
	}

	public void setTaskProgressUpdater(oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater updater) {
		this.taskProgressUpdater = updater;
	}

	/** The console width (LINESIZE) and the default locale. */
	public oracle.dbtools.raptor.newscriptrunner.util.service.Environment getEnvironment() {
		return new oracle.dbtools.raptor.newscriptrunner.util.service.Environment(
				getIntegerProperty("script.runner.setlinesize", 80), java.util.Locale.getDefault());
	}

	public Parameters getParameterInstance() {
		return parameters;
	}

	/**
	 * The service of the given type from this context's service container (the provider
	 * factories listed in META-INF/services, and this context itself).
	 */
	public synchronized <T> T getService(Class<T> type) {
		Object s = services.get(type);
		if (s == null) {
			if (container == null) {
				java.util.List<ProviderFactory<?>> factories = new java.util.ArrayList<ProviderFactory<?>>();
				java.util.ServiceLoader.load(ProviderFactory.class).forEach(f -> factories.add(f));
				ScriptRunnerContext self = this;
				factories.add(new ProviderFactory<ScriptRunnerContext>() {
					@Override
					public Class<ScriptRunnerContext> getType() {
						return ScriptRunnerContext.class;
					}

					@Override
					public Role getRole() {
						return Role.SERVICE;
					}

					@Override
					public ScriptRunnerContext create(CreateContext context) {
						return self;
					}
				});
				container = new Container(factories);
			}
			s = container.getService(type);
			services.put(type, s);
		}
		return type.cast(s);
	}

	/** The substitution variables (DEFINE), case-insensitive. */
	public Map<String, String> getMap() {
		return substitutions;
	}

	/** The value of a runner variable (e.g. _USER), or "" when unset. */
	public String doPromptReplaceSqlplusVar(String name, SqlplusVariable variable) {
		String v = substitutions.get(name);
		return v == null ? "" : v;
	}

	/** NLS settings to apply to new connections (name to value). */
	public Map<String, String> getNLSMap() {
		return nlsMap;
	}

	/** SQL*Plus classic mode (SET SQLPLUSCOMPATIBILITY / -classic): messages as SQL*Plus words them. */
	public boolean isSQLPlusClassic() {
		return Boolean.TRUE.equals(properties.get("script.runner.sqlplus.classic"));
	}

	/** True while running commands typed at the top level (not from a nested script). */
	public boolean getTopLevel() {
		return !Boolean.FALSE.equals(properties.get("script.runner.toplevel"));
	}

	/** COLUMN settings by column name (name to its settings, e.g. NEW_VALUE variable). */
	public Map<String, Map<String, String>> getColumnMap() {
		return columnMap;
	}

	/**
	 * After a query: each column with a NEW_VALUE setting puts the column's last value (names and
	 * values are given in the same order) into its substitution variable.
	 */
	public void updateColumn(String[] names, String[] values, Object unused) {
		if (values == null) {
			return;
		}
		for (int i = 0; i < names.length && i < values.length; i++) {
			Map<String, String> settings = columnMap.get(names[i]);
			if (settings != null && settings.get("NEW_VALUE") != null) {
				substitutions.put(settings.get("NEW_VALUE"), values[i]);
			}
		}
	}

	/** The SQL buffer: the last SQL statement or PL/SQL block (RUN, / and EDIT work on it). */
	public String getSQLPlusBuffer() {
		return sqlPlusBuffer;
	}

	public void setSQLPlusBuffer(String buffer) {
		this.sqlPlusBuffer = buffer;
	}

	/** Marks this context as the one of a background task (its output is not the console). */
	public void consumerRuning(boolean running) {
		properties.put("script.runner.consumer.running", running);
	}

	/** A new connection like the command line one ("cli.conn.url" with "cli.conn.props"), or null. */
	public Connection cloneCLIConnection() throws java.sql.SQLException {
		Object url = properties.get("cli.conn.url");
		if (url == null) {
			return null;
		}
		Object props = properties.get("cli.conn.props");
		return java.sql.DriverManager.getConnection(url.toString(),
				props instanceof java.util.Properties ? (java.util.Properties) props : new java.util.Properties());
	}

	/** The tool hosting the runner. */
	public enum Product {
		COMMAND_LINE, DESKTOP
	}

	/** True when the command line tool hosts the runner (the default). */
	public boolean isProductNameSQLcl() {
		return product == Product.COMMAND_LINE;
	}

	/** True when the desktop tool hosts the runner. */
	public boolean isProductNameSQLDeveloper() {
		return product == Product.DESKTOP;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/** The bind variables (VARIABLE) by name. */
	public Map<String, Object> getVarMap() {
		return varMap;
	}

	/** True once the run was ended (EXIT, or WHENEVER ... EXIT). */
	public boolean getExited() {
		return exited;
	}

	public void setExited(boolean exited) {
		this.exited = exited;
	}

	// ------------------------------------------------------------ output

	public BufferedOutputStream getOutputStream() {
		return out;
	}

	public void setOutputStreamWrapper(OutputStream out) {
		this.out = out instanceof BufferedOutputStream ? (BufferedOutputStream) out : new BufferedOutputStream(out);
	}

	/** Writes text to the output unless output is suppressed (TERMOUT OFF). */
	public void write(String text) {
		if (text == null || outputSupressed) {
			return;
		}
		try {
			out.write(text.getBytes(encoding));
			out.flush();
		} catch (IOException e) {
			new PrintStream(System.err).println(e.getMessage());
		}
	}

	public void writeln(String text) {
		write(text + "\n");
	}

	/** Reports an error of a command (source, message, command text). */
	public void errorLog(String source, String message, String sql) {
		write(message + "\n");
	}

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}

	// ------------------------------------------------------------ connection

	public Connection getCurrentConnection() {
		return currentConnection;
	}

	public void setCurrentConnection(Connection conn) {
		this.currentConnection = conn;
	}

	public Connection getBaseConnection() {
		return baseConnection;
	}

	public void setBaseConnection(Connection conn) {
		this.baseConnection = conn;
	}

	public boolean getCloseConnection() {
		return closeConnection;
	}

	public void setCloseConnection(boolean close) {
		this.closeConnection = close;
	}

	/** The privilege the user connected with (substitution variable name). */
	public String getPrivilege(String variable) {
		return substitutions.get(variable);
	}

	/** The connect identifier of the connection (substitution variable name). */
	public String getConnectionID(String variable) {
		return substitutions.get(variable);
	}

	// ------------------------------------------------------------ settings

	public boolean isCommandLine() {
		return commandLine;
	}

	public void setCommandLine(boolean commandLine) {
		this.commandLine = commandLine;
	}

	public boolean isEchoOn() {
		return echo;
	}

	public void setEcho(boolean echo) {
		this.echo = echo;
	}

	public boolean isOutputSupressed() {
		return outputSupressed;
	}

	public void setOutputSupressed(boolean supressed) {
		this.outputSupressed = supressed;
	}

	public int getFeedback() {
		return feedback;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}

	public boolean getFeedbackSQLID() {
		return feedbackSQLID;
	}

	public boolean getSubstitutionOn() {
		return substitutionOn;
	}

	public char getSubstitutionChar() {
		return substitutionChar;
	}

	public Character getSubstitutionTerminateChar() {
		return substitutionTerminateChar;
	}

	public boolean getScanOn() {
		return scanOn;
	}

	public boolean getEscape() {
		return escape;
	}

	public char getEscapeChar() {
		return escapeChar;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getEncoding() {
		return encoding;
	}

	public Title getTTitle() {
		return tTitle;
	}

	public Title getBTitle() {
		return bTitle;
	}

	public String getBTitleCmd() {
		return bTitle == null ? null : bTitle.getCommand();
	}

	public boolean getBTitleFlag() {
		return bTitle != null;
	}

	/** The console of an interactive session; null when running a script. */
	public oracle.dbtools.raptor.newscriptrunner.console.IConsoleReader getSQLPlusConsoleReader() {
		return consoleReader;
	}

	public void setSQLPlusConsoleReader(oracle.dbtools.raptor.newscriptrunner.console.IConsoleReader reader) {
		this.consoleReader = reader;
		this.commandLine = reader != null;
	}

	/** A relative file name resolved against the current directory (CD), if one is set. */
	public String prependCD(String file) {
		Object cd = properties.get("script.runner.cd");
		if (cd == null || new java.io.File(file).isAbsolute()) {
			return file;
		}
		return new java.io.File(cd.toString(), file).getPath();
	}

	/** A copy with its own properties, substitutions and services. */
	@Override
	public ScriptRunnerContext clone() {
		try {
			ScriptRunnerContext c = (ScriptRunnerContext) super.clone();
			c.properties = new ConcurrentHashMap<String, Object>(properties);
			c.substitutions = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			c.substitutions.putAll(substitutions);
			c.services = new HashMap<Class<?>, Object>();
			c.container = null;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
