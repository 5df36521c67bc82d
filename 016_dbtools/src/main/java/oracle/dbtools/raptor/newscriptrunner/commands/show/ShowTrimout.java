/*
 * Shows the trimout setting and supplies its stored command, both read from the Boolean context
 * property "script.runner.settrimout". Only a value equal to Boolean.TRUE counts as ON, while a
 * missing property or FALSE reads as OFF.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Handle the show trimout command.
 * 
 */
@Restricted(level = Restricted.Level.R4)
public class ShowTrimout implements IShowCommand, IStoreCommand
{
  /**
   * Abbreviations run from "trim" to "trimout", and "trims" is not among them because it appears
   * in ShowTrimspool's aliases instead.
   */
  private static final String[] SHOWTRIMOUT = { "trim", "trimo", "trimou", "trimout" };
  
  @Override
  public String[] getShowAliases()
  {
    return SHOWTRIMOUT;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand cmd)
  {
    return doShowTrimout(conn, ctx, cmd);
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
  private boolean doShowTrimout(Connection conn, ScriptRunnerContext ctx, ISQLCommand commandCheck)
  {
    // The cast assumes a Boolean is stored, and a null value is handled by the check below.
    Boolean setting = (Boolean)ctx.getProperty("script.runner.settrimout");
    if (setting != null && setting.equals(Boolean.TRUE)) {
      ctx.write("trimout ON\n");
    } else {
      ctx.write("trimout OFF\n");
    }
    
    return true;

  }
  
  /**
   * Must apply the same null and TRUE test as doShowTrimout so the stored value and the shown
   * value stay alike.
   */
  public String getStoreCommand(ScriptRunnerContext context) {
    Boolean setting = (Boolean)context.getProperty("script.runner.settrimout");
    if (setting != null && setting.equals(Boolean.TRUE)) {
      return  StoreRegistry.getCommand("trimout", "ON");
    } else {
      return  StoreRegistry.getCommand("trimout", "OFF");
    }
   
  }
}
