/*
 * Reports the trimspool setting and produces its stored command, reading both from the Boolean
 * context property "script.runner.settrimspool". The two methods apply the same test, so what is
 * shown and what is stored agree.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Handle the show trimspool command.
 * 
 */
@Restricted(level = Restricted.Level.R4)
public class ShowTrimspool implements IShowCommand, IStoreCommand
{
  /**
   * Starts at "trims" because "trim" is already one of the trimout command's aliases.
   */
  private static final String[] SHOWTRIMSPOOL = { "trims", "trimsp", "trimspo", "trimspoo", "trimspool" };
  
  @Override
  public String[] getShowAliases()
  {
    return SHOWTRIMSPOOL;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand cmd)
  {
    return doShowTrimspool(conn, ctx, cmd);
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
   * 
   * @param conn
   *          connection
   * @param ctx
   *          SRContext
   * @param commandCheck
   *          IsqlCommand
   * @return boolean
   */
  private boolean doShowTrimspool(Connection conn, ScriptRunnerContext ctx, ISQLCommand commandCheck)
  {

    // A missing property leaves setting null, which the check below treats as OFF, the same as
    // FALSE.
    Boolean setting = (Boolean)ctx.getProperty("script.runner.settrimspool");
    if (setting != null && setting.equals(Boolean.TRUE)) {
      ctx.write("trimspool ON\n");
    } else {
      ctx.write("trimspool OFF\n");
    }
    
    return true;
  }
  
  /**
   * Returns ON only for Boolean.TRUE, and any other stored state, including none, yields OFF.
   */
  public String getStoreCommand(ScriptRunnerContext context) {
    Boolean setting = (Boolean)context.getProperty("script.runner.settrimspool");
    if (setting != null && setting.equals(Boolean.TRUE)) {
      return  StoreRegistry.getCommand("trimspool", "ON");
    } else {
      return  StoreRegistry.getCommand("trimspool", "OFF");
    }

  }
}
