/*
 * Tells whether a command needs a database connection, and can optionally expose the command's
 * parser definition for completion and help.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * A command that may need a database connection; its definition, when it has one, serves
 * completion and help.
 */
public interface Connected {
	boolean needsConnection();

	/** The command's definition, or null. */
	default Type getParserType() {
		return null;
	}
}
