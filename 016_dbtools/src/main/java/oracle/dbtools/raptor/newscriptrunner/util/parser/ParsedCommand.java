/*
 * The result Parser hands back after a successful read. Named options, positional parameters and
 * flags all share one value map keyed by id, so the two getters read the same data.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Map;
import java.util.Set;

/**
 * A command line read against its definition: the command words, the (sub)command type, the values
 * of options and parameters, the flags set and the value of the grammar part.
 */
public class ParsedCommand {
	private final String command;
	private final Type type;
	/**
	 * Flags are stored here too, as Boolean.TRUE. The map and set are held exactly as Parser built
	 * them.
	 */
	private final Map<Id, Object> values;
	private final Set<Id> flags;
	private final Object grammarValue;

	ParsedCommand(String command, Type type, Map<Id, Object> values, Set<Id> flags, Object grammarValue) {
		this.command = command;
		this.type = type;
		this.values = values;
		this.flags = flags;
		this.grammarValue = grammarValue;
	}

	/** The command words, e.g. "ALIAS LIST". */
	public String getCommand() {
		return command;
	}

	public Type getType() {
		return type;
	}

	public Object getParameterValue(Id id) {
		return values.get(id);
	}

	@SuppressWarnings("unchecked")
	public <T> T getOptionValue(Id id) {
		// Unchecked cast: a wrong T fails with ClassCastException where the caller uses the value,
		// not here.
		return (T) values.get(id);
	}

	public boolean isFlagSet(Id id) {
		return flags.contains(id);
	}

	public Object getGrammarValue() {
		return grammarValue;
	}
}
