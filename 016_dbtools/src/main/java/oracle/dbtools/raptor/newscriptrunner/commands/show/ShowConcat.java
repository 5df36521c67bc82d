/*
 * Reports and stores the substitution terminator character that the script context holds under the
 * concat setting. doShowConcat prints the current value and getStoreCommand builds the store line,
 * and both read the same context value. No database is needed, and the setting is included in show
 * all.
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
 *   show concat
 */
@Restricted(level = Restricted.Level.NONE)
public class ShowConcat implements IShowCommand, IStoreCommand {

    /**
     * Every prefix of concat down to con is accepted as a show name.
     */
    private static final String[] SHOWCONCAT = new String[]{"concat", "conca", "conc", "con"};

    @Override
    public String[] getShowAliases() {
        return SHOWCONCAT;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return doShowConcat(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    private boolean doShowConcat(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        Character settingChar = ctx.getSubstitutionTerminateChar();

        // A null terminator prints as concat OFF rather than as a quoted character.
        if (settingChar != null) {
            String setting = String.valueOf(settingChar);
            String message = "concat \"{0}\" (hex {1})";
            // The character is printed along with its code in hex, so a terminator of '.' prints
            // as concat "." (hex 2e).
            ctx.write(MessageFormat.format(message, setting, String.format("%x", Integer.valueOf(settingChar))) + "\n");
        } else {
            ctx.write("concat OFF\n");
        }

        return true;
    }

    public String getStoreCommand(ScriptRunnerContext ctx) {
        // A null terminator means the concat setting is off, so OFF is stored instead of a quoted
        // character.
        Character settingChar = ctx.getSubstitutionTerminateChar();
        if (settingChar == null) {
            return StoreRegistry.getCommand("concat", "OFF");
        }
        return StoreRegistry.getCommand("concat", MessageFormat.format("\"{0}\"", settingChar));
    }

}
