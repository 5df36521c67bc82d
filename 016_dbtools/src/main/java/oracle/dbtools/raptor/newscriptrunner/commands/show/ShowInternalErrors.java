/*
 * Dumps five fixed error-tracking properties of the script context. Each goes on its own line as
 * the lowercased name followed by the value in double quotes. It needs no database and reports
 * false for inShowAll, so it runs only under its single alias.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * show internalerrors: lists the internal error properties of the context.
 *
 *
 */
@Restricted(level=Restricted.Level.R4)
public class ShowInternalErrors implements IShowCommand,IShowPrefixNameNewline {


    private static final String [] SHOWINTERNALERROR = {"internalerrors"};
    public String[] getShowAliases() {
        return SHOWINTERNALERROR;
    }

    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return doShowInternalError(conn, ctx, cmd);
    }

    public boolean needsDatabase() {
        return false;
    }

    public boolean inShowAll() {
        return false;
    }

    private boolean doShowInternalError(Connection conn,  ScriptRunnerContext ctx, ISQLCommand cmd) {

        try {
            String [] toshow = new String [] {"sqldev.error","sqldev.error.any.in","script.runner.autocommit.errorFlag","sqldev.last.err.message","sqldev.last.err.message.forsqlcode"};
        for (String val : toshow) {
            if (ctx.getProperty(val)!=null) {
                ctx.write(val.toLowerCase() +" \""+ctx.getProperty(val).toString()+"\"\n");
            } else {
                // An unset property prints as empty quotes, so that name still gets a line.
                ctx.write(val.toLowerCase() +" \"\" \n");
            }
        }

        } catch (Exception e) {
            // An exception while reading or writing ends the loop and writes the exception's
            // message instead. The method returns true either way.
            ctx.write(e.getLocalizedMessage());
        }

        return true;
    }
}
