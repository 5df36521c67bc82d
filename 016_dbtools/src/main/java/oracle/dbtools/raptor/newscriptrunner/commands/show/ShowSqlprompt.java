/*
 * Reports the current SQL prompt for "show sqlprompt" and its abbreviations. It also builds the
 * matching command text for stored settings through StoreRegistry, and both paths read the prompt
 * from the script runner context.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Handle the sqlprompt command.
 *
 */
@Restricted(level = Restricted.Level.R4)
public class ShowSqlprompt implements IShowCommand, IStoreCommand
{
  /**
   * Every prefix from "sqlp" up to the full word is listed, so abbreviated forms match.
   */
  private static final String[] SHOWSQLPROMPT = { "sqlp", "sqlpr", "sqlpro", "sqlprom", "sqlpromp", "sqlprompt" };
  
  @Override
  public String[] getShowAliases()
  {
    return SHOWSQLPROMPT;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand cmd)
  {
    return doShowSqlPrompt(conn, ctx, cmd);
  }
  
  @Override
  public boolean needsDatabase()
  {
    return false;
  }
  
  @Override
  public boolean inShowAll()
  {
    return true;
  }

  /**
   * Show the current sqlprompt
   * 
   * @param conn
   *            is the connection
   * @param ctx
   *            SRContext variable
   * @param commandCheck
   *            IsqlCommand
   * @return boolean
   */
  private boolean doShowSqlPrompt(Connection conn, ScriptRunnerContext ctx, ISQLCommand commandCheck)
  {
    if(ctx.getPrompt()!=null){
       // MessageFormat puts the prompt in place of {0} and keeps a space before the closing quote,
       // so a prompt of SQL> prints as sqlprompt "SQL> ".
       String message = "sqlprompt \"{0} \"";
       ctx.write(MessageFormat.format(message, ctx.getPrompt()) + "\n");
       return true;
    }else{
       // With no prompt set, nothing is written and false is returned, the only case in this class
       // that reports the command unhandled.
       return false;
    }
  }

  /**
   * The prompt goes to StoreRegistry as it is, even when it is null.
   */
  public String getStoreCommand(ScriptRunnerContext context) {
    return StoreRegistry.getCommand("sqlprompt", context.getPrompt());
  }
}
