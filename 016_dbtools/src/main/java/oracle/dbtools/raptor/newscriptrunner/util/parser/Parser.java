/*
 * Parses one command line against a command Type in a single pass. It splits the text into words,
 * remembering each word's offset in the raw text. It then matches the command name and at most one
 * subcommand. The remaining words go to named options, then to positional parameters in order, and
 * finally the first grammar rule must consume everything left. The first error goes to the
 * consumer and ends the parse with an empty result.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * Reads a command line against a Type: the command name, a subcommand, then options (-name value,
 * -name=value or -flag, of the subcommand or the command), positional parameters in order and,
 * when the type has a grammar, the free-form rest. Errors go to the consumer and give no result.
 */
public class Parser {
	private final Type type;
	private final Environment environment;

	public Parser(Type type, Environment environment) {
		this.type = type;
		this.environment = environment;
	}

	public Optional<ParsedCommand> parse(String text, Consumer<String> errors) {
		String raw = text.trim();
		// Trimming comes first, and only one trailing semicolon is dropped: "x;;" keeps one.
		if (raw.endsWith(";")) {
			raw = raw.substring(0, raw.length() - 1);
		}
		List<String> words = new ArrayList<String>();
		List<Integer> starts = new ArrayList<Integer>();
		// starts keeps each word's offset in raw, so isQuoted and textFrom can look at the text as
		// typed.
		split(raw, words, starts);
		if (words.isEmpty() || !type.isNamed(words.get(0))) {
			errors.accept("Unknown command: " + (words.isEmpty() ? "" : words.get(0)));
			return Optional.empty();
		}
		Type current = type;
		StringBuilder command = new StringBuilder(type.name.toUpperCase());
		int i = 1;
		// Only the second word is tried as a subcommand, and the first matching subtype in list
		// order wins. If none matches, that word is read as an option, parameter or grammar text
		// of the command.
		if (i < words.size()) {
			for (Type sub : type.subtypes) {
				if (sub.isNamed(words.get(i))) {
					current = sub;
					command.append(' ').append(sub.name.toUpperCase());
					i++;
					break;
				}
			}
		}
		Map<Id, Object> values = new HashMap<Id, Object>();
		Set<Id> flags = new HashSet<Id>();
		Object grammarValue = null;
		// One context is shared by every transformer and by the grammar during this parse.
		TransformContext tc = new TransformContext();
		List<Option<?>> positional = new ArrayList<Option<?>>();
		// Positional parameters come from the chosen subcommand alone; the command's own
		// positional ones are not filled once a subcommand matched.
		for (Option<?> o : current.options) {
			if (o.positional) {
				positional.add(o);
			}
		}
		int nextParam = 0;
		while (i < words.size()) {
			String w = words.get(i);
			// A word like '-x' is split to -x but stays a value, because its raw text starts with
			// a quote. A lone "-" is also a value.
			if (w.startsWith("-") && w.length() > 1 && !isQuoted(raw, starts.get(i))) {
				String name = w.substring(1);
				String value = null;
				int eq = name.indexOf('=');
				// Example: -out=a.txt gives name "out" and value "a.txt". With eq at 0, as in
				// "-=x", the whole "=x" is the name and no option matches.
				if (eq > 0) {
					value = name.substring(eq + 1);
					name = name.substring(0, eq);
				}
				Option<?> o = findOption(current, name);
				// Options of the subcommand shadow same-named options of the command.
				if (o == null && current != type) {
					o = findOption(type, name);
				}
				if (o == null) {
					errors.accept("Unknown option: " + w);
					return Optional.empty();
				}
				i++;
				if (o.flag) {
					flags.add(o.id);
					values.put(o.id, Boolean.TRUE);
					continue;
				}
				if (value == null) {
					if (i >= words.size()) {
						errors.accept("Missing value for option -" + o.name);
						return Optional.empty();
					}
					// The next word is taken as the value unchanged, even when it starts with a
					// dash.
					value = words.get(i++);
				}
				values.put(o.id, o.transformer == null ? value : o.transformer.transform(value, tc, environment));
				continue;
			}
			if (nextParam < positional.size()) {
				Option<?> o = positional.get(nextParam++);
				values.put(o.id, o.transformer == null ? w : o.transformer.transform(w, tc, environment));
				i++;
				continue;
			}
			// A subcommand without its own grammar falls back to the command's grammar.
			Grammar g = current.grammar != null ? current.grammar : current == type ? null : type.grammar;
			if (g != null && !g.rules.isEmpty() && g.rules.get(0).element != null) {
				Element.Match m = g.rules.get(0).element.match(words, i, raw, tc, environment);
				// The match must end at the last word. A partial match is reported from where it
				// stopped; no match at all is reported from the current word.
				if (m == null || m.end < words.size()) {
					errors.accept("Invalid syntax at: " + textFrom(raw, words, m == null ? i : m.end));
					return Optional.empty();
				}
				grammarValue = m.node.getValue();
				i = words.size();
				continue;
			}
			errors.accept("Unexpected: " + w);
			return Optional.empty();
		}
		// Parameters left unfilled are checked here, and the first required one ends the parse.
		for (int p = nextParam; p < positional.size(); p++) {
			if (positional.get(p).required) {
				errors.accept("Missing " + positional.get(p).name.toUpperCase());
				return Optional.empty();
			}
		}
		return Optional.of(new ParsedCommand(command.toString(), current, values, flags, grammarValue));
	}

	private static Option<?> findOption(Type t, String name) {
		for (Option<?> o : t.options) {
			if (!o.positional && o.name.equalsIgnoreCase(name)) {
				return o;
			}
		}
		return null;
	}

	private static boolean isQuoted(String raw, int start) {
		// start always points at a non-blank character, because split skips blanks before
		// recording it.
		char c = raw.charAt(start);
		return c == '"' || c == '\'';
	}

	/** Splits at blanks; quoted text is one word (without its quotes). */
	private static void split(String raw, List<String> words, List<Integer> starts) {
		int i = 0;
		while (i < raw.length()) {
			while (i < raw.length() && Character.isWhitespace(raw.charAt(i))) {
				i++;
			}
			if (i >= raw.length()) {
				break;
			}
			int start = i;
			StringBuilder w = new StringBuilder();
			char quote = 0;
			while (i < raw.length() && (quote != 0 || !Character.isWhitespace(raw.charAt(i)))) {
				char c = raw.charAt(i);
				// A quote opens only as a word's first character, and the same character closes it
				// anywhere, keeping blanks inside. So "a b"c gives the word a bc, and an unclosed
				// quote runs to the end of the text.
				if (quote == 0 && (c == '"' || c == '\'') && i == start) {
					quote = c;
				} else if (c == quote) {
					quote = 0;
				} else {
					w.append(c);
				}
				i++;
			}
			words.add(w.toString());
			starts.add(start);
		}
	}

	/** The raw text from word index on (as typed). */
	static String textFrom(String raw, List<String> words, int index) {
		List<String> w = new ArrayList<String>();
		List<Integer> s = new ArrayList<Integer>();
		// The raw text is split again to find the word's offset; an index at or past the last word
		// gives "".
		split(raw, w, s);
		return index < s.size() ? raw.substring(s.get(index)).trim() : "";
	}
}
