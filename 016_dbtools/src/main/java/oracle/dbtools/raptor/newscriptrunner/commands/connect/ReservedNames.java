package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Arrays;
import java.util.List;

/**
 * Option names the connect commands keep for their own use.
 */
class ReservedNames
{
 	static final String VERBOSE = "VERBOSE";
	static final String VERBOSE_SHORT = "V";
	static final String CONNECTIONSPEC = "CONNECTIONSPEC";
	static final String HELP = "HELP"; // Used to display the help for the selected connector
	static final String EXAMPLES = "EXAMPLES"; // Used to display the examples for the selected connector
	static final String SELECTOR_PROPERTY = "SELECTOR_PROPERTY"; // Used to override message text for a connector selector property, {0} is replaced with the property name

	/**
	 * Returns a fixed-size list, so adding to it or removing from it throws.
	 */
	static final List<String> get()
	{
		return Arrays.asList(VERBOSE, VERBOSE_SHORT, CONNECTIONSPEC, HELP, EXAMPLES, SELECTOR_PROPERTY);
	}

	/**
	 * Holds constants only and is never instantiated.
	 */
	private ReservedNames() {}
}
