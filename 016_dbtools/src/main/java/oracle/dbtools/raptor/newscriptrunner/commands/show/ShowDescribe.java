/*
 * Shows and stores the describe options kept in the context property script.runner.setdescribe, a
 * map holding DEPTH, LINENUM and INDENT. doShowDescribe formats the three values through the
 * SHOW_DESCRIBE message. getStoreCommand writes every map entry back as key-value pairs. No
 * database is needed, and the setting is part of show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/*
 *   show describe [{DEP[TH][in_level] | LINENUM [ON | OFF] | IND[ENT] [ON | OFF]}]
 */
@Restricted(level = Restricted.Level.NONE)
public class ShowDescribe implements IShowCommand, IStoreCommand {


	private static final String[] SHOWDESCRIBE = new String[] { "desc", "descr", "descri", "describ", "describe" };

	private static final String SPACE = " ";
	private static final String COMMAND_DEPTH = "DEPTH";
	private static final String COMMAND_LINENUM = "LINENUM";
	private static final String COMMAND_INDENT = "INDENT";


	@Override
	public String[] getShowAliases() {
			return SHOWDESCRIBE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowDescribe(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowDescribe(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> prop = (HashMap<String, Object>) ctx.getProperty("script.runner.setdescribe");
		// The map values are unboxed directly, so the property must be set and must hold an
		// Integer under DEPTH and Booleans under LINENUM and INDENT.
		int depth = (int)prop.get(COMMAND_DEPTH);
		boolean linenum = (boolean)prop.get(COMMAND_LINENUM);
		boolean indent = (boolean)prop.get(COMMAND_INDENT);
		// Booleans become ON or OFF here, so depth 1 with line numbers on and indent off is passed
		// to the message as 1, ON, OFF.
		String str = MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("SHOW_DESCRIBE"), String.valueOf(depth), linenum?"ON":"OFF", indent?"ON":"OFF") + Show.m_lineSeparator;
		ctx.write(str);
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		StringBuilder describe = new StringBuilder();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> hash = (HashMap<String, Object>) ctx.getProperty("script.runner.setdescribe");
	    Iterator<Map.Entry<String, Object>> it = hash.entrySet().iterator();
	    // Each entry is written as key, space, value, space, in the map's iteration order, with
	    // Booleans as true or false. For example, the result could be DEPTH 1 LINENUM true INDENT
	    // false with a trailing space.
	    while (it.hasNext()) {
	    	Map.Entry<String, Object> pair = it.next();
        	describe.append(pair.getKey()+SPACE+pair.getValue()+SPACE);
	    }
		return StoreRegistry.getCommand("describe", describe.toString());
	}
}
