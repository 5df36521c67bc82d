/*
 * Defines the parameter model that the shared parameter parser uses for the ARGUMENT command,
 * whose short form is ARG. The model is one command entry with four parameters kept in insertion
 * order, plus a validator that accepts only an integer argument number. It is built once in the
 * static block and exposed read-only. The overrides give the parser the command name, its alias,
 * the parameter-set name and the help properties resource.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/**
 * Syntax of ARGUMENT n {DEFAULT value | PROMPT text} [comment]: the argument number, the action,
 * its value and an optional comment, given by position.
 */
public class ArgumentOptions extends AbstractCommandConstants {
	public static final String ARGUMENT = "argument";

	/**
	 * Maps the command name to its parameters and is wrapped as unmodifiable, so code that reads
	 * this shared static map cannot add or remove commands.
	 */
	public static final Map<String, Map<String, StandardParameter>> commandModel;
	static {
		Map<String, StandardParameter> p = new LinkedHashMap<String, StandardParameter>();
		// The argument number is required and is checked by NumberValidator below.
		p.put("arg_num", StandardParameter.builder(NumberValidator.class).positional(false).required().build());
		// The action is required and limited to the allowed words default and prompt, with its
		// value case set to lower.
		p.put("action", StandardParameter.builder(StringValidator.class).positional(false).required()
				.allowed("default,prompt").valueCase(StandardParameter.CASE.LOWER).build());
		p.put("action_value", StandardParameter.builder(StringValidator.class).positional(false).required().build());
		// The trailing comment is the only nullable parameter, so it may be left out.
		p.put("comment_value", StandardParameter.builder(StringValidator.class).positional(true).nullable().build());
		Map<String, Map<String, StandardParameter>> m = new LinkedHashMap<String, Map<String, StandardParameter>>();
		m.put(ARGUMENT, p);
		commandModel = Collections.unmodifiableMap(m);
	}

	/** The argument number: a whole number, anything else fails validation. */
	public static class NumberValidator extends StringValidator {
		@Override
		public void advancedCheck() throws ParameterFailedValidationException, ConnectionNotValidException {
			try {
				// Only whether parsing succeeds matters. "3" and "-1" pass, while "1.5", "x" or a
				// number past the int range such as "3000000000" throw NumberFormatException and
				// become a validation failure naming arg_num.
				Integer.parseInt(parmToString());
			} catch (NumberFormatException e) {
				throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", parmToString(), "arg_num"));
			}
			// The inherited string checks run only after the number check has passed.
			super.advancedCheck();
		}
	}

	@Override
	public String getBaseCommandName() {
		return ARGUMENT;
	}

	@Override
	public String getBaseCommandShortName() {
		return "arg";
	}

	@Override
	public String getParameterSetName() {
		return "argument.parms";
	}

	@Override
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		return commandModel;
	}

	@Override
	public Map<String, String> getCommandAliases() {
		// A fresh map is built on every call, so a caller that changes it does not affect later
		// calls.
		Map<String, String> a = new HashMap<String, String>();
		a.put("arg", ARGUMENT);
		return a;
	}

	@Override
	public Map<String, String> getParameterAliases() {
		return new HashMap<String, String>();
	}

	@Override
	public String getHelpPropertiesFilename() {
		return "oracle/dbtools/raptor/newscriptrunner/commands/ArgumentHelp.properties";
	}

	@Override
	public String getBackupHelpPropertiesFilename() {
		return null;
	}
}
