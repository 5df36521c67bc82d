/*
 * Handles a show command with the single alias "sqldev". It writes a fixed block of text art to
 * the script runner's output, pauses for one and a half seconds, then asks the console reader to
 * clear the screen if one is attached. It needs no database connection and stays out of the
 * show-all set. handleShow hands the work to a private worker that reports the command as handled
 * in every case.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.console.IConsoleClearScreen;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level = Restricted.Level.R4)
public class ShowSqldev implements IShowCommand
{
  /**
   * Only the full word is listed, so no abbreviation of "sqldev" is matched.
   */
  private static final String[] SHOWSQLDEV = { "sqldev" };
  
  @Override
  public String[] getShowAliases()
  {
    return SHOWSQLDEV;
  }

  @Override
  public boolean handleShow(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand cmd)
  {
    return doShowSqldev(conn, ctx, cmd);
  }
  
  /**
   * Returning false lets the command run without an open connection, and the worker never reads
   * conn.
   */
  @Override
  public boolean needsDatabase()
  {
    return false;
  }
  
  /**
   * False keeps this command out of the show-all listing.
   */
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
  private boolean doShowSqldev(Connection conn, ScriptRunnerContext ctx, 
    ISQLCommand commandCheck)
  {
    // Writes the whole block in one call, and every row ends in "\n", so it prints as a multi-line
    // picture whatever the platform line separator is.
    ctx.write(".  .............$$$+====+++++++++$$$........................\n.  .... .?Z===========+++++++++++++??????$?.  ..............\n.....,?~~===========++++++++++++++???????????7=.............\n...$~~~~===========+++++++++++++?????????????III$...........\n.=~~~~============+++++++++++++?????????????IIIIII$.........\n,~~~~===========+++++++++++++??????????????IIIIIIII+........\n$~~============++++++++++++??????????????IIIIIIIIII$, ......\n$============+++++++++++++??????????????IIIIIIIIIII$,.. ... \n$===========++++++++++++??????????????IIIIIIIIIIII$$,.......\n$~~$=====++++++++++++++??????????????IIIIIIIIIII$II$,.......\n$~:::,$+=++++++++++++??????????????IIIIIIIIII$IIIII$,.......\n$~:::,,,.,$++++++++??????????????IIIIIIII$IIIIIIIII$,.......\n$~:::,,,... ..,,=$$7+???????????7$$7??IIIIIIIIIIIII$,.......\n$~:::,,,... ..,,:::~~~~====+++++??????IIIIIIIIIIIII$,.. ....\n$~:::,,,... ..,,:::~~~~====+++++??????IIIIIIIIIIIII$,.......\n$~:::,,,... ..,,:::~~~~====+88?+??????IIIIIIIIIIIII$,.......\n$7:::,,,... ..,,:::~~~~====+OII8I?????IIIIIIIIIIIII$,.......\n$~Z::,,,... ..,,:::~~~~====+O?++?8Z???IIIIIIIIIII$I$,.......\n$~::?.,,... ..,,:::~~~~====+8+=~~=+78IIIIIIIIII$III$,.......\n$~:::,,.$.. ..,,:::~~~~===++8+~:,::~+I8$III$7IIIIII$,.......\n$~:::,,,... =Z=,:::~~~~====+8+=:,,,:~=+I8O7IIIIIIII$,.......\n$~:::,,,... ..,,:::~~~=~====8+=~::,::~=+?IO87IIIIII$,.......\n$~:::,,,... ..,,:::~~~~====+8?=~~:::::~~=+?I$8$IIII$,.......\n$~:::,,,... ..,,:::~~~~===++8?+=~:::~~~~==+?I7$8O7I$:.......\n$=:::,,,... ..,,:::~~~~===++8I+=~~~~~~~===++??I7$OO$:.......\n$~$::,,,... ..,,:::~~~~===++8I+==~~~=====++++??I77$Z8~......\n$~::$,,,... ..,,:::~~~~===++8I?+=======++++????II77$$Z8I....\n$~:::,,$I.....,,:::~~~~===++87?++===++++++???III777$$ZZOO8. \n$~:::,,,....$$:,:::~~~~====+87?++++++++?????II777$$$$ZZO8I,.\n$~:::,,,... ..,,::~~~~+I$$$$87??+++++????IIII777$$$ZZ8Z+. ..\n$~:::,,,......,,:::~~~~====+87I???????IIII777$$$ZZZ8Z~......\n$~:::,,,......,,:::~~~~====+87I?????IIII777$$$ZZO8O$: ......\n.~:::,,,... ..,,:::~~~~====+87IIIIIII7777$$$ZZ8OZ7I$, ......\n.::::,,,......,,:::~~~~====+8$7IIII777$$$ZZZ8O$III$:........\n..,$:,,,... ..,,:::~~~~====+8$77777$$$$ZZZ8O7III$?,.........\n....,=I.... ..,,:::~~~~====+8$77$$$$ZZZ88Z7III7=,...........\n........~IZ...,,:::~~~~====+8$$$$ZZZO88$7$7+~,. ............\n............,:~+$Z$~~~~===++8$ZZZOO8Z?=:,...................\n...............   ....,,,,,,8ZZO8O+,  ......................\n............................8O8$~...........................\n............................II,.............................\n................     .            . ..     .     . ..     . \n");
    try
    {
      // The returned thread is not used, and the static sleep below pauses whichever thread runs
      // this command.
      Thread.currentThread();
      // Pauses for 1500 milliseconds so the text stays visible before the screen is cleared.
      Thread.sleep(1500);
      // Clearing is tried only when a console reader is attached, and without one the text stays
      // on screen.
      if(ctx.getSQLPlusConsoleReader() !=null) {
        // The cast assumes the reader implements IConsoleClearScreen, and a ClassCastException if
        // it does not ends up in the catch below.
        IConsoleClearScreen runner = (IConsoleClearScreen)ctx.getSQLPlusConsoleReader();
        runner.doClearScreen("top");
      }
    } catch (Exception e) {}
    // Any exception from the sleep, the cast or the clear is dropped, and true is returned in
    // every case.
    return true;
  }


}
