/*
 * Prints the bottom-title state for SHOW BTITLE from the context. It prints OFF when no title is
 * defined; otherwise it prints an ON or OFF header followed by the title's command text.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/** SHOW BTITLE*/
public class ShowBtitle implements IShowCommand {
	/**
	 * The platform line separator ends the header and command lines, while the no-title case ends
	 * with "\n".
	 */
	@Restricted(level=Restricted.Level.R4)
	protected static final String m_lineSeparator = System.getProperty("line.separator");
	private static final String[] SHOWBTITLE = new String[] {"bti","btit","btitl","btitle"};

	@Override
	public String[] getShowAliases() {
		return SHOWBTITLE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowBtitle(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}
	
	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowBtitle(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// The title's flag selects BTITLE_ON or BTITLE_OFF. Either message is formatted with the
		// length of getBTitleCmd, and getCommand is then printed on its own line.
		if (ctx.getBTitle()==null) {
			ctx.write("BTitle OFF" + "\n");
		}
		else
		{
			boolean flag=ctx.getBTitleFlag();
			if (flag) {
				String btitleString = ctx.getBTitleCmd();
				ctx.write(MessageFormat.format(Messages.getString("BTITLE_ON"), btitleString.length()) + m_lineSeparator);
				ctx.write(ctx.getBTitle().getCommand()+m_lineSeparator);
			}
			else {
				String btitleString = ctx.getBTitleCmd();
				ctx.write(MessageFormat.format(Messages.getString("BTITLE_OFF"), btitleString.length()) + m_lineSeparator);
				ctx.write(ctx.getBTitle().getCommand()+m_lineSeparator);
			}
		}
		return true;
	}
}
