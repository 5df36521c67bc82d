/*
 * Parses and keeps the name/value options of one loader SET command. Each subclass passes its
 * command word and parameter list. Values live in a context property named "script.runner.set."
 * plus that word, which is created from the defaults on first read, so every instance for the same
 * command shares one map per context. handleEvent parses the typed command and stores a new map
 * only when every pair is valid. show and asSet read the current map for SHOW output and for
 * restore lines.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The parameters of one SET command of the loader (SET LOAD, SET LOADFORMAT): named values with
 * defaults, kept per run in a context property. {@code SET <command> DEFAULT} restores the
 * defaults; {@code SET <command> name value [name value]...} changes values, a name may be given
 * with or without its underscores, a value is one word or a quoted text. A parameter with a list
 * of allowed values takes only one of them.
 */
abstract class LoadParameters extends CommandListener {

	/** A parameter: default and the allowed values (none for any value). */
	static final class Parameter {
		final String name;
		final String defaultValue;
		/**
		 * Empty when any value is accepted. Otherwise a typed value must equal one of these
		 * entries, ignoring case, and is stored in the spelling given here.
		 */
		final String[] allowed;

		Parameter(String name, String defaultValue, String... allowed) {
			this.name = name;
			this.defaultValue = defaultValue;
			this.allowed = allowed;
		}
	}

	private final String command;
	private final String property;
	private final Parameter[] parameters;

	LoadParameters(String command, Parameter... parameters) {
		this.command = command;
		// For the command "load" the property is "script.runner.set.load".
		this.property = "script.runner.set." + command;
		this.parameters = parameters;
	}

	/** The current values, defaults first time. */
	@SuppressWarnings("unchecked")
	Map<String, String> values(ScriptRunnerContext ctx) {
		Object v = ctx.getProperty(property);
		// Anything stored under the property that is not a Map is replaced by a fresh copy of the
		// defaults.
		if (v instanceof Map) {
			return (Map<String, String>) v;
		}
		Map<String, String> values = defaults();
		// Storing the defaults makes later calls return this same map, so the first SHOW and the
		// first asSet agree.
		ctx.putProperty(property, values);
		return values;
	}

	private Map<String, String> defaults() {
		// The linked map keeps the constructor's parameter order, which the show, asSet and usage
		// output all follow.
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Parameter p : parameters) {
			values.put(p.name, p.defaultValue);
		}
		return values;
	}

	/** Writes one line "name value" per parameter (only the name when the value is unset). */
	void show(ScriptRunnerContext ctx) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values(ctx).entrySet()) {
			// An empty value prints the name alone, for example "date_format" rather than
			// "date_format ".
			sb.append(e.getKey()).append(e.getValue().isEmpty() ? "" : " " + e.getValue()).append('\n');
		}
		ctx.write(sb.toString());
	}

	/** The SET command that gives the current values. */
	String asSet(ScriptRunnerContext ctx) {
		StringBuilder sb = new StringBuilder("set ").append(command);
		for (Map.Entry<String, String> e : values(ctx).entrySet()) {
			String value = e.getValue();
			sb.append(' ').append(e.getKey()).append(' ')
					.append(value.isEmpty() || value.matches(".*[\\s\"].*") ? '"' + value.replace("\"", "\"\"") + '"' : value);
		}
		return sb.toString();
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String text = cmd.getSql().trim();
		// One trailing semicolon is stripped before splitting, so "set load batch_rows 10;" gives
		// the value 10.
		if (text.endsWith(";")) {
			text = text.substring(0, text.length() - 1).trim();
		}
		// The split limit of 3 keeps the options as one unsplit remainder, so quoted values with
		// blanks survive until words runs.
		String[] head = text.split("\\s+", 3);
		if (head.length < 2 || !head[0].equalsIgnoreCase("set") || !head[1].equalsIgnoreCase(command)) {
			return false;
		}
		java.util.List<String> words = words(head.length > 2 ? head[2] : "");
		// A bare "set load" prints the usage and changes nothing.
		if (words.isEmpty()) {
			ctx.write(usage());
			return true;
		}
		if (words.size() == 1 && words.get(0).equalsIgnoreCase("default")) {
			// DEFAULT stores a fresh defaults map, dropping all earlier changes.
			ctx.putProperty(property, defaults());
			return true;
		}
		// Changes go to a copy, so an error part way through leaves the stored values untouched.
		// For example, "set load errors 5 commit maybe" reports the bad commit value and errors
		// keeps its old value.
		Map<String, String> changed = new LinkedHashMap<String, String>(values(ctx));
		for (int i = 0; i < words.size(); i += 2) {
			Parameter p = find(words.get(i));
			// Words are read as name/value pairs; an unknown name, or a final name with no value,
			// stops with the usage text.
			if (p == null || i + 1 >= words.size()) {
				ctx.write((p == null ? "Unknown " + command + " option: " + words.get(i)
						: "Missing value for " + command + " option: " + p.name) + "\n" + usage());
				return true;
			}
			String value = words.get(i + 1);
			if (p.allowed.length > 0) {
				String match = null;
				for (String a : p.allowed) {
					if (a.equalsIgnoreCase(value)) {
						match = a;
					}
				}
				if (match == null) {
					ctx.write("Invalid value for " + p.name + ": " + value + " (" + String.join("|", p.allowed) + ")\n");
					return true;
				}
				// The allowed list's spelling is what gets stored, so "on" is saved as "ON".
				value = match;
			}
			changed.put(p.name, value);
		}
		// The stored map is replaced only after every pair has passed.
		ctx.putProperty(property, changed);
		return true;
	}

	private Parameter find(String word) {
		// Matching ignores case and underscores on both sides, so BatchRows, batch_rows and
		// BATCH_ROWS all find batch_rows.
		String w = word.toLowerCase(Locale.ROOT).replace("_", "");
		for (Parameter p : parameters) {
			if (p.name.replace("_", "").equals(w)) {
				return p;
			}
		}
		return null;
	}

	private String usage() {
		StringBuilder sb = new StringBuilder("SET ").append(command.toUpperCase(Locale.ROOT)).append(" DEFAULT | ");
		for (Parameter p : parameters) {
			sb.append("\n  ").append(p.name.toUpperCase(Locale.ROOT)).append(' ')
					.append(p.allowed.length > 0 ? String.join("|", p.allowed) : "value");
		}
		return sb.append('\n').toString();
	}

	/** Words of the options: blanks separate, "..." or '...' quote (doubled quote inside). */
	static java.util.List<String> words(String text) {
		java.util.List<String> words = new java.util.ArrayList<String>();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"' || c == '\'') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < text.length()) {
					if (text.charAt(i) == c) {
						// A doubled quote inside quotes adds one quote character, so 'it''s'
						// yields it's.
						if (i + 1 < text.length() && text.charAt(i + 1) == c) {
							sb.append(c);
							i += 2;
							continue;
						}
						// A quote that is never closed takes the rest of the text as the word.
						i++;
						break;
					}
					sb.append(text.charAt(i++));
				}
				// A quoted word is added even when empty, so "" yields an empty value.
				words.add(sb.toString());
			} else {
				int start = i;
				// Unquoted words run to the next whitespace, so a quote inside one, as in a"b, is
				// kept as written.
				while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
					i++;
				}
				words.add(text.substring(start, i));
			}
		}
		return words;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}
}
