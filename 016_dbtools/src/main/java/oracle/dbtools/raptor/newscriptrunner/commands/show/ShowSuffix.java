/*
 * Prints the script file suffix held in the context property "script.runner.file.suffix" and
 * builds the stored form of the SUFFIX setting from the same property, with no database connection
 * needed.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Handle the SUFFIX command.
 * 
 */
@Restricted(level = Restricted.Level.R4)
public class ShowSuffix implements IShowCommand, IStoreCommand
{
  private static final String[] SHOWSUFFIX = { "suffix" };
  
  @Override
  public String[] getShowAliases()
  {
    return SHOWSUFFIX;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand cmd)
  {
    return doShowSuffix(conn, ctx, cmd);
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
   * output the value of SUFFIX
   * 
   * @param conn
   *          connection
   * @param ctx
   *          SRContext
   * @param commandCheck
   *          IsqlCommand
   * @return boolean
   */
  private boolean doShowSuffix(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand commandCheck)
  {
    // The property must be set, because replaceAll is called on the value with no null check.
    String message = (String)ctx.getProperty("script.runner.file.suffix");
    // Drops one leading and one trailing double quote, so a value stored with quotes and one
    // stored without both print as suffix "sql".
    message = message.replaceAll("^\"|\"$", "");
    // Ends the line with the platform line separator rather than a bare "\n".
    ctx.write("suffix \"" +message+ "\""+System.getProperty("line.separator"));
    return true;
  }

  public String getStoreCommand(ScriptRunnerContext context) {
    // String.valueOf turns a missing property into the text "null", and the value is passed on
    // without the quote stripping done above.
    return StoreRegistry.getCommand("suffix", String.valueOf(context.getProperty("script.runner.file.suffix")));
  }
}
