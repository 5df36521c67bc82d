/*
 * Static helpers for a SQL*Plus-style script runner. They find the directory of a script given as
 * a local path or an http/ftp URL, reopen a preliminary-auth connection, and disconnect a session.
 * Disconnecting prints a message, commits, closes and clears the connection-related substitution
 * variables. Connection checks and commits touch the connection only when LockManager.lock
 * succeeds. Text helpers split the first word off a command, classify connection URLs by prefix,
 * and join lines broken by a trailing continuation dash. Two mutable static fields, the product
 * name and the SQLPATH provider, are shared by every caller in the process.
 */
package oracle.dbtools.raptor.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ProviderForSQLPATH;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;

public class SQLPLUSUtil {



        /**
         * Shared process-wide: it starts as "SQL Developer", and setProductName replaces it for
         * all later getProductName callers.
         */
        private static String productName ="SQL Developer";
        
        public static String getProductName(){
            return productName;
        }
        public static void setProductName(String newName){
            productName=newName;
        }
	    /**
	     * Returns true only when the URL opens and its stream yields at least one byte; a null
	     * URL, an empty resource or any exception all give false. Only the first byte is read, and
	     * an opened stream is closed in finally whatever the outcome.
	     */
	    public static boolean haveIBytes(URL tryNextURL){
	            if (tryNextURL != null) {
	                InputStream is = null;
	                URLConnection c = null;
	                try {
	                    c = tryNextURL.openConnection();
	                    is = c.getInputStream();
	                    if (is.read() == -1) {
	                        return false;
	                    }

	                    return true;

	                }
	                catch (MalformedURLException e1) {
	                    return false;
	                }
	                catch (IOException e1) {
	                    return false;
	                }
	                catch (Exception e2) {
	                    return false;
	                }
	                finally {

	                    if (is != null) {
	                        try {
	                            is.close();
	                        }
	                        catch (Exception e) {}
	                    }
	                }
	            }
	            return false;
	    }
    /**
     * Sets the runner context's source reference and the runner's directory, which is the part
     * before the last separator. It tries a local file first, then an http/ftp URL checked with
     * the context, then the same URL checked raw; if none applies, both become empty strings.
     */
    public static void setExecutorPath(final ScriptExecutor runner,String inputFileOrUrl,ScriptRunnerContext ctx) throws IOException{
        String inputFile = inputFileOrUrl;
        if (new File(inputFile).exists()) {
            // The canonical path makes the directory absolute, and the later of the last '/' and
            // last '\' wins, so C:\scripts\a.sql gives directory C:\scripts with the separator
            // dropped.
            String pathval = new File(inputFile).getCanonicalPath();
            int ii = pathval.lastIndexOf("/");
            int iislash = pathval.lastIndexOf("\\");
            if (iislash > ii) {
                ii = iislash;
            }
            runner.getScriptRunnerContext().setSourceRef(pathval);
            pathval = pathval.substring(0, ii);
            runner.setDirectory(pathval);
        }
        else if (FileUtils.startsWithHttpOrFtp(inputFile) && FileUtils.haveIBytes(inputFile,ctx)) {
            String localInputFile = inputFile.replace("\\", "/");
            runner.getScriptRunnerContext().setSourceRef(localInputFile);
            int ii = localInputFile.lastIndexOf("/");
            int iib = localInputFile.lastIndexOf("\\");
            if (iib > ii) {
                ii = iib;
            }
            localInputFile = localInputFile.substring(0, ii);
            runner.setDirectory(localInputFile);
        }
        else if (FileUtils.startsWithHttpOrFtp(inputFile) && FileUtils.haveIBytesRaw(inputFile)) {
            // URLs reachable only through the raw check are normalised to forward slashes too, so the
            // directory ends at the last slash.
            String localInputFile = inputFile.replace("\\", "/");
            runner.getScriptRunnerContext().setSourceRef(localInputFile);
            int ii = localInputFile.lastIndexOf("/");
            int iib = localInputFile.lastIndexOf("\\");
            if (iib > ii) {
                ii = iib;
            }
            localInputFile = localInputFile.substring(0, ii);
            runner.setDirectory(localInputFile);
        }
        else {

            // Clearing both values means no directory from an earlier script remains on the
            // runner.
            runner.getScriptRunnerContext().setSourceRef("");
            runner.setDirectory("");
        }
    

    }
    /**
     * Opens a new connection only when the given one is non-null and already closed, PRELIM_AUTH
     * is TRUE and a prelim-auth error code is recorded; otherwise it returns null. It reuses the
     * stored CLI URL and adds prelim_auth=true, and any failure is written to the context as its
     * localized message with null returned.
     */
    public static Connection prelimAuthTryReopen(Connection preconn,ScriptRunnerContext ctx){
        try {
         
        
        Boolean prelim = (Boolean)ctx.getProperty("script.runner.PRELIM_AUTH");
        Integer prelimError = (Integer)ctx.getProperty("script.runner.PRELIM_AUTHPREERROR");
        if (preconn!=null && preconn.isClosed() && prelim!=null && prelim.equals(Boolean.TRUE) && prelimError!=null) {
            Properties duplicateProperties = new Properties();
            Properties props = (Properties)ctx.getProperty("cli.conn.props");
            String internalLogin = props.getProperty("internal_logon");
            String userName = props.getProperty("user"); 
            if (userName!=null) {
                duplicateProperties.setProperty("user", userName);
            }
            String password = props.getProperty("password");
            if (password!=null) {
                duplicateProperties.setProperty("password", password);
            }
            duplicateProperties.setProperty("prelim_auth", "true");
            duplicateProperties.setProperty("internal_logon", internalLogin);
            try {
                // The driver gets only user, password, internal_logon and prelim_auth, not the
                // whole stored property set.
                Connection conn = DriverManager.getConnection((String)ctx.getProperty("cli.conn.url"), duplicateProperties);
                try {
                    // The closed-state check is only logged; if it throws, that is logged too and
                    // the connection is still returned.
                    Logger.getLogger("SQLPLUS").log(Level.INFO, "(prelim auth) conn.isClosed()=" + conn.isClosed());
                } catch (SQLException ee) {
                    Logger.getLogger("SQLPLUS").log(Level.INFO, "(prelim auth) conn.isClosed()_exception", ee);
                }
                return conn;
            } catch (Throwable t2) {
                ctx.write(t2.getLocalizedMessage()+"\n");
                return null;
            }
        }
        } catch (Exception e) {
            ctx.write(e.getLocalizedMessage()+"\n");
            return null;
        }
        return null;
    }
    public static void disconnectMessage(Connection conn, ScriptRunnerContext ctx, BufferedOutputStream out) {
        if (conn == null || isConnectionClosed(conn)) {
            return;
        }

		// The message embeds the current _O_VERSION substitution value.
		String localOVersion = ctx.doPromptReplaceSqlplusVar(ScriptRunnerContext.SqlplusVariable._O_VERSION.toString(), ScriptRunnerContext.SqlplusVariable._O_VERSION);


        // The XOR prints when the silent and optionx properties are both unset or both set; silent
        // set without optionx prints nothing.
        if (ctx.getProperty("script.runner.sqlplus.silent") == null
                ^ (ctx.getProperty("script.runner.sqlcl.optionx") != null)) {
            ctx.write(ScriptRunnerDbArb.format("DISCONNECTED_FROM", localOVersion)+"\n");

            // Flush failures are swallowed, so disconnect still goes on to commit and close.
            try {
                ctx.getOutputStream().flush();
            }
            catch (Exception e) {}
        }
    }

    /**
     * The message and commit run while the connection is still open, and only then is it passed to
     * configureOldConnections. Under prelim auth the message and commit are skipped. In every case
     * the connect identifier, user and SQL id variables are then emptied, the current connection
     * becomes null and nolog is set.
     */
    public static void disconnect(Connection conn, ScriptRunnerContext ctx, BufferedOutputStream out) {
 
        if (conn != null && !isConnectionClosed(conn)) {
            if (ctx.getProperty("script.runner.PRELIM_AUTH")==null || ((Boolean)ctx.getProperty("script.runner.PRELIM_AUTH")).equals(Boolean.FALSE)) {
                disconnectMessage(conn, ctx, ctx.getOutputStream());
                commitConnection(conn);
            }
            configureOldConnections(conn, ctx);
        }
        conn = null;

        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString(), "");
        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._USER.toString(), "");
        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._SQL_ID.toString(), "");
        ctx.setCurrentConnection(conn);
        ctx.putProperty("script.runner.sqlplus.nolog", true);
    }

    /**
     * Without the jline property, the connection is closed only if the context's close flag is
     * already true, and the flag is then set true. With jline, the flag is forced true for the
     * close and reset to false afterwards. The base connection is cleared when it equals the
     * connection being closed, a test made before closing.
     */
    public static void configureOldConnections(Connection conn, ScriptRunnerContext ctx) {
        Object jline = ctx.getProperty("script.runner.jline");

        if (jline == null) {

            if (!isConnectionClosed(conn)) {
                closeOldConnection(conn, ctx);
            }
            ctx.setCloseConnection(true);
        } else {
            Boolean doNullBase = ctx.getBaseConnection() != null && conn != null && ctx.getBaseConnection().equals(conn);
            ctx.setCloseConnection(true);
            if (!isConnectionClosed(conn)) {
                closeOldConnection(conn, ctx);
            }
            if (doNullBase) {
                ctx.setBaseConnection(null);
            }
            ctx.setCloseConnection(false);
        }
    }

    /**
     * Closes only while the context's close flag is true; a failure is logged with its top stack
     * frame as the message rather than thrown.
     */
    public static void closeOldConnection(Connection conn, ScriptRunnerContext ctx) {

        if (ctx.getCloseConnection()) {
            try {
                conn.close();
            }
            catch (Exception e) {
                Logger.getLogger(SQLPLUSUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
    }

    /**
     * Commits only when the connection is open and the lock is taken. The lock is released in
     * finally even if commit throws, and a SQLException is logged, not propagated.
     */
    public static void commitConnection(Connection conn) {
        try {
            if (conn != null && !isConnectionClosed(conn)) {
                if (LockManager.lock(conn)) {
                    try {
                        conn.commit();
                    }
                    finally {
                        LockManager.unlock(conn);
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.getLogger(SQLPLUSUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Returns false for a null connection, when the lock cannot be taken, or when isClosed throws,
     * so callers go on as if the connection were open.
     */
    public static boolean isConnectionClosed(Connection conn) {
        boolean closed = false;
        try {
            if (conn != null && LockManager.lock(conn)) {
                try {
                    closed = conn.isClosed();
                }
                finally {
                    LockManager.unlock(conn);
                }
            }
        }
        catch (SQLException e) {
            Logger.getLogger(SQLPLUSUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return closed;
    }

    public static String resolveConnectionName(ScriptRunnerContext ctx) {
        return ConnectionResolver.getConnectionName(ctx.getBaseConnection());
    }

    public static boolean hasUrlStub(String url) {
        return hasOracleDBStub(url) || hasOracleRestStub(url);
    }

    public static boolean hasAnyStub(String url) {
        return url.startsWith("jdbc:") || url.startsWith("http:") || url.startsWith("https:");
    }

    public static boolean hasOracleDBStub(String url) {
        if (url != null) {
            for (String prefix : new String[] { "jdbc:oracle:thin", "jdbc:oracle:oci", "jdbc:oracle:nucleo",
                    "jdbc:oracle:kprb", "jdbc:default:connection", "jdbc:timesten:direct", "jdbc:timesten:client" }) {
                if (url.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasOracleRestStub(String url) {
        if (url != null) {
            for (String prefix : new String[] { "jdbc:oracle:orest", "http:", "https:" }) {
                if (url.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasNonOracleStub(String url) {
        return url != null && url.startsWith("jdbc:") && !hasOracleDBStub(url) && !hasOracleRestStub(url);
    }

    /**
     * A non-reset call sets script.setecho to FALSE and always applies newValue. A reset call
     * applies newValue only when that property is absent or FALSE.
     */
    public static void forceEcho(ScriptRunnerContext ctx, boolean newValue, boolean isReset) {
        if (!isReset) {
            ctx.putProperty("script.setecho", Boolean.FALSE);
        } else {
            Boolean prop = (Boolean) ctx.getProperty("script.setecho");
            if (prop != null && prop.equals(Boolean.TRUE)) {
                return;
            }
        }
        ctx.setEcho(newValue);
    }


    public static String[] nextWordAndRest(String in) {
        return nextWordAndRestOrString(in, null);
    }

    /**
     * Returns null for blank input, otherwise {firstWord, rest}. The word ends at the first
     * whitespace or extraOne character outside double quotes; a quote toggles that state and stays
     * in the word. "\"a b\" c" gives ["\"a b\"", "c"]. With extraOne "=", x=1 gives ["x", "=1"],
     * since rest starts at the delimiter, and with no delimiter rest is "".
     */
    public static String[] nextWordAndRestOrString(String in, String extraOne) {

        in = in.trim();
        if (in.length() == 0) {
            return null;
        }
        boolean inQuote = false;
        boolean found = false;
        String rest = "";
        int i;
        for (i = 0; i < in.length(); i++) {
            if (in.charAt(i) == '"') {
                if (inQuote) {
                    inQuote = false;
                } else {
                    inQuote = true;
                }
            }
            if ((Character.isWhitespace(in.charAt(i))
                    || (extraOne != null && extraOne.indexOf(in.charAt(i)) != -1))  && !inQuote) {
                found = true;
                break;
            }
        }
        String firstWord = "";
        if (found) {
            rest = in.substring(i).trim();
            firstWord = in.substring(0, i);
        } else {
            firstWord = in;
        }
        String stringArray[] = { firstWord, rest };
        return stringArray;
    }

    public static void report(ScriptRunnerContext ctx, String s)
    {
    	ScriptUtils.report(ctx, s);
    }

    public static void doWhenever(ScriptRunnerContext ctx, ISQLCommand cmd, Connection conn, boolean SqlError) {
    	ScriptUtils.doWhenever(ctx, cmd, conn, SqlError);
    }

    public static void classicUrlMessageAdd(List<String> urlMessage, String user, String URLString, String feedback) {
        if (urlMessage.isEmpty()) {
            urlMessage.add("");
            urlMessage.add("");
            urlMessage.add("");
            urlMessage.set(2, ScriptRunnerDbArb.format("URL_MESSAGE_CLASSIC", feedback));
        }
        if (urlMessage.get(1).equals("") && URLString.startsWith("jdbc:oracle:thin")) {
            urlMessage.set(1, ScriptRunnerDbArb.format("URL_MESSAGE_CLASSIC", feedback));
        }
        // Lower-casing and removing whitespace lets "(PROTOCOL = IPC)" match protocol=ipc.
        String urlLower = URLString.toLowerCase(Locale.US).replaceAll("\\s+", "");
        if ((urlLower.startsWith("jdbc:oracle:oci") && urlLower.endsWith("@")) || urlLower.contains("protocol=ipc")) {
            urlMessage.set(0, ScriptRunnerDbArb.format("URL_MESSAGE_CLASSIC", feedback));
        }
        urlMessage.add(ScriptRunnerDbArb.format("URL_MESSAGE_CLASSIC", feedback));

    }

    /**
     * With a non-empty NLS map, an OracleNLSProvider is initialised on the connection and then
     * given the map as new defaults. With an empty or missing map, the provider from
     * NLSProvider.getProvider is only initialised, and a null connection does nothing.
     */
    public static void setupNLS(Connection myconn, ScriptRunnerContext src) {

        Map<String,String> nlsMap = src.getNLSMap();
        if (myconn != null && nlsMap != null && !nlsMap.isEmpty()) {
            DefaultNLSProvider provider = null;
            
            provider = new OracleNLSProvider(myconn);
            provider.initConnection();
            provider.updateDefaults(nlsMap);

        }
        else if (myconn != null) {
            DefaultNLSProvider provider = NLSProvider.getProvider(myconn);
            provider.initConnection();            
        }
    }

    public static ISQLCommand cleanCommand(ISQLCommand cmd) {
        // One trailing semicolon is removed unless the whole statement is ";", e.g. "select 1;;"
        // becomes "select 1;" before continuation handling. The same command object is modified
        // and returned.
        String sql = cmd.getSql().trim();
        if (sql.endsWith(";") && sql.length() > 1)
            sql = sql.substring(0, sql.length() - 1);
        cmd.setSql(ScriptUtils.checkforContinuationChars(sql));
        return cmd;
    }

    public static String removeDashNewline(ISQLCommand cmd,String in) {
        // A command carrying STRIPPED_CONTINUATION gets its input back unchanged; otherwise the
        // string form does the joining.
        if (cmd.getProperty("STRIPPED_CONTINUATION")!=null) {
        return in;
        }
        return removeDashNewline(in);    
        
    }
    // Joins lines ending in a SQL*Plus continuation dash (optionally followed by blanks)
    public static String removeDashNewline(String in) {
        StringBuffer op = new StringBuffer();
        int match = -1;
        int currentlyAt = 0;
        int eatWhite = -1;
        int lastnewlineMatch = -1;
        int newlineMatch = -1;
        // Each pass finds the next dash from currentlyAt and skips the blanks and tabs after it. A
        // dash followed by a line end or the end of text is dropped with those blanks, while any
        // other dash is copied with them. E.g. "select 1 -\r\nfrom dual" gives "select 1 from
        // dual".
        while (true) {
            match = in.indexOf("-", currentlyAt);
            
            if (match == -1) {
                if (currentlyAt == 0) {
                    // With no dash at all, the very same string is returned.
                    return in;
                }
                op.append(in.substring(currentlyAt));
                break;
            }
           
            eatWhite = match + 1;

            while (eatWhite < in.length() && (in.substring(eatWhite, eatWhite + 1).equals(" ") || in.substring(
                    eatWhite, eatWhite + 1).equals("\t"))) {
                eatWhite = eatWhite + 1;
            }
            // A final dash, even with blanks after it, ends the scan and is dropped: "a -  " gives
            // "a ".
            if (eatWhite == in.length() && !specialNoContinuation(in,match)) {
                op.append(in.substring(currentlyAt, match));
                break;
            }

            else if (eatWhite < in.length()
                    && (in.substring(eatWhite, eatWhite + 1).equals("\r") || in.substring(eatWhite, eatWhite + 1)
                            .equals("\n")) && !specialNoContinuation(in,match)) {
                op.append(in.substring(currentlyAt, match));
                eatWhite++;
                // A second CR or LF is also consumed so that CRLF counts as one line end; "-\n\n"
                // therefore loses both newlines.
                if (eatWhite < in.length()
                        && (in.substring(eatWhite, eatWhite + 1).equals("\r") || in.substring(eatWhite, eatWhite + 1)
                                .equals("\n"))) {
                    eatWhite++;
                }
                currentlyAt = eatWhite;
            } else {
                // A dash inside text, as in "5 - 3", is kept with its trailing blanks, and
                // scanning resumes after them.
                op.append(in.substring(currentlyAt, eatWhite));
                currentlyAt = eatWhite;
            }

            if (eatWhite == in.length()) {
                break;
            }
        }
        return op.toString();
    }
     // True when the dash at match is part of a line that starts with a "--" comment
     public static boolean specialNoContinuation(String s, int match) {
         // Only the text from the last newline before the dash up to and including the dash is
         // tested; on the first line there is no newline, so the text from the start is tested.
         int index = s.lastIndexOf('\n', match);
         if (index != -1) {
           // Since matches() must cover the whole substring, only the second dash of a line's
           // leading "--" qualifies: for "  --" the result is true, while the last dash of "--
           // note -" gives false.
           return s.substring(index + 1, match + 1).matches("^\\s*--");
         }
         return s.substring(0, match + 1).matches("^\\s*--");
     }


    /**
     * Process-wide SQLPATH provider: it is null until setSqlpathProvider runs, and every getter
     * sees the last value set.
     */
    private static ProviderForSQLPATH sqlpathProvider = null;
    public static ProviderForSQLPATH getSqlpathProvider() {
        return sqlpathProvider;
    }
    public static void setSqlpathProvider(ProviderForSQLPATH sqlpathProvder) {
        SQLPLUSUtil.sqlpathProvider = sqlpathProvder;
    }


    /**
     * The class holds only static members and cannot be instantiated.
     */
    private SQLPLUSUtil() {
    }
}
