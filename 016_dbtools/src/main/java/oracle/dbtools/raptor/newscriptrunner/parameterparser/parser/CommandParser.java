package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import static oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants.*;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;

/**
 * Parses one command line into the parameter map held by the context under a set name, then
 * validates commands, parameter values, positional values, defaults and required parameters
 * against the command model of an AbstractCommandConstants.
 */
public class CommandParser {

	/**
	 * basic logic to determine case adjustment of value from command line.
	 * @param value - value to be checked
	 * @return true is case should be modified (if case is set), false if no adjustment required.
	 */
	private static boolean adjustCase(String value) {

		// A value wrapped in double quotes keeps its case; the quotes stay part of the value, so
		// "Emp" is not folded to emp or EMP.
		if (value.trim().startsWith("\"") && value.trim().endsWith("\"")) {
			return false;
		} else if (value.trim().startsWith("'") && value.trim().endsWith("'")) {
			return false;
		} else
			return true;
	}


	/**
	 * Map the shorthand command to the real command
	 * @param command
	 * @return
	 */
	public static String expandCommand(String command, Map<String, String> aliases) {
		// The short help form is turned into HELP before the alias lookup, so an alias keyed on
		// HELP also applies to it.
		if (command.equals(HELP_S)) {
			command = HELP;
		}
		if (aliases.containsKey(command)) {
			return aliases.get(command);
		}
		return command;

	}
	/**
	 * Map the shorthand parameter to the real parameter
	 * @param parm
	 * @return
	 */
	public static String expandParameter(String parm, Map<String, String> aliases) {
		// Every leading dash is stripped, so -x and --x both expand the same. The lower-casing
		// happens inside the loop, so a name with no leading dash keeps its case.
		while (parm.startsWith("-")) {
			parm = parm.substring(1).toLowerCase();
		}
		// These two fixed short forms win over any parameter alias of the same name.
		if (parm.equals("ex")) return "example";
		if (parm.equals("sy"))return "syntax";

		if (aliases.containsKey(parm)) {
			return aliases.get(parm);
		}
		return parm;

	}

	/**
	 * Take a single line of command line parameters and parse them into the parameter(HashMap) for setName. Then 
	 * validate the command and any passed parameters as well as filling in default parameters
	 * @param setName - name of the parameter set
	 * @param parmString - Command line in String format 
	 * @param ctx - current running context
	 * @param constants - All of the contents used for parsing command pieces including commandModel, commandAlias, and parameterAlias
	 * @param populateBaseCommand - Indicates if first parameter is a command name
	 * @param escapeBackSlashes false if backslashes should be treated as literals, true if they should be treated as escape characters
	 * @throws InvalidCommandException
	 * @throws ParameterFailedValidationException
	 * @throws MissingRequiredParameterException
	 * @throws ConnectionNotValidException
	 * @throws ExtraParameterException
	 */
	public static void loadParams(String setName, String parmString, ScriptRunnerContext ctx,
			AbstractCommandConstants constants, boolean populateBaseCommand, boolean escapeBackSlashes)
					throws InvalidCommandException, ParameterFailedValidationException, MissingRequiredParameterException,
					ConnectionNotValidException, ExtraParameterException {
		loadParams(setName, parmString, ctx, constants, populateBaseCommand, escapeBackSlashes, true);
	}

	/**
	 * Take a single line of command line parameters and parse them into the parameter(HashMap) for setName. Then 
	 * validate the command and any passed parameters as well as filling in default parameters
	 * @param setName - name of the parameter set
	 * @param parmString - Command line in String format 
	 * @param ctx - current running context
	 * @param constants - All of the contents used for parsing command pieces including commandModel, commandAlias, and parameterAlias
	 * @param populateBaseCommand - Indicates if first parameter is a command name
	 * @param escapeBackSlashes false if backslashes should be treated as literals, true if they should be treated as escape characters
	 * @param resetParameters - If true, the parameter will be reset prior to loading. <br>Use false if additional parameters are needed along with previous ones
	 * @throws InvalidCommandException
	 * @throws ParameterFailedValidationException
	 * @throws MissingRequiredParameterException
	 * @throws ConnectionNotValidException
	 * @throws ExtraParameterException
	 */
	@SuppressWarnings("unchecked")
	public static void loadParams(String setName, String parmString, ScriptRunnerContext ctx,
			AbstractCommandConstants constants, boolean populateBaseCommand, boolean escapeBackSlashes,
			boolean resetParameters)
					throws InvalidCommandException, ParameterFailedValidationException, MissingRequiredParameterException,
					ConnectionNotValidException, ExtraParameterException {

		// Process parms
		LinkedList<String> invalidCommands = new LinkedList<String>();
		// With reset off, an existing set keeps its earlier parameters, but the command keys and
		// help flags are still cleared. Otherwise a leftover COMMAND would take the next command
		// as a second one joined by a comma.
		if (resetParameters == true) {
			ctx.getParameterInstance().resetParameters(setName);
		}else if (!ctx.getParameterInstance().parametersContains(setName)) {
			ctx.getParameterInstance().resetParameters(setName);
		}else {
			ctx.getParameterInstance().getParameters(setName).remove(COMMAND);
			ctx.getParameterInstance().getParameters(setName).remove(BASE_COMMAND);
			ctx.getParameterInstance().getParameters(setName).remove(HELP);
			ctx.getParameterInstance().getParameters(setName).remove(SYNTAX);
			ctx.getParameterInstance().getParameters(setName).remove(EXAMPLE);
		}
		HashMap<String, Object> params = ctx.getParameterInstance().getParameters(setName);

		List<String>rawArgs = ArgumentTokenizer.tokenize(parmString, false, escapeBackSlashes);
		String[] _args = rawArgs.toArray(new String[0]);
		// A single token is treated as a bare help request when it is the base command, or when it
		// matches no known command or command alias. A lone known subcommand goes on to the normal
		// parse.
		if (_args.length == 1 && 
				((populateBaseCommand == true) ||
				(!constants.getCommandModel().containsKey(_args[0]) && !constants.getCommandAliases().containsKey(_args[0])))) {
			// Might just be the help command with no parameters
			params.put(HELP, "true");
			params.put(COMMAND,HELP);
			if (populateBaseCommand == true) {
				params.put(BASE_COMMAND, _args[0]);
			}else {
				params.put(BASE_COMMAND, NO_BASE_COMMAND_NAME);
			}
			return;
		}
		// get base command in lower case
		if (populateBaseCommand == true) {
			// The base command is stored in lower case, so the SET comparison further down sees
			// SET the same way whatever case was typed.
			params.put(BASE_COMMAND, _args[0].toLowerCase());
		}else {
			// If object selection command, leave command blank here sense it might not be just one commands
			params.put(BASE_COMMAND, NO_BASE_COMMAND_NAME);
		}

		// This first pass only settles COMMAND. Values after dashed parameters are skipped so they
		// are not read as commands. Values are checked for real in the second pass.
		for (int i = populateBaseCommand == true ? 1 : 0 ; i < _args.length ; i++) {
			if (!_args[i].startsWith("-")) {


				String command = _args[i].toLowerCase();
				command = expandCommand(command, constants.getCommandAliases());
				if (constants.hasHelpSubCommand() && command.equalsIgnoreCase(HELP)) {
					params.put(HELP, "true");
				}
				try {
					// A token that fails validation is not an error here. It is kept in order in
					// invalidCommands and later handed to positional parameters, or reported as an
					// extra parameter.
					validateCommand(params.get(BASE_COMMAND).toString(), command, new ArrayList<String>(constants.getCommandModel().keySet()), constants);
					if (params.get(COMMAND) != null) {
						// Multiple command styled command
						if (constants.hasHelpSubCommand() && params.get(COMMAND).equals(HELP))
						{
							params.put(COMMAND, command);
						}
						else if (!command.equals(HELP))
						{
							// Several valid subcommands build a comma list such as "a,b". The
							// model lookup further down then uses that joined key.
							params.put(COMMAND,params.get(COMMAND)+","+command);
						}
					}else {
						// Most common case (command style)
						params.put(COMMAND, command);
					}
				}catch (Exception e) {
					invalidCommands.add(_args[i]);
				}
			} else if (_args.length > i+1 && !_args[i+1].startsWith("-")) {
				String arg = expandParameter(_args[i], constants.getParameterAliases());
				String value = _args[i+1].toLowerCase();
				// A dashed parameter with a value before any command is rejected, since there is
				// no model to check the parameter against.
				if (params.get(COMMAND) == null || params.get(COMMAND).equals("")) {
					// Either no command or the command is not yet known
					throw new InvalidCommandException(ParmResources.getString("UNKNOWN_COMMAND"));
				}

				StandardParameter parm = null;
				try {
					parm = constants.getCommandModel().get(params.get(COMMAND)).get(arg);
				}catch (Exception e) {
					// This can happen if there is not a command like if help -sql is run
				}
				if (parm == null) {
					throw new ParameterFailedValidationException(ParmResources.format("UNKNOWN_PARAM", arg));
				}

				if (parm.isBoolean()) {
					// A boolean parameter takes the next token only when it is literally true or
					// false. Any other token stays in place to be read as a command or a
					// positional value.
					if (value.equals("true") || value.equals("false")) {
						//  help	-command exit -parm true -> help command exit -parm true
						//  help	-command exit -parm    -> help command exit -parm
						i++;
					} 	
				}else {
					i++;
				}


			}


		}



		// Nothing named a command and no stray tokens were left, so this falls back to help output
		// rather than an error.
		if ((params.get(COMMAND) == null || params.get(COMMAND).equals("")) && invalidCommands.size() == 0) {
			// Either no command or the command is not yet known
			// So most likely only happens when no command is asked for
			params.put(HELP, "true");
			params.put(COMMAND,HELP);
			return;
			
		}


		// For help, only the syntax and example flags are read. All other parameters are ignored
		// and nothing is validated.
		if (constants.hasHelpSubCommand() && params.get(COMMAND) != null && params.get(COMMAND).equals(HELP)) {
			// Just handle the help command its own way
			for (int i = 1 ; i < _args.length ; i++) {
				if (_args[i].startsWith("-")) {
					String parameter = expandParameter(_args[i], constants.getParameterAliases());

					if (parameter.equals("syntax")) {
						params.put(parameter, "true");
					}else if (parameter.equals("example")) {
						params.put(parameter, "true");
					}
				}
			}
			return;
		}

		Map<String,StandardParameter>commandParameters = constants.getCommandModel().get(params.get(COMMAND));


		if (commandParameters == null) {
			throw new InvalidCommandException(ParmResources.getString("UNKNOWN_COMMAND"));
		}
		// Loop through and check all parameters
		ArrayList<String>used_parms = new ArrayList<String>();
		// This pass starts at index 1 even when populateBaseCommand is false, so a dashed
		// parameter in the first position is never read here.
		for (int i = 1 ; i < _args.length ; i++) {
			if (_args[i].startsWith("-")) {
				String value;

				String parameter = expandParameter(_args[i], constants.getParameterAliases());
				if (parameter.equals("syntax")) {
					params.put(parameter, "true");
				}else if (parameter.equals("example")) {
					params.put(parameter, "true");
				}else {
					if (_args.length > i+1 && !_args[i+1].startsWith("-")) {

						// Verify parameter does not require a parameter value
						String arg = expandParameter(_args[i], constants.getParameterAliases());
						String valueTmp = (_args[i+1]).toLowerCase();

						StandardParameter parm = constants.getCommandModel().get(params.get(COMMAND)).get(arg);
						// Unlike the first pass, a boolean here always consumes the next token. A
						// token other than true or false turns into a null value, which later
						// means true by presence.
						if (parm.isBoolean()) {
							if (valueTmp.equals("true") || valueTmp.equals("false")) {
								value = valueTmp;
							}else {
								value = null;
							}
							i++;
						}else {
							if (_args[i+1].startsWith("-")) {
								value = null;
							}else {
								i++;
								value = _args[i];
							}
						}

					}else {
						value = null;
					}
					Pair<String,String>cleanParm = validateCommandParameter(parameter, value, commandParameters, ctx);     
					// Repeating a parameter is an error except under the SET base command, where
					// the later value overwrites the earlier one.
					if (params.get(BASE_COMMAND) == null || !params.get(BASE_COMMAND).equals(SET) ) {
						if (params.containsKey(cleanParm.getKey())) {
							throw new ParameterFailedValidationException(ParmResources.format("DUP_PARM", parameter));
						}
					}
					params.put(cleanParm.getKey(), cleanParm.getValue());
					used_parms.add(cleanParm.getKey());
				}
			}
		}

		if (commandParameters != null) {
			for (String s: commandParameters.keySet()) {

				if (commandParameters.get(s).isPositional()) {

					// Positional parameters are filled in the command model's key order. A
					// single-value one takes the next stray token. A multi-value one joins all
					// that are left with spaces and empties the list.
					if (invalidCommands.size()>0) {
						Pair<String,String>cleanParm;
						if (commandParameters.get(s).singleValue()) {
							cleanParm = validateCommandParameter(s, invalidCommands.pop(), commandParameters, ctx);    
						}else {
							String iCommand = String.join(" ", invalidCommands);
							invalidCommands.clear();
							cleanParm = validateCommandParameter(s, iCommand, commandParameters, ctx);
						}
						params.put(cleanParm.getKey(), cleanParm.getValue());
						used_parms.add(cleanParm.getKey());
					}
				}else if (commandParameters.get(s).getDefault() != null) {
					// Defaults are applied only when resetting. When adding to an existing set, a
					// parameter left unset keeps its earlier value instead.
					if (!used_parms.contains(s) && resetParameters == true) {
						Pair<String,String>cleanParm = validateCommandParameter(s, commandParameters.get(s).getDefault(), commandParameters, ctx);    
						params.put(cleanParm.getKey(), cleanParm.getValue());
						used_parms.add(cleanParm.getKey());
					}
				}
				if (commandParameters.get(s).isRequired()) {

					if (!used_parms.contains(s)) {
						// A missing required parameter is allowed when help was asked for, so
						// "help cmd" works without the required values.
						if (!ctx.getParameterInstance().getParameterAsBoolean(setName,HELP)) {
							throw new MissingRequiredParameterException(ParmResources.format("REQUIRED_PARM_MISSING", s));
						}

					}
				}
			}

			// Do all of the unused parameters and throw and error for the unknown ones.
			if (invalidCommands.size()>0) {
				// Whatever stray tokens are left after positional filling are reported, with only
				// the first one named in the message.
				throw new ExtraParameterException(ParmResources.format("EXTRA_PARM", invalidCommands.get(0)));
			}

		}

		if (ctx.getParameterInstance().getParameterAsBoolean(setName,DEBUG)) {
			ctx.getParameterInstance().printParametersAsRow(setName);
			try {
				// The flush failure is ignored. The debug output is best-effort and must not fail
				// the parse.
				ctx.getOutputStream().flush();
			} catch (IOException e) {
				// null catch
			}
		}

	}

	/**
	 * Take a single line of command line parameters and parse them into the parameter(HashMap) for setName. Then 
	 * validate the command and any passed parameters as well as filling in default parameters
	 * @param setName - name of the parameter set
	 * @param parmString - Command line in String format 
	 * @param ctx - current running context
	 * @param constantsClass - The constants class that contains all of the contents used for parsing command pieces including commandModel, commandAlias, and parameterAlias
	 * @throws CommandOptionsClassException
	 * @throws InvalidCommandException
	 * @throws ParameterFailedValidationException
	 * @throws MissingRequiredParameterException
	 * @throws ConnectionNotValidException
	 * @throws ExtraParameterException
	 */
	public static void loadParams(String setName, String parmString, ScriptRunnerContext ctx,
			Class<? extends AbstractCommandConstants> constantsClass) throws
	CommandOptionsClassException, InvalidCommandException,
	ParameterFailedValidationException, MissingRequiredParameterException, 
	ConnectionNotValidException, ExtraParameterException {
		loadParams(setName, parmString, ctx, constantsClass, true, true, true);
	}

	/**
	 * Take a single line of command line parameters and parse them into the parameter(HashMap) for setName. Then 
	 * validate the command and any passed parameters as well as filling in default parameters
	 * @param setName - name of the parameter set
	 * @param parmString - Command line in String format 
	 * @param ctx - current running context
	 * @param constantsClass - The constants class that contains all of the contents used for parsing command pieces including commandModel, commandAlias, and parameterAlias
	 * @param populateBaseCommand - Indicates if first parameter is a command name
	 * @param escapeBackSlashes false if backslashes should be treated as literals, true if they should be treated as escape characters
	 * @throws CommandOptionsClassException
	 * @throws InvalidCommandException
	 * @throws ParameterFailedValidationException
	 * @throws MissingRequiredParameterException
	 * @throws ConnectionNotValidException
	 * @throws ExtraParameterException
	 */
	public static void loadParams(String setName, String parmString, ScriptRunnerContext ctx,
			Class<? extends AbstractCommandConstants> constantsClass, boolean populateBaseCommand, boolean escapeBackSlashes) 
					throws CommandOptionsClassException, InvalidCommandException,
					ParameterFailedValidationException, MissingRequiredParameterException, 
					ConnectionNotValidException, ExtraParameterException {
		loadParams(setName, parmString, ctx, constantsClass, populateBaseCommand, escapeBackSlashes, true);
	}	

	/**
	 * Take a single line of command line parameters and parse them into the parameter(HashMap) for setName. Then 
	 * validate the command and any passed parameters as well as filling in default parameters
	 * @param setName - name of the parameter set
	 * @param parmString - Command line in String format 
	 * @param ctx - current running context
	 * @param constantsClass - The constants class that contains all of the contents used for parsing command pieces including commandModel, commandAlias, and parameterAlias
	 * @param populateBaseCommand - Indicates if first parameter is a command name
	 * @param escapeBackSlashes false if backslashes should be treated as literals, true if they should be treated as escape characters
	 * @param resetParameters - If true, the parameter will be reset prior to loading. <br>Use false if additional parameters are needed along with previous ones
	 * @throws CommandOptionsClassException
	 * @throws InvalidCommandException
	 * @throws ParameterFailedValidationException
	 * @throws MissingRequiredParameterException
	 * @throws ConnectionNotValidException
	 * @throws ExtraParameterException
	 */
	public static void loadParams(String setName, String parmString, ScriptRunnerContext ctx,
			Class<? extends AbstractCommandConstants> constantsClass, boolean populateBaseCommand, boolean escapeBackSlashes,
			boolean resetParameters)
					throws CommandOptionsClassException, InvalidCommandException, ParameterFailedValidationException,
					MissingRequiredParameterException, ConnectionNotValidException, ExtraParameterException {
		AbstractCommandConstants constants;
		try {
			// The constants class needs a public or otherwise accessible no-argument constructor.
			// Any reflection failure is wrapped in CommandOptionsClassException.
			constants = constantsClass.getDeclaredConstructor().newInstance();
		}catch (InstantiationException | IllegalAccessException | IllegalArgumentException | 
				InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new CommandOptionsClassException(ParmResources.getString("OPTIONS_ERROR"), e);
		}
		
		loadParams(setName, parmString, ctx, constants, populateBaseCommand, escapeBackSlashes, resetParameters);
	}


	/**
	 * Simply take the baseCommand and COMMAND with list of valid sub commands to confirm the command and the use of it.
	 * Help can be ignored as a sub-command by setting constant.hasHelpSubCommand() to true
	 * @param baseCommand - the first parameter which should be a command as in "mybasecommand SUbcommand"
	 * @param command - the second command if populateBaseCommand is true
	 * @param commands - list of commands in the parameter object or invalidCommands which created the base command bypassing validation
	 * @param constants
	 * @throws InvalidCommandException - thrown if set is not used correctly.
	 */
	private static void validateCommand(String baseCommand, String command, 
			ArrayList<String> commands, AbstractCommandConstants constants) throws InvalidCommandException {

		// HELP passes as a subcommand only when the constants say it is supported. baseCommand is
		// compared by reference here, so an empty string built at runtime still takes the long
		// message.
		if (!(commands.contains(command)) && !(constants.hasHelpSubCommand() && command.equals(HELP))) {
			if (baseCommand != null && baseCommand != "") {
				throw new InvalidCommandException(ParmResources.format("BAD_COMMAND", command, baseCommand));
			}
			throw new InvalidCommandException(ParmResources.format("BAD_COMMAND_SHORT", command));
		}
	}

	/**
	 * Validate a given parameter value (if null, verify there was no value required) and perform any validation required
	 * @param parameter - parameter for possible validation
	 * @param value - the value for the parameter being checked
	 * @param parameterList - list of all parameter for finding default values or if it is required or not
	 * @param ctx - current context
	 * @return The validated parameter name/value inside of a Pair
	 * @throws ParameterFailedValidationException
	 * @throws ConnectionNotValidException
	 */
	private static Pair<String,String> validateCommandParameter(String parameter, String value, 
			Map<String, StandardParameter> parameterList, ScriptRunnerContext ctx) throws ParameterFailedValidationException,
	ConnectionNotValidException {
		if (!parameterList.containsKey(parameter)) {
			throw new ParameterFailedValidationException(ParmResources.format("UNKNOWN_PARAM", parameter));
		}


		StandardParameter ParameterInfo = parameterList.get(parameter);
		Class<?> clazz = ParameterInfo.getValidator();

		AbstractValidatorService<?> validator;
		try {
			// A fresh validator is built for each value. Its class needs an accessible no-argument
			// constructor.
			validator = (AbstractValidatorService<?>)clazz.getConstructor().newInstance();
		}catch (InstantiationException | IllegalAccessException | IllegalArgumentException | 
				InvocationTargetException | NoSuchMethodException | SecurityException e) {
			// as e can be a whole bunch of different exception types, we are funneling them into 1 exception
			throw new ParameterFailedValidationException(ParmResources.format("MISSING_VALIDATOR", parameter));
		}

		if (value != null && validator.isListType()) {
			// The -1 limit keeps empty items, so "a,,b" still gives three items. Each item is
			// case-adjusted on its own, so for a LOWER parameter 'X',Y becomes 'X',y.
			String[] values = value.split(",", -1);
			value = "";
			for (String theValue: values) {
				if (theValue != null) {
					if (adjustCase(theValue)) {
						// When the parameter has neither LOWER nor UPPER case set, an unquoted
						// item is appended as given.
						if (ParameterInfo.getCase() == (StandardParameter.CASE.LOWER))
							value += "," + theValue.toLowerCase();
						else if (ParameterInfo.getCase() == (StandardParameter.CASE.UPPER))
							value += "," + theValue.toUpperCase();
						else
							value += "," + theValue;
					} else {
						value += "," + theValue;
					}
				}
			}
			// Each item was added with a leading comma, and that first comma is stripped here. A
			// value that is only "," means the single item was empty, so it becomes "".
			if (value.length() > 0) {
				if (value.length() > 1) {
					value = value.substring(1);
				} else {
					value = "";
				}
			}
		} else if (value != null && adjustCase(value)) {
			if (ParameterInfo.getCase() == (StandardParameter.CASE.LOWER))
				value = value.toLowerCase();
			else if (ParameterInfo.getCase() == (StandardParameter.CASE.UPPER))
				value = value.toUpperCase();
		}


		String defVal = ParameterInfo.getDefault();

		if (value == null || value.equals("")) {
			// A boolean with no value flips its default: no default or false gives true, and true
			// gives false. Any other default is an error.
			if (ParameterInfo.isBoolean()) {
				if (defVal == null) {
					// Simply the presence of the parameter is the same as it is not false (true by presence)
					// So if -resize is missing - defaults to be false		
					value = "true";
				}
				else if (defVal.equalsIgnoreCase("false")) {
					// Simply the presence of the parameter is the same as it is true by presence
					// So if -resize is missing - defaults to be false		
					value = "true";
				}
				else if (defVal.equalsIgnoreCase("true")) {
					// Simply the presence of the parameter is the same as it is false by presence
					value = "false";
				}
				else {
					// The default is neither true nor false
					throw new ParameterFailedValidationException(ParmResources.format("UNEXPECTED_STATE", parameter));
				}
			}else {
				// A default stands in for an empty value. Without a default, only a nullable
				// parameter may stay null.
				if (defVal != null) {
					value = defVal;
				}else if (ParameterInfo.isNullable() && defVal == null) {
					// Value must remain null, to differentiate between a parameter with no value specified, and a 
					// parameter explicitly set to null.
					value = null;
				}else {
					throw new ParameterFailedValidationException(ParmResources.format("MISSING_PARAM_VALUE", parameter));
				}

			}
		}

		if (ParameterInfo.isRequired() && (value == null || value.equals(""))) {
			throw new ParameterFailedValidationException(ParmResources.format("MISSING_PARAM_VALUE", parameter));
		}

		if (validator == null) {
			throw new ParameterFailedValidationException(ParmResources.format("MISSING_VALIDATOR", parameter));
		}

		// The validator is set up just before validation with the parameter's nullability, allowed
		// values and date format, so the same class can check many parameters.
		validator.setupValidator(ParameterInfo.isNullable(), ParameterInfo.getAllowed(), ParameterInfo.getDateFormat(),parameter, ctx);

		validator.validate(value);

		return new Pair<String, String>(parameter, value);
	}

	
}
