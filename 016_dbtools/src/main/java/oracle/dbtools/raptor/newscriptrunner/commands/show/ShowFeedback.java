/*
 * Reports and stores the feedback setting, which the context keeps as one int holding either a
 * negative code or a positive row threshold. doFeedback maps that int to a message, appends the
 * SQL_ID flag and writes the line. getStoreCommand maps the same int to a "feedback" command
 * through StoreRegistry. doFeedback can also change context state, because it rewrites 0 in place.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.NONE)
public class ShowFeedback implements IShowCommand, IStoreCommand {

    private static final String[] SHOWFEEDBACK =
            { "feedback", "feedbac", "feedba", "feedb", "feed"};
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	@Override
	public String[] getShowAliases() {
		return SHOWFEEDBACK;
	}

	@Override
	public boolean handleShow(Connection conn,  
			ScriptRunnerContext ctx,   ISQLCommand cmd) {
		return doFeedback( conn,
				 ctx,   cmd);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#needsDatabase()
	 */
	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	public boolean doFeedback( Connection conn, 
			 ScriptRunnerContext ctx,
            ISQLCommand cmd ) {
        int feedback = ctx.getFeedback();
        String message="";
        // Code -1 goes through the same localized pattern as a threshold, with 1 as the count.
        if (feedback == -1){
        	message = MessageFormat.format(Messages.getString("FEEDBACKONFORN"), "FEEDBACK ON", 1);
        } else if (feedback == -3){
        	// Codes -3 and -2 are literal texts with a trailing newline, which the SQL_ID step
        	// below strips again.
        	message = "feedback ONLY\n";
        } else if (feedback == -2){
        	message = "feedback OFF\n";
        } else if (feedback == 0){
            // 0 means off; normalise it to -2
        	ctx.setFeedback(-2);
        	message = "feedback OFF\n";
        } else {
        	message = MessageFormat.format(Messages.getString("FEEDBACKONFORN"), "FEEDBACK ON", feedback);
        }
        
        // Any newline in the chosen message is removed so that the SQL_ID state lands on the same
        // line. With a threshold of 6 and the flag off, the line is the formatted ON message, then
        // " SQL_ID OFF" and one newline.
        message = MessageFormat.format("{0} SQL_ID {1}\n", message.replaceAll("\\n", ""), ctx.getFeedbackSQLID()?"ON":"OFF");
        
        ctx.write(message );
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext state) {
        int feedback = state.getFeedback();
        if (feedback == -1){
        	// -1 is stored as threshold 1, matching how it is displayed.
        	return  StoreRegistry.getCommand("feedback", "1");
        } else if (feedback == -2){
        	return StoreRegistry.getCommand("feedback",  "OFF");
        } else if (feedback == 0){
        	return StoreRegistry.getCommand("feedback",  "OFF");
        } else {
        	return StoreRegistry.getCommand("feedback",  String.valueOf(feedback));
        }
    }
}
