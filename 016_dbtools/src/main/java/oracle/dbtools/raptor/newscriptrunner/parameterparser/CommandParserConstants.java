/*
 * Collects the string keys and words the command parser shares: names of parameter set entries and
 * the help option words.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

/**
 * Names of the entries the command parser puts in a parameter set, and the help words.
 */
public final class CommandParserConstants {
	/** The subcommand that was given (e.g. "list"). */
	public static final String COMMAND = "command";
	/** The command word itself (e.g. "argument"). */
	public static final String BASE_COMMAND = "base_command";
	public static final String NO_BASE_COMMAND_NAME = "no_base_command";
	public static final String HELP = "help";
	/**
	 * Each name ending in _S is the one-letter short form of the word just before it: h for help,
	 * s for syntax, e for example.
	 */
	public static final String HELP_S = "h";
	public static final String SYNTAX = "syntax";
	public static final String SYNTAX_S = "s";
	public static final String EXAMPLE = "example";
	public static final String EXAMPLE_S = "e";
	public static final String SET = "set";
	public static final String DEBUG = "debug";

	private CommandParserConstants() {
	}
}
