/*
 * Prints the top base, base and node URLs held in the context as one line of name and quoted value
 * pairs. An absent property prints as an empty quoted string, and the node URL is cut back to its
 * parent. Any failure, such as a property that is not a URL, writes the exception message instead.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.net.URL;
import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Show the various URLs the script runner is operating on
 * 
 */
@Restricted(level = Restricted.Level.R4)
public class ShowURLs implements IShowCommand
{
  private static final String[] SHOWURLS = { "url" };

  @Override
  public String[] getShowAliases()
  {
    return SHOWURLS;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
    ISQLCommand cmd)
  {
    return doShowURLs(conn, ctx, cmd);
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

  private boolean doShowURLs(Connection conn, ScriptRunnerContext ctx, ISQLCommand commandCheck) {
  
    try {
      // The first two writes end without a line break, so all three parts share one line, closed
      // by the newline after node_url.
      if (ctx.getProperty("script.runner.topbase.url") != null)
        ctx.write(SHOWURLS[0] + " top_base_url \"" +
                  ((URL)ctx.getProperty("script.runner.topbase.url")).toString() + "\"");
      else 
        ctx.write(SHOWURLS[0] + " top_base_url \"\"");
      
      if (ctx.getProperty("script.runner.base.url") != null) 
        ctx.write("    base_url \""+((URL)ctx.getProperty("script.runner.base.url")).toString()+"\"");
      else 
        ctx.write("    base_url \"\"");
        
      if (ctx.getProperty("script.runner.node.url") != null) {
        String s = ((URL)ctx.getProperty("script.runner.node.url")).toString();
        int bslash = s.lastIndexOf('\\');
        int fslash = s.lastIndexOf('/');
        if (fslash > bslash)
          bslash = fslash;
        if (bslash != -1) {
          // The localized PARENT label marks that only the directory part is shown, not the full
          // URL.
          ctx.write("    node_url " + oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("PARENT") + " \"" +
                          s.substring(0,bslash) + "\"\n");
        } else
          ctx.write("    node_url \""+s+"\"\n");
      } else 
          ctx.write("    node_url \"\" \n");
    } catch (Exception e) {
      // Text written before the failure stays, and the message follows it on the same line.
      ctx.write(e.getLocalizedMessage());
    }
    return true;
  }
}
