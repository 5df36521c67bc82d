/*
 * Shows and stores the substitution character that the define setting controls, reading both the
 * on/off flag and the character from the script context. With substitution off, both paths report
 * OFF instead of the character. No database is needed, and the setting is in show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/*
 *   show define
 */
@Restricted(level = Restricted.Level.NONE)
public class ShowDefine implements IShowCommand, IStoreCommand {

    private static final String[] SHOWDEFINE = new String[]{"def", "defi", "defin", "define"};

    @Override
    public String[] getShowAliases() {
        return SHOWDEFINE;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return doShowDefine(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    private boolean doShowDefine(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (ctx.getSubstitutionOn()) {
            String message = "define \"{0}\" (hex {1})\n";
            // The character is printed with its hex code, so '&' prints as define "&" (hex 26).
            ctx.write(MessageFormat.format(message, ctx.getSubstitutionChar(), String.format("%x", Integer.valueOf(ctx.getSubstitutionChar()))));
        } else {
            ctx.write("define OFF\n");
        }

        return true;
    }

    public String getStoreCommand(ScriptRunnerContext ctx) {
        // The stored form quotes the character, for example define "&", or stores OFF when
        // substitution is off.
        if (ctx.getSubstitutionOn())
            return StoreRegistry.getCommand("define", MessageFormat.format("\"{0}\"", ctx.getSubstitutionChar()));
        else return StoreRegistry.getCommand("define", "OFF");
    }

}
