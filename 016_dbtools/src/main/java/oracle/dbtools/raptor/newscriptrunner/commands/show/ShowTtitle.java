/*
 * Prints the current top title setting for "show ttitle" and its abbreviations, without a database
 * connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Handle the ttitle command.
 * 
 */
public class ShowTtitle implements IShowCommand
{
  private static final String[] SHOWTTITLE = { "tti", "ttit", "ttitl", "ttitle" };
  
  @Override
  public String[] getShowAliases()
  {
    return SHOWTTITLE;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
    ISQLCommand cmd)
  {
    return doShowTtitle(conn, ctx, cmd);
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
   * Output the current ttitle setting
   * @param conn
   * @param ctx
   * @param commandCheck
   * @return 
   */
  private boolean doShowTtitle(Connection conn, ScriptRunnerContext ctx, ISQLCommand commandCheck) {
    // With no title object set, a fixed OFF message is written.
    if( ctx.getTTitle()==null){
      ctx.write("ttitle OFF and is the first few characters of the next SELECT statement\n");
    } else {
      // Otherwise the title object rebuilds its own command text, which is printed on one line.
      ctx.write(ctx.getTTitle().getCommand()+"\n");
    }
    return true;
  }
}
