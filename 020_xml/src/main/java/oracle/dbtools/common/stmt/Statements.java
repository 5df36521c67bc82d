/*
 * Builds Statement objects from appended SQL text and declared parameter types, and scans SQL for
 * named binds. The static binds scanner is shared. SQLStatement calls it without an output buffer,
 * only to list bind names. BindableCall and BindableQuery pass a buffer to get the same SQL with
 * each bind replaced by ?, so the n-th name matches the n-th ? position.
 */
package oracle.dbtools.common.stmt;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes statements.
 */
@Provides
public class Statements {
	@Inject
	public Statements() {
	}

	public Builder query() {
		return new Builder();
	}

	/**
	 * Builds a statement from text and parameter declarations.
	 */
	public static final class Builder {
		private final StringBuilder sql = new StringBuilder();
		private final Map<String, Class<?>> types = new LinkedHashMap<>();

		public Builder append(CharSequence text) {
			sql.append(text);
			return this;
		}

		public Builder parameter(String name, Class<?> type) {
			// Names are lower-cased, like the names binds() returns; declaring a name twice keeps
			// the last type.
			types.put(name.toLowerCase(Locale.ROOT), type);
			return this;
		}

		public Statement build() {
			// The statement gets a copy of the declared types, so later builder calls do not
			// change it.
			return new SQLStatement(sql.toString(), Collections.unmodifiableMap(new LinkedHashMap<>(types)));
		}
	}

	/**
	 * @return the names of the binds of the SQL text, in order, in lower case. Binds inside string
	 *         literals, quoted identifiers and comments do not count, nor do <code>::</code> and
	 *         <code>:=</code>.
	 */
	public static List<String> binds(String sql, StringBuilder positional) {
		List<String> binds = new ArrayList<>();
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			// A quote skips to the next identical quote and is copied unchanged; an unclosed quote
			// runs to the end of the text.
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				end = end < 0 ? n - 1 : end;
				append(positional, sql, i, end + 1);
				i = end;
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				// A line comment runs up to and including the newline, or to the end.
				int end = sql.indexOf('\n', i);
				end = end < 0 ? n - 1 : end;
				append(positional, sql, i, end + 1);
				i = end;
			} else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2);
				end = end < 0 ? n - 1 : end + 1;
				append(positional, sql, i, end + 1);
				i = end;
			} else if (c == ':' && i + 1 < n && Character.isLetter(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				// A bind is a colon followed by a letter and not preceded by a colon. In x :=
				// :val, only val is taken.
				int end = i + 1;
				// Name characters are letters, digits, _, $ and #.
				while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_'
						|| sql.charAt(end) == '$' || sql.charAt(end) == '#')) {
					end++;
				}
				// For example, :Emp_ID adds emp_id and writes a single ? in its place.
				binds.add(sql.substring(i + 1, end).toLowerCase(Locale.ROOT));
				if (positional != null) {
					positional.append('?');
				}
				// Steps back one because the loop increments i.
				i = end - 1;
			} else if (positional != null) {
				// Every other character is copied only when a positional buffer is given.
				positional.append(c);
			}
		}
		return binds;
	}

	private static void append(StringBuilder out, String sql, int from, int to) {
		if (out != null) {
			// Caps the end at the text length before copying.
			out.append(sql, from, Math.min(to, sql.length()));
		}
	}

	private static final class SQLStatement implements Statement {
		private final String sql;
		private final Map<String, Class<?>> types;
		private final List<String> binds;

		SQLStatement(String sql, Map<String, Class<?>> types) {
			this.sql = sql;
			this.types = types;
			// Binds are scanned once when the statement is made, not on each call.
			this.binds = Collections.unmodifiableList(Statements.binds(sql, null));
		}

		@Override
		public boolean usesParameter(String name) {
			// Lower-casing the name makes the check ignore case.
			return binds.contains(name.toLowerCase(Locale.ROOT));
		}

		@Override
		public String sql() {
			return sql;
		}

		@Override
		public Map<String, Class<?>> parameterTypes() {
			return types;
		}

		@Override
		public List<String> binds() {
			return binds;
		}

		@Override
		public String toString() {
			return sql;
		}
	}
}
