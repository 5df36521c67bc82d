package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

public class CommandHelp {
	private final Function<String, String> help;
	private final ScriptRunnerContext _ctx;
	private final String _set;
	private final AbstractCommandConstants constants;
	/**
	 * Text is first marked with !$ and $! so wrapping measures plain text; the markers become ANSI
	 * codes only after wrapping.
	 */
	private final String on = "!$"; // sqlcl colour starts
	private final String yellow = "\u001B[33m"; //  actual colour yellow
	private final String off = "$!"; // sqlcl colour ends
	private final String reset = "\u001B[0m"; //  actual colour reset
	private final String sep = System.lineSeparator(); //  line separator
	private final String spacer = "    "; //  4 spaces for the hanging indent

	/**
	 * Constructor that uses the given Constants instance to provide all the Help information for parsing
	 * 
	 * @param ctx       The ScriptRunnerContext object for fetching parsed parameters
	 * @param constants The object that provides all help related information.
	 */
	public CommandHelp(final ScriptRunnerContext ctx, final AbstractCommandConstants constants) {
		_ctx = ctx;
		this.constants = constants;
		this.help = constants.getHelpMap();
		_set = constants.getParameterSetName();
	}

	/**
	 * Constructor that uses the Constants class to provide all the Help information for parsing
	 * 
	 * @param ctx            The ScriptRunnerContext object for fetching parsed parameters
	 * @param constantsClass The class that contains the Constant fields for looking up all help related field.
	 *                       This Class MUST extend the abstract AbstractCommandConstants.
	 * @throws CommandHelpClassException If the Class constantsClass does not have a default no-arg constructor this exception will be thrown.
	 */
	public CommandHelp(final ScriptRunnerContext ctx, final Class<? extends AbstractCommandConstants> constantsClass) throws CommandHelpClassException {
		_ctx = ctx;
		try {
			// Needs a no-arg constructor; every reflection failure is wrapped in
			// CommandHelpClassException.
			constants = constantsClass.getDeclaredConstructor().newInstance();
			this.help = constants.getHelpMap();
			_set = constants.getParameterSetName();
		} catch (final InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new CommandHelpClassException(ParmResources.getString("HELP_ERROR"), e);
		}
	}

	private String baseUsage(final boolean showUsage) {
		final StringBuilder sb = new StringBuilder();
		if (showUsage) {
			sb.append(sep + "  " + ParmResources.getString("USAGE") + sep);
		}
		sb.append("  " + on + constants.getBaseCommandName() + off);
		if (constants.getBaseCommandShortName() != null) {
			sb.append("|" + on + constants.getBaseCommandShortName() + off);
		}
		sb.append(" ");
		return sb.toString();
	}

	private String getCommandExample(final String command) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Example(s): " + "\n");
		// Example text lives under the key COMMAND_EX, e.g. "export" reads EXPORT_EX.
		sb.append(StringWrapper.wrapString(help.apply(constants.getConstantName(command + "_EX")), _ctx.getIntegerProperty("script.runner.setlinesize", 80), spacer));
		sb.append(sep);

		String replace = sb.toString();
		// Only the markers become colours here; the $! regex needs the leading backslash because $
		// is an anchor.
		replace = replace.replaceAll("\\!\\$", yellow); // replace the tags with colors
		replace = replace.replaceAll("\\" + off, reset);
		return replace;
	}

	/**
	 * Gets the help information for a command based on the fact that a command has or has not been entered and certain parameters set.
	 * 
	 * The following rules apply for this processing:
	 * <br /><ul>
	 * <li>If there is a help command with no parameters and more than one command in the model then the list of all commands will be returned.
	 * <li>If there is a help command with -s (or -syntax) parameter is passed then the commands Syntax will be returned.
	 * <li>If there is a help command with -e (or -example) parameter is passed then the commands Example will be returned.
	 * <li>If there is a any command with -h (or -help) and -s (or -syntax) parameters passed then the commands Syntax will be returned.
	 * <li>If there is a any command with -h (or -help) and -e (or -example) parameters passed then the commands Example(s) will be returned.
	 * <li>Otherwise the commands usage and parameter details will be returned.
	 * </ul>
	 * 
	 * @return String containing the help descriptions for the commands.
	 */
	public String getCommandHelp() {
		final StringBuilder sb = new StringBuilder();
		String command = _ctx.getParameterInstance().getParameterAsString(_set, CommandParserConstants.COMMAND);

		// No command shows the base command's usage and parameters.
		if (command == null) {
			command = constants.getBaseCommandName();
		} else if (CommandParserConstants.HELP.equals(command)) {
			if (_ctx.getParameterInstance().getParameterAsBoolean(_set, CommandParserConstants.SYNTAX)) {
				return getCommandSyntax(command);
			} else if (_ctx.getParameterInstance().getParameterAsBoolean(_set, CommandParserConstants.EXAMPLE)) {
				// Always true inside this branch, so a bare help -example shows the base command's
				// examples.
				if (command.equals(CommandParserConstants.HELP)) {
					return getCommandExample(constants.getBaseCommandName());
				}
				return getCommandExample(command);
			} else if (constants.getCommandModel().size() > 1) {
				return getCommandsList();
			}
			// Help for a model of one command, without -syntax or -example, shows the base
			// command's usage and parameters.
			command = constants.getBaseCommandName(); // if no <command> for a secondary command sets then use the base ie. ddl
		} else if (_ctx.getParameterInstance().getParameterAsBoolean(_set, CommandParserConstants.HELP)) {
			if (_ctx.getParameterInstance().getParameterAsBoolean(_set, CommandParserConstants.SYNTAX)) {
				return getCommandSyntax(command);
			} else if (_ctx.getParameterInstance().getParameterAsBoolean(_set, CommandParserConstants.EXAMPLE)) {
				return getCommandExample(command);
			}
		}

		// output usage details for the command
		sb.append(getCommandUsage(command));

		Map<String, StandardParameter> params = constants.getCommandModel().get(command);

		// if LinkedHashMap then do not sort
		if (constants.getCommandModel().get(command) != null && params instanceof LinkedHashMap<?, ?>) {
			params = constants.getCommandModel().get(command);
		} else if (params != null) {
			// sortByValue reads hm.entrySet() without a null check, so an unknown command skips
			// it.
			params = sortByValue(constants.getCommandModel().get(command));
		}

		// Commands with no parameters stop after the usage block, without a PARAMETERS heading.
		if (params == null || params.size() == 0) {
			return sb.toString();
		}

		sb.append(spacer + ParmResources.getString("PARAMETERS") + sep);

		for (final String param : params.keySet()) {
			final StandardParameter sp = params.get(param);
			if (!sp.isPositional()) {
				sb.append(on + spacer + "-" + param + off);
				final String shortParam = constants.getShortParam(param);
				if (ModelUtil.hasLength(shortParam)) {
					sb.append(" | " + on + "-" + shortParam + off);
				}
			} else {
				sb.append(on + spacer + param + off);
			}

			if (params.get(param).isRequired()) {
				sb.append(on + " [" + ParmResources.getString("REQUIRED_SYNTAX") + "]" + off);
			}
			if (constants.showDefaultInHelp()) {
				if (params.get(param).getDefault() != null) {
					sb.append(" [" + ParmResources.getString("DEFAULT_SYNTAX") + ":" + params.get(param).getDefault() + "]");
				}
			}
			if (params.get(param).getAllowed() != null) {
				// The allowed list is wrapped without a trailing separator, so it ends the flag
				// line in place of sep.
				sb.append(
						StringWrapper.wrapString(" {" + params.get(param).getAllowed().replaceAll(",", "|") + "}", _ctx.getIntegerProperty("script.runner.setlinesize", 80), spacer, false));
			} else {
				sb.append(sep);
			}
			final String baseKey = param + "_P";
			// Parameter help is looked up as COMMAND_PARAM_P first, e.g. EXPORT_SCHEMA_P, then as
			// PARAM_P for all commands.
			final String cmdKey = command + "_" + baseKey;
			final String resolvedName = constants.getConstantName(cmdKey);
			String helpText = help.apply(resolvedName);
			if (isHelpMissing(resolvedName, helpText)) {
				// Fall back to generic parameter help when command-scoped key is missing.
				helpText = help.apply(constants.getConstantName(baseKey));
			}
			sb.append(StringWrapper.wrapString(helpText, _ctx.getIntegerProperty("script.runner.setlinesize", 80), spacer));
			sb.append(sep);
		}

		// switch our fancy tags back to colour for the Shell
		String replace = sb.toString();
		// Colour conversion is done last so wrapping above sees the markers, not escape codes.
		replace = replace.replaceAll("\\!\\$", yellow);
		replace = replace.replaceAll("\\" + off, reset);

		return replace;
	}

	/**
	 * A help lookup yields the placeholder !KEY! when the key is absent.
	 * Treat empty text or that placeholder as missing so we can fall back to generic parameter help.
	 */
	private static boolean isHelpMissing(final String resolvedName, final String helpText) {
		// Compared ignoring case, since the placeholder holds the name as passed while the key is
		// upper-cased.
		return !ModelUtil.hasLength(helpText) || ("!" + resolvedName + "!").equalsIgnoreCase(helpText);
	}

	private String getCommandsList() {
		final StringBuilder sb = new StringBuilder();
		try {
			sb.append(baseUsage(true) + ParmResources.getString("COMMAND_SYNTAX") + " {" + ParmResources.getString("PARAMETER_SYNTAX") + "}" + sep);
			// add HELP with EXAMPLE then SYNTAX at end
			sb.append(baseUsage(false)).append(on + " help" + off + "|" + on + "he " + off).append("[" + on + "-" + CommandParserConstants.EXAMPLE + off + "|" + on + "-"
					+ CommandParserConstants.EXAMPLE_S + off + "]" + sep);
			sb.append(baseUsage(false)).append(on + " help" + off + "|" + on + "he " + off).append(ParmResources.getString("COMMAND_SYNTAX"))
					.append(" [" + on + "-" + CommandParserConstants.SYNTAX + off + "|" + on + "-" + CommandParserConstants.SYNTAX_S + off + "] ["
							+ on + "-" + CommandParserConstants.EXAMPLE + off + "|" + on + "-" + CommandParserConstants.EXAMPLE_S + off + "]" + sep);
			sb.append(sep + "  " + ParmResources.format("USAGE_DETAIL", constants.getBaseCommandName()) + sep + sep);
			sb.append("  " + ParmResources.getString("COMMAND") + sep);

			Map<String, Map<String, StandardParameter>> sortedMap;
			// if LinkedHashMap then do not sort
			if (constants.getCommandModel() instanceof LinkedHashMap<?, ?>) {
				sortedMap = constants.getCommandModel();
			} else {
				sortedMap = new TreeMap<>(constants.getCommandModel());
			}

			for (final String command : sortedMap.keySet()) {
				final String short_name = constants.getShortCommand(command);
				sb.append(spacer + on + command + off);
				// getShortCommand never returns null, so a command without aliases still gets a
				// "|" followed by empty markers.
				if (short_name != null) {
					sb.append("|" + on + short_name + off);
				}
				sb.append(sep);
				sb.append(StringWrapper.wrapString(help.apply(constants.getConstantName(command)), _ctx.getIntegerProperty("script.runner.setlinesize", 80), spacer));
				sb.append(sep);
			}
		} 
		catch (final Exception e) {
			// Any failure while building the list is logged, and the generic no-help text is
			// returned in place of partial output.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return ParmResources.getString("NO_HELP");
		}

		String replace = sb.toString();
		replace = replace.replaceAll("\\!\\$", yellow);
		replace = replace.replaceAll("\\" + off, reset);
		return replace;
	}

	/**
	 * Setup the command syntax line. It is formatted as, for ddl export <schema> <object> .... [-] char required for
	 * Flag parameters
	 * 
	 * @param command
	 *            String command to get syntax information for
	 * @return String formatted syntax line for command.
	 */
	private String getCommandSyntax(final String command) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Syntax: " + on + "\n");
		// The base short name is appended unchecked, so a null short name prints as "null".
		if (constants.getBaseCommandName() != null) {
			sb.append(constants.getBaseCommandName() + off + "|" + on + constants.getBaseCommandShortName());
		}
		if (constants.getCommandModel().size() > 1) {
			sb.append(" " + command + off);
			try {
				if (constants.getShortCommand(command) != null) {
					sb.append("|" + on + constants.getShortCommand(command) + off);
				}
			} catch (final Exception e) {
				Logger.getLogger(this.getClass().toString()).log(Level.INFO, this.getClass().toString(), e);
			}
		}

		// show the parameters..
		Map<String, StandardParameter> params = constants.getCommandModel().get(command);

		// if LinkedHashMap then do not sort
		if (constants.getCommandModel().get(command) != null && params instanceof LinkedHashMap<?, ?>) {
			params = constants.getCommandModel().get(command);
		} else if (params != null && params.size() > 0) {
			params = sortByValue(constants.getCommandModel().get(command));
		}

		// With no parameters the line shows the help-command form with -syntax and -example
		// options.
		if (params == null || params.size() == 0) {
			// add HELP with EXAMPLE then SYNTAX at end if no parameters mean HELP COMMAND needs to add this instead
			sb.append(" " + ParmResources.getString("COMMAND_SYNTAX")).append(
					" [" + on + "-" + CommandParserConstants.SYNTAX + off + "|" + on + "-" + CommandParserConstants.SYNTAX_S + off + "] [" + on + "-" + CommandParserConstants.EXAMPLE + off + "|"
							+ on + "-" + CommandParserConstants.EXAMPLE_S + off + "]" + sep);

		} else {

			for (final String param : params.keySet()) {
				final StandardParameter sp = params.get(param);
				if (!sp.isPositional()) {
					sb.append(" [" + on + "-" + param + off);
					final String shortParam = constants.getShortParam(param);
					if (ModelUtil.hasLength(shortParam)) {
						sb.append("|" + on + "-" + shortParam + off);
					}
				} else {
					sb.append(" <" + on + param + off);
				}

				if (params.get(param).isRequired()) {
					sb.append(" {" + ParmResources.getString("REQUIRED_SYNTAX") + "}");
				}
				if (constants.showDefaultInHelp()) {
					if (params.get(param).getDefault() != null) {
						sb.append(" (" + ParmResources.getString("DEFAULT_SYNTAX") + ":" + params.get(param).getDefault() + ")");
					}
				}
				if (params.get(param).getAllowed() != null) {
					sb.append(" {" + params.get(param).getAllowed().replaceAll(",", "|") + "}");
				}
				// Flags close with ] and positional parameters with >, matching the openers above.
				if (!sp.isPositional()) {
					sb.append("]");
				} else {
					sb.append(">");
				}
			}
		}

		// switch our fancy tags back to colour for the Shell
		String replace = StringWrapper.wrapString(sb.toString(), _ctx.getIntegerProperty("script.runner.setlinesize", 80), spacer);
		replace = replace.replaceAll("\\!\\$", yellow);
		replace = replace.replaceAll("\\" + off, reset);
		return replace + sep;
	}

	private String getCommandUsage(final String command) {
		final StringBuilder sb = new StringBuilder();
		sb.append(sep + "  " + ParmResources.getString("USAGE") + sep);
		sb.append("  " + on);
		if (constants.getBaseCommandName() != null) {
			sb.append(constants.getBaseCommandName() + off + "|" + on + constants.getBaseCommandShortName());
		}
		// With an empty model the colour span is closed at once; otherwise a name that is not the
		// base command adds its own segment.
		if (constants.getCommandModel().size() > 0) {
			if (!command.equals(constants.getBaseCommandName()) && !command.equals(constants.getBaseCommandShortName())) {
				sb.append(" " + command + off);
				try {
					if (constants.getShortCommand(command) != null) {
						sb.append("|" + on + constants.getShortCommand(command) + off);
					}
				} catch (final Exception e) {
					Logger.getLogger(this.getClass().toString()).log(Level.INFO, this.getClass().toString(), e);
				}
			}
		} else {
			sb.append(off); // finish off if single command
		}
		if (constants.getCommandModel().get(command) != null && constants.getCommandModel().get(command).size() > 0) {
			sb.append(" " + ParmResources.getString("PARAMETER_SYNTAX"));
		}
		sb.append(sep);
		sb.append(StringWrapper.wrapString(help.apply(constants.getConstantName(command)), _ctx.getIntegerProperty("script.runner.setlinesize", 80), spacer));
		// if we have a longer usage entry then lets use it
		if (!help.apply(constants.getConstantName(command + "_US")).equals("!" + constants.getConstantName(command + "_US") + "!")) {
			sb.append(sep);
			sb.append(StringWrapper.wrapString(help.apply(constants.getConstantName(command + "_US")), _ctx.getIntegerProperty("script.runner.setlinesize", 80), spacer));
		}
		sb.append(sep);

		final String replace = sb.toString();
		return replace.replaceAll("\\!\\$", yellow).replaceAll("\\" + off, reset);
	}

	/**
	 * Returns a LinkedHashMap so the SortMap order holds when callers iterate; hm must not be
	 * null.
	 */
	private Map<String, StandardParameter> sortByValue(final Map<String, StandardParameter> hm) {
		// Create a list from elements of HashMap
		final List<Map.Entry<String, StandardParameter>> list = new LinkedList<>(hm.entrySet());

		// Sort the list based on the SortMap order
		Collections.sort(list, new SortMap());

		// put data from sorted list to hashmap
		final Map<String, StandardParameter> temp = new LinkedHashMap<>();
		for (final Map.Entry<String, StandardParameter> aa : list) {
			temp.put(aa.getKey(), aa.getValue());
		}
		return temp;
	}

}
