/*
 * Parses a command line for a test command "tag" through CommandParser.loadParams. The values are
 * then read back from the context's parameter instance under the set name "tag.parms". TagOptions
 * describes the command: one command with one list parameter, and neither aliases nor help files.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;

import org.junit.Test;

/** Command lines parsed into a command's parameter set. */
public class CommandParserTest {

	/** A command "tag" with a list parameter "names" that has no case setting. */
	public static class TagOptions extends AbstractCommandConstants {
		@Override
		public String getBaseCommandName() {
			return "tag";
		}

		@Override
		public String getParameterSetName() {
			return "tag.parms";
		}

		@Override
		public Map<String, Map<String, StandardParameter>> getCommandModel() {
			// The command "tag" maps to its only parameter "names", built with StringListValidator
			// and no other setting.
			return Collections.singletonMap("tag", Collections.singletonMap("names",
					StandardParameter.builder(StringListValidator.class).build()));
		}

		@Override
		public Map<String, String> getCommandAliases() {
			return new HashMap<String, String>();
		}

		@Override
		public String getHelpPropertiesFilename() {
			return null;
		}

		@Override
		public String getBackupHelpPropertiesFilename() {
			return null;
		}

		@Override
		public Map<String, String> getParameterAliases() {
			return new HashMap<String, String>();
		}

		@Override
		public String getBaseCommandShortName() {
			return "tag";
		}
	}

	@Test
	public void aListParameterWithNoCaseKeepsItsUnquotedItems() throws Exception {
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		// The set name passed here must match getParameterSetName, since the values are stored
		// under it.
		CommandParser.loadParams("tag.parms", "tag -names Emp,dept", ctx, TagOptions.class, false, true);
		// The value keeps the upper-case E of "Emp" and its comma: with no case setting nothing is
		// case-converted, and the list comes back as the one string "Emp,dept".
		assertEquals("Emp,dept", ctx.getParameterInstance().getParameters("tag.parms").get("names"));
	}
}
