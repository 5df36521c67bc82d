/*
 * Prints whether the script runner writes to system output, read from the Boolean context property
 * "script.runner.using.systemout", without a database and outside the show-all set.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Handle the show systemout command.
 * 
 */
@Restricted(level = Restricted.Level.R4)
public class ShowSystemOut implements IShowCommand
{
  private static final String[] SHOWSYSTEMOUT = { "systemout" };
  
  @Override
  public String[] getShowAliases()
  {
    return SHOWSYSTEMOUT;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand cmd)
  {
    return doShowSystemOut(conn, ctx, cmd);
  }
  
  @Override
  public boolean needsDatabase()
  {
    return false;
  }
  
  @Override
  public boolean inShowAll()
  {
    return false;
  }

  /**
   * 
   * @param conn
   *          connection
   * @param ctx
   *          SRContext
   * @param commandCheck
   *          IsqlCommand
   * @return boolean
   */
  private boolean doShowSystemOut(Connection conn, ScriptRunnerContext ctx, ISQLCommand commandCheck)
  {

    try {
      // The property is read twice, and when it is absent an empty quoted value with a trailing
      // space is written instead.
      if (ctx.getProperty("script.runner.using.systemout") != null)
        ctx.write("systemout \"" +
                  ((Boolean)ctx.getProperty("script.runner.using.systemout")).toString() + "\"\n");
      else
        ctx.write("systemout \"\" \n");
    } catch (Exception e) {
      // A stored value that is not a Boolean makes the cast fail, and the exception's message is
      // written in place of the setting, with no line break after it.
      ctx.write(e.getLocalizedMessage());
    }
    // True is returned whether or not the setting could be shown.
    return true;
  }
}
