/*
 * Opens an Oracle connection from a standard-form connect string. Candidates are tried in order:
 * an LDAP template, tnsnames entries, NET entries, then the raw string; with no string it tries a
 * thick-driver default and then a local ORACLE_SID connection. The inherited flow calls
 * createOracleStandardFormConnection and configureDataSource, while getConnection and
 * getConnectURL turn each candidate into a URL and record failures. Every failure except
 * ThreadDeath is absorbed so the next candidate can run.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.raptor.newscriptrunner.SqlnetInstance;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.net.NetEntries;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * OracleConnector represents oracle standard form connection
 * protocol agnostic.
 *
 * May have URL.
 * 
 */
public class OracleConnector extends OracleStandardFormConnector
{

  /**
   * Placeholder in an LDAP connect template, replaced by the connect identifier
   */
  private static final String ENTRY = "#ENTRY#";

  /**
   * Environment variable holding the LDAP connect template
   */
  private static final String LDAPCON = "LDAPCON";


  /**
   * When no URL property was given, the constructor copies the one from the current
   * ConnectionContext property values, which may itself be null.
   */
  public OracleConnector(ConnectorArgs args)
  {
    super(args);

    // for now gather URL here
    String url = properties.getValueOf(URLProperty.URL);
    if( url == null){
        properties.setValueOf(URLProperty.URL, ctx.getService(ConnectionContext.class).getCurrentPropertyValues().getValueOf(URLProperty.URL));
    }
    	
  }

  @Override
  protected ConnectionRec createOracleStandardFormConnection( List<String> urlMessage, String connectDB, Properties props)
  {
      String connectName = props.getProperty("user");
      Connection myconn = null;
      String successfulAttempt = null;
      // With an empty connect string under the jline runner, TWO_TASK (LOCAL when os.name contains
      // "win") supplies the target; an unset or empty variable leaves connectDB empty, which leads
      // to the ORACLE_SID path below.
      if ((connectDB == null || connectDB.isEmpty()) && ctx.getProperty("script.runner.jline") != null)
      {
        String envToCheck = "TWO_TASK";

        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)
        {
          envToCheck = "LOCAL";
        }

        String envValue = System.getenv(envToCheck);
        if (envValue != null && !envValue.isEmpty())
        {
          connectDB = envValue;
        }
      }
      if (connectDB != null && !connectDB.isEmpty())
      {
        int match = -1;

        ArrayList<TCPTNSEntry> myTCPEntry = null;
        String preExpand = null;
        String tryLDAP = null;
        // An LDAP template must contain #ENTRY#, which is replaced by the connect string; for
        // example "x#ENTRY#y" with connectDB "orcl" gives "xorcly". The script.runner.ldapcon
        // context property is preferred, and the LDAPCON environment variable is used only when
        // that yields nothing.
        if (ctx.getProperty("script.runner.ldapcon") != null && ((String) ctx.getProperty("script.runner.ldapcon")).contains(ENTRY))
        {
          tryLDAP = ((String) ctx.getProperty("script.runner.ldapcon")).replace(ENTRY, connectDB);
        }
        if (tryLDAP == null && System.getenv(LDAPCON) != null && System.getenv(LDAPCON).contains(ENTRY))
        {
          tryLDAP = System.getenv(LDAPCON).replace(ENTRY, connectDB);
        }
        // The LDAP attempt is probing only: any failure is dropped and the tnsnames path runs
        // next.
        if (tryLDAP != null)
        {
          try
          {
            myconn = logConnectionURL(urlMessage, connectName, tryLDAP, props, true);
          }
          catch (ThreadDeath t)
          {
            throw t;
          }
          catch (Throwable e) // just test for ldap
          {
          }
        }
        if (myconn == null)
        {
          // The first tnsnames entry whose name equals connectDB ignoring case wins, and preExpand
          // records that it was an exact match.
          myTCPEntry = TNSHelper.getTNSEntries();
          if (myTCPEntry != null)
          {
            for (int i = 0; i < myTCPEntry.size(); i++)
            {
              if (myTCPEntry.get(i).getName().equalsIgnoreCase(connectDB))
              {
                preExpand = connectDB;
                match = i;
                break;
              }
            }
          }
          // Prefix matching only applies to plain aliases without "/", "\" or ":". Both sides are
          // cut at the first dot before comparing, so "orcl.a" matches an entry "ORCL.b". Such a
          // match leaves preExpand null, so the entry's spec URL will be expanded.
          if (match == -1 && !connectDB.contains("/") && !connectDB.contains("\\") && !connectDB.contains(":"))
          {
            String connectDBnoDot = connectDB;
            int indexdot = connectDBnoDot.indexOf(".");
            if (indexdot != -1)
            {
              connectDBnoDot = connectDBnoDot.substring(0, indexdot);
            }

            if (myTCPEntry != null)
            {
              for (int i = 0; i < myTCPEntry.size(); i++)
              {
                String theEntry = myTCPEntry.get(i).getName();
                int indexdot2 = theEntry.indexOf(".");
                if (indexdot2 != -1)
                {
                  theEntry = theEntry.substring(0, indexdot2);
                }
                if (theEntry.equalsIgnoreCase(connectDBnoDot))
                {
                  match = i;
                  break;
                }
              }
            }

          }
          // if we have not matched from the tnsnames check the NET entries +jline
          if (match == -1 && ctx.isCommandLine() && // jline
              (ctx.getProperty("script.runner.setnet") == null || (ctx.getProperty("script.runner.setnet") != null && !ctx
                                                                                                                                .getProperty("script.runner.setnet").equals("OFF"))))
          { // skip the NET entries when SET NET is OFF
            // This step is reached only without a tnsnames match and only on the command line with
            // SET NET not OFF. A NET entry value is always expanded; if it fails, the raw connect
            // string is still tried below.
            String netVal = NetEntries.getInstance().get(connectDB);
            if (netVal != null)
            {
              myconn = getConnection(urlMessage, props, netVal, connectName, true);
            }
          }
        }
        if (myconn == null)
        {
          // Without a match the raw string is used and expanded. With a match the entry's spec URL
          // is used, expanded only for prefix matches, because an exact match keeps preExpand set.
          if (match == -1)
          {
            myconn = getConnection(urlMessage, props, connectDB, connectName, true);
          }
          else
          {

            String specUrl = myTCPEntry.get(match).getSpecUrl();
            myconn = getConnection(urlMessage, props, specUrl, connectName, ((preExpand == null || preExpand.isEmpty()) ? true : false));

          }
        }
      }
      else
      {
        // Try to get oci conn
        try
        {
          try
          {
            // Try the oci driver if the thick driver is configured
            if (Boolean.TRUE.equals(ctx.getProperty("DBConfig.USE_THICK_DRIVER")))
            {
              // Used only when the thick driver is configured; an empty oci8 URL passes no connect
              // descriptor, and any failure falls through to the ORACLE_SID attempt.
              String url = "jdbc:oracle:oci8:@";
              myconn = logConnectionURL(urlMessage, connectName, url, props, true, true);
            }
          }
          catch (ThreadDeath t)
          {
            throw t;
          }
          catch (Throwable e)
          {
            // swallow.. so goto next step
          }
          if (myconn == null)
          {
            // Come in here under seperate try catch .. since the jdbc:oracle:thin is under a different exception.
            try
            {
              // try to get via using the environment variables
              String oracle_sid = System.getProperty("ORACLE_SID");
              {
                // A system property ORACLE_SID takes precedence; the environment value is copied
                // into the system property, so later calls see it even if the environment changes.
                if (oracle_sid == null)
                {
                  oracle_sid = System.getenv("ORACLE_SID");
                  if (oracle_sid != null)
                  { // if we have an env use it!
                    System.setProperty("ORACLE_SID", oracle_sid);
                  }
                }

                if (oracle_sid != null && !oracle_sid.isEmpty())
                {

                  String url = "jdbc:oracle:thin:@127.0.0.1:1521:" + oracle_sid;
                  myconn = logConnectionURL(urlMessage, connectName, url, props, true);
                }

              }
            }
            catch (ThreadDeath t)
            {
              throw t;
            }
            catch (Throwable e)
            {
              // dont trap
            }
          }

        }
        catch (ThreadDeath t)
        {
          throw t;
        }
        catch (Throwable e)
        {
          myconn = null;
        }
      }
      return new ConnectionRec(myconn, successfulAttempt);
  }

    /**
     * Returns null on failure instead of throwing, and stores the error text under
     * sqldev.last.err.message.forsqlcode so a later step can report it.
     */
    private Connection getConnection(List<String> urlMessage, Properties props, String spec, String connectName, boolean expand)
    {
        Connection myconn;
        // When hasUrlStub accepts spec, spec is passed to logConnectionURL as the URL unchanged
        // and expand is ignored.
        if (SQLPLUSUtil.hasUrlStub(spec))
        {
          try
          {
            myconn = logConnectionURL(urlMessage, connectName, spec, props, true);
          }
          catch (ThreadDeath t)
          {
            throw t;
          }
          catch (Throwable ee)
          {
            myconn = null;
            ctx.putProperty("sqldev.last.err.message.forsqlcode", ee.getMessage());
          }
        }
        else
        {
          try
          {
            // Otherwise a driver prefix is added; expand controls whether SqlnetInstance rewrites
            // the spec first.
            String url = getConnectURL(spec, expand);
            myconn = logConnectionURL(urlMessage, connectName, url, props, true);
          }
          catch (ThreadDeath t)
          {
            throw t;
          }
          catch (Throwable e)
          {
            myconn = null;
            ctx.putProperty("sqldev.last.err.message.forsqlcode", e.getMessage());
          }
        }
        return myconn;
    }

    private String getConnectURL(String spec, boolean expand)
    {
        StringBuilder sb = new StringBuilder();
        boolean useOci = Boolean.TRUE.equals(ctx.getProperty("DBConfig.USE_THICK_DRIVER"));
        sb.append(useOci ? "jdbc:oracle:oci8:@" : "jdbc:oracle:thin:@");
        sb.append(expand ? SqlnetInstance.expandForInstance(spec) : spec);
        return sb.toString();
    }

    @Override
    protected void configureDataSource(OracleDataSource datasource, String url, Properties filteredProps) throws SQLException {
        datasource.setURL(url);
        datasource.setConnectionProperties(filteredProps);
    }
}
