/*
 * Implements SHOW XQUERY, which prints the session's XQuery settings kept as context properties.
 * handleShow first screens the connection type and then passes control to doShowXquery.
 * doShowXquery checks the database version and writes one line built from four properties. enclose
 * and wrap put double quotes around the base URI and context values.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.jdbc.OracleConnection;

@Restricted(level = Restricted.Level.R4)
public class ShowXquery implements IShowCommand {
	private final static String[] SHOWXQUERY = { "xquery" };

	@Override
	public String[] getShowAliases() {
		return SHOWXQUERY;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// A non-Oracle connection is handled here. The nucleo implementation class gets a message
		// and counts as handled, and any other class returns false. A null current connection
		// falls through to doShowXquery.
		if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
			if (ctx.getCurrentConnection() != null
					&& ctx.getCurrentConnection().getClass().getName()
							.equals("oracle.nucleo.jdbc.impl.NucleoConnectionImpl")) {
				ctx.write("Not supported for nucleo connection\n");
				return true;
			}
			return false;
		}
		return doShowXquery(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return true;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

	private boolean doShowXquery(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Databases below 10.2 get the too-low message instead of the settings, and the command
		// still reports true.
		if (VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(conn)).compareTo(new Version("10.2")) < 0) {
			ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("SERVER_VERSION_TOO_LOW"));
			return true;
		}
		String baseuri = (String) ctx.getProperty("xquery.baseuri");
		String order = (String) ctx.getProperty("xquery.ordering");
		String node = (String) ctx.getProperty("xquery.node");
		String context = (String) ctx.getProperty("xquery.context");
		// A null value encloses to two bare quote characters, and for example abc becomes "abc".
		baseuri = enclose(baseuri, '\"');
		context = enclose(context, '\"');
		if (order == null) {
			order = "DEFAULT";
		}
		if (node == null) {
			node = "DEFAULT";
		}
		// With no properties set, this writes: xquery BASEURI "" CONTEXT "" NODE DEFAULT ORDERING
		// DEFAULT.
		ctx.write("xquery BASEURI " + baseuri + " CONTEXT " + context + " NODE " + node.toUpperCase() + " ORDERING " + order.toUpperCase() + "\n");
		return true;
	}

	private String enclose(String str, char c) {
		return wrap(str, c, true, false);
	}

	@SuppressWarnings("unused")
	private String escape(String str, char c) {
		return wrap(str, c, false, true);
	}

	/**
	 * When enclose is set, c is written before and after the text. When escape is set, each c
	 * inside is doubled, using a quoted literal pattern so c is never read as regex syntax.
	 */
	private String wrap(String str, char c, boolean enclose, boolean escape) {
		StringBuilder sb = new StringBuilder();
		if (enclose) {
			sb.append(c);
		}
		if (str != null) {
			if (escape) {
				String pattern = ""+c;
				String replacement = pattern+c;
				sb.append(str.replaceAll(Pattern.quote(pattern), replacement));
			} else {
				sb.append(str);
			}
		}
		if (enclose) {
			sb.append(c);
		}
		return sb.toString();
	}

}
