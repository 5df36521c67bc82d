/*
 * Shows the wrap setting and supplies its stored command, both read from the String context
 * property "script.runner.setwrap". Only on or off, in any letter case, produce show output. The
 * stored command is ON only for a value equal to ON ignoring case, and OFF otherwise, with no
 * database needed.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Handle the wrap command.
 * 
 */
@Restricted(level = Restricted.Level.R4)
public class ShowWrap implements IShowCommand, IStoreCommand
{
  private static final String[] SHOWWRAP = { "wra", "wrap" };

  @Override
  public String[] getShowAliases()
  {
    return SHOWWRAP;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
    ISQLCommand cmd)
  {
    return doShowWrap(conn, ctx, cmd);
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
   * Output the current wrap setting
   * @param conn
   * @param ctx
   * @param commandCheck
   * @return
   */
  public boolean doShowWrap(Connection conn, ScriptRunnerContext ctx, ISQLCommand commandCheck){
    // The property must be present, because matches is called on the value with no null check.
    String onoroff = (String)ctx.getProperty("script.runner.setwrap");
    // The pattern must match the whole value, ignoring case, so "On" and "OFF" qualify but "yes"
    // or " on" do not, and a value that fails writes nothing but still returns true.
    if(onoroff.matches("(?i:on|off)")){
      String str = "";
      if(onoroff.equalsIgnoreCase("ON")) {                          
        // Localized WRAP_ON text followed by the shared Show line separator.
        str = (oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("WRAP_ON")+Show.m_lineSeparator);
      }else{
        str = oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("WRAP_OFF")+Show.m_lineSeparator;
      }
      ctx.write(str);

    }
    return true;
  }
  
  public String getStoreCommand(ScriptRunnerContext context) {
    String onoroff = (String)context.getProperty("script.runner.setwrap");
    // Same case-insensitive test as doShowWrap, but a value that fails it also falls through to
    // OFF below.
    if(onoroff.matches("(?i:on|off)")){
      String str = "";
      if(onoroff.equalsIgnoreCase("ON")) {                          
        return StoreRegistry.getCommand("wrap", "ON");
      }
      
    }
    // Reached for off and for any unrecognized value.
    return StoreRegistry.getCommand("wrap", "OFF");
  }
}
