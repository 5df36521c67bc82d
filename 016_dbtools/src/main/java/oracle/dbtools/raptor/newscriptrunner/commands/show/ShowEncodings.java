/*
 * Lists the encodings returned by Encodings.getEncodingsWithoutAlias for show encodings, preceded
 * by the context's current encoding when one is set. It needs no database and is left out of show
 * all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.util.Encodings;

@Restricted(level = Restricted.Level.R4)
public class ShowEncodings implements IShowCommand {

    private static final String[] SHOWENCODINGS = new String[]{
            "encodings"};

    public String[] getShowAliases() {
        return SHOWENCODINGS;
    }

    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return doShowEncodings(conn, ctx, cmd);
    }

    public boolean needsDatabase() {
        return false;
    }

    public boolean inShowAll() {
        return false;
    }

    private boolean doShowEncodings(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        try {
            if (ctx.getEncoding() != null)
                ctx.write("current Encoding:" + ctx.getEncoding() + "\n");
            ctx.write(listAvailableEncodings());
        } catch (Exception e) {
            // A failure while listing writes only the exception's localized message, and the
            // command still counts as handled.
            ctx.write(e.getLocalizedMessage());
        }
        return true;
    }

    private String listAvailableEncodings() {
        String[] encodings = Encodings.getEncodingsWithoutAlias();

        StringBuffer sb = new StringBuffer("List of available encodings:\n");
        int count = 0;
        for (String enc : encodings) {
            // The counter puts a line break before every entry except the first. Entries A and B
            // therefore give A, newline, B, and then the closing newline.
            if (++count != 1) {
                sb.append("\n");
            }
            sb.append(enc);
        }
        sb.append("\n");

        return sb.toString();
    }
}
