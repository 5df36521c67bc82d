/*
 * Reports whether echo is on in the script context and stores the setting as a set echo command.
 * Both paths read isEchoOn. No database is needed, and echo is part of show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/*
 *   show echo
 */
@Restricted(level = Restricted.Level.NONE)
public class ShowEcho implements IShowCommand, IStoreCommand {

    private static final String[] SHOWECHO = new String[]{"echo"};

    public String[] getShowAliases() {
        return SHOWECHO;
    }

    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return doShowEcho(conn, ctx, cmd);
    }

    public boolean needsDatabase() {
        return false;
    }

    public boolean inShowAll() {
        return true;
    }

    private boolean doShowEcho(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (ctx.isEchoOn())
            ctx.write("echo ON\n");
        else
            ctx.write("echo OFF\n");
        return true;
    }

    public String getStoreCommand(ScriptRunnerContext ctx) {
        // The store line is built directly as a set echo statement ending in a newline, rather
        // than through StoreRegistry as the other settings are.
        if (ctx.isEchoOn())
            return "set echo ON\n";
        else
            return "set echo OFF\n";
    }

}
