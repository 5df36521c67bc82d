/*
 * Describes a command's parameter model: its long and short names and, for each subcommand name, a
 * map from parameter name to its StandardParameter.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces;

import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * A command whose syntax is given by a parameter model: its long and short names and, per
 * subcommand, its parameters.
 */
public interface ICommandSyntax {
	String getCommandLongName();

	String getCommandShortName();

	Map<String, Map<String, StandardParameter>> getCommandModel();
}
