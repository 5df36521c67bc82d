/*
 * Prints whether terminal output is on and builds the matching termout command for StoreRegistry.
 * Both answers come from the context's output-suppression flag, so they agree.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Handle the show termout command.
 * 
 */
@Restricted(level = Restricted.Level.R4)
public class ShowTermout implements IShowCommand, IStoreCommand
{
  /**
   * Prefixes from "term" up to "termout" are accepted.
   */
  private static final String[] SHOWTERMOUT = { "term", "termo", "termou", "termout" };
  
  @Override
  public String[] getShowAliases()
  {
    return SHOWTERMOUT;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand cmd)
  {
    return doShowTermout(conn, ctx, cmd);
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
  private boolean doShowTermout(Connection conn, ScriptRunnerContext ctx, ISQLCommand commandCheck)
  {
    // The flag is the inverse of termout: suppressed output means termout OFF, otherwise ON.
    boolean ctxSetting = ctx.isOutputSupressed();
    if (ctxSetting) {
      ctx.write("termout OFF"+"\n");
    } else {
      ctx.write("termout ON"+"\n");
    }
    return true;
  }
  
  /**
   * Uses the same inversion as doShowTermout, so the stored value matches what show prints.
   */
  public String getStoreCommand(ScriptRunnerContext context) {
    if (context.isOutputSupressed())
      return  StoreRegistry.getCommand("termout", "OFF");
    
    return StoreRegistry.getCommand("termout", "ON");
  }
}
