package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

public abstract class AbstractCommandConstants {

	public abstract String getBaseCommandName();

	public abstract String getParameterSetName();

	public abstract Map<String, Map<String, StandardParameter>> getCommandModel();

	public abstract Map<String, String> getCommandAliases();

	public abstract String getHelpPropertiesFilename();

	public abstract String getBackupHelpPropertiesFilename();

	public abstract Map<String, String> getParameterAliases();

	public abstract String getBaseCommandShortName();

	public boolean escapeBackSlashes() {
		return true;
	}

	public String getConstantName(final String value) {
		// Maps a help name to its field and key form, e.g. "ddl-export" becomes "DDL_EXPORT".
		return value.toUpperCase().replaceAll("-", "_");
	}

	/**
	 * Get the value of a constant using reflection
	 * 
	 * @param ConstantName
	 * @return the constant's value, or !ConstantName! if no such field exists
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws SecurityException
	 */
	public String getConstantValue(final String ConstantName) throws IllegalArgumentException, IllegalAccessException, SecurityException {
		try {
			// The field is read with get(null), so it must be static and declared on the concrete
			// subclass itself; inherited fields are not found.
			return this.getClass().getDeclaredField(getConstantName(ConstantName)).get(null).toString();
		} catch (final IllegalArgumentException | IllegalAccessException | SecurityException e) {
			throw e;
		} catch (final NoSuchFieldException e) {
			// The !NAME! placeholder uses the name as passed, not its upper-cased form, and
			// callers compare against this shape to detect a missing entry.
			return "!" + ConstantName + "!";
		}
	};

	/**
	 * return the function map which will map the appropriate help text 
	 * @return the help text lookup function
	 */
	public Function<String, String> getHelpMap() {
		return new HelpMessages(getHelpPropertiesFilename(), getBackupHelpPropertiesFilename(), this.getClass().getClassLoader());
	}

	/**
	 * For Sub-Command parsing should the Base Command be automatically loaded into the model
	 * @return true default
	 */
	public boolean loadBaseCommand() {
		return true;
	}
	
	/**
	 * Whether default values are shown in the parameter help.
	 * 
	 * @return true by default
	 */
	public boolean showDefaultInHelp() {
		return true;
	}
	/**
	 * Whether the command has a help sub command.
	 * 
	 * @return true by default
	 */
	public boolean hasHelpSubCommand() {
		return true;
	}

	/**
	 * @param command
	 *            the command (SET, CONNECT) to search for a short name
	 * @return the comma separated short names of the command, empty if there are none
	 */
	public String getShortCommand(final String command) {
		// Reverse lookup over the alias map: every alias whose target equals command, joined with
		// ", ". The result is never null, only empty when no alias exists.
		return getCommandAliases().entrySet().stream().filter(x -> x.getValue().equals(command)).map(e -> e.getKey()).collect(Collectors.joining(", "));
	}

	/**
	 * @param param
	 *            the parameter (VERSION, RELEASE) to search for a short name
	 * @return the comma separated short names of the parameter, empty if there are none
	 */
	public String getShortParam(final String param) {
		// Same reverse lookup as getShortCommand, but over the parameter aliases.
		return getParameterAliases().entrySet().stream().filter(x -> x.getValue().equals(param)).map(e -> e.getKey()).collect(Collectors.joining(", "));
	}
}
