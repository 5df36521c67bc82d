/*
 * Parses a command line into the context's named parameter set. The first token is stored as
 * "baseCommand". Each later bare token is checked against the commands list and added, lowercased,
 * to "command". Each "-option" is checked against the options map, whose value names a validator
 * in ValidatorRegistry, and is stored with the token after it or null. The two-argument-shorter
 * overload passes escapeBackSlashes as true.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.ValidatorRegistry;

public class CommandParserOld {

	@Deprecated
	public static void loadParams(String setName, String parmString, ScriptRunnerContext ctx, ArrayList<String>commands, HashMap<String, String>options) throws 
	InvalidParameterException, ParameterFailedValidationException, ConnectionNotValidException {
		loadParams(setName, parmString, ctx, commands, options, true);
	}
	
	@Deprecated
	public static void loadParams(String setName, String parmString, ScriptRunnerContext ctx, ArrayList<String>commands, HashMap<String, String>options, 
			boolean escapeBackSlashes) 
					throws InvalidParameterException, ParameterFailedValidationException, ConnectionNotValidException {

		// The set is reset on every call, so values from an earlier load never carry over.
		ctx.getParameterInstance().resetParameters(setName);
		HashMap<String, Object> params = ctx.getParameterInstance().getParameters(setName);
		List<String>rawArgs = ArgumentTokenizer.tokenize(parmString, false, escapeBackSlashes);
		String[] _args = rawArgs.toArray(new String[0]);
		params.put("baseCommand", _args[0]);
		// The loop starts at index 1, so the base command is never checked against the commands
		// list.
		int i = 1;

		while (i < _args.length) {
			if (!(_args[i].startsWith("-"))) {

				String command = _args[i];
				validateCommand( _args[i], commands);
				
				// "help" sets the help flag and is also recorded in "command", like any other
				// subcommand.
				if (_args[i].equalsIgnoreCase("help")) {
					params.put("help", "true");

				}
				
				// Several bare tokens are joined with commas, so "Show All" gives command
				// "show,all".
				if (params.get("command") != null) {
					// Multiple command styled command
						params.put("command",params.get("command")+","+command.toLowerCase());	
				}else {
					// Most common case (command style)
					params.put("command", command.toLowerCase());
				}
			} else if (_args.length > i+1) {
				String option = _args[i].substring(1);
				String value;

				// A lone "-" is taken as a value, not as the next option
				if ((_args[i+1].length() <= 1) || (!_args[i+1].startsWith("-"))) {
					value = (_args[i+1]);
					i++;
				} else {
					value = null;
				}
				validateOption(option, value, options);

				params.put(option, value);

			} else {
				// An option that is the last token has no value to read, so it is validated and
				// stored with null.
				String option = _args[i].substring(1);
				validateOption(option, null, options);
				params.put(option, null);
			}
			// After a value is read, i was already advanced once, so this step moves past the
			// value as well.
			i++;
		}

		if (ctx.getParameterInstance().getParameterAsBoolean(setName,CommandParserConstants.DEBUG)) {
			ctx.getParameterInstance().printParametersAsRow(setName);
		}

	}	





	@Deprecated
	private static void validateOption(String param, String value, HashMap<String, String>options) throws 
	InvalidParameterException, ParameterFailedValidationException, ConnectionNotValidException  {

		if (!options.containsKey(param))
			throw new InvalidParameterException(ParmResources.format( "UNKNOWN_PARAM", param) + "\n");
		String validatorName = options.get(param);
		AbstractValidatorService<?> validator  = ValidatorRegistry.getValidator(validatorName);
		if (validator == null)
			throw new InvalidParameterException("Validator not found " + param + "\n");
		validator.validate(value);

	}


	@Deprecated
	private static void validateCommand(String param, ArrayList<String> commands) throws InvalidParameterException {
		if (commands.contains(param))
			return;
		throw new InvalidParameterException(ParmResources.format("UNKNOWN_COMMAND", param) + "\n");
	}
}
