/*
 * Shows and stores the copycommit value kept in the context property script.runner.copycommit,
 * falling back to 0 when the property is unset. The show path and the store path read the same
 * property. No database is needed, and the value is part of show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/*
 *   show copyc
 */
@Restricted(level = Restricted.Level.NONE)
public class ShowCopyc implements IShowCommand, IStoreCommand {

    /**
     * Every prefix from copyc up to copycommit is accepted.
     */
    private static final String[] SHOWCOPYC = new String[]{
        "copyc", "copyco", "copycom", "copycomm", "copycommi", "copycommit"};

    @Override
    public String[] getShowAliases() {
        return SHOWCOPYC;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return doShowCopyc(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

	/*
	 *   copyc[ommit] [num_to_commit]
	 */
    private boolean doShowCopyc(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        try {
            if (ctx.getProperty("script.runner.copycommit") != null)
                ctx.write("copycommit" + " " + (String) ctx.getProperty("script.runner.copycommit") + "\n");
            else ctx.write("copycommit" + " 0\n");
        } catch (Exception e) {
            ctx.write(e.getLocalizedMessage());
        }
        return true;
    }

    public String getStoreCommand(ScriptRunnerContext ctx) {
        // An unset value is stored as copycommit 0, the same default the show path prints.
        if (ctx.getProperty("script.runner.copycommit") != null)
            return StoreRegistry.getCommand("copycommit", String.valueOf(ctx.getProperty("script.runner.copycommit")));
        else return StoreRegistry.getCommand("copycommit", String.valueOf(0));
    }

}
