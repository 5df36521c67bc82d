/*
 * Implements show parameter and show parameters, listing database initialization parameters whose
 * names contain the word typed after the command. doShowParameter turns that word into a LIKE
 * pattern, locks the context's current connection, picks a V$PARAMETER query by database version
 * and binds the pattern. It passes the result set to ResultSetFormatter, which writes
 * SQL*Plus-style output to the context's stream. The fetch size comes from the arraysize setting
 * or from the connection's stored properties. The result set is closed and the lock released in
 * finally.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.R4)
public class ShowParameter implements IShowCommand, IEndOfShowCommand, IShowAllNeither {

	private static final String[] SHOWPARAMETER = { "parameter", "parameters" };
		
	@Override
	public String[] getShowAliases() {
		return SHOWPARAMETER;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowParameter(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return true;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}
	
	private boolean doShowParameter(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		
		String sqlCopy = ScriptUtils.eatOneWord(cmd.getSql()).toLowerCase();
		String userArgument = null;
		// The longer alias is tested first because parameter is a prefix of parameters; stripping
		// parameter from "parameters sga" would leave "s" as the argument.
		if(sqlCopy.startsWith(SHOWPARAMETER[1])) {
			// Only the first whitespace-separated word counts, so "parameters sga target" searches
			// for sga.
			userArgument = sqlCopy.replaceAll("^" + SHOWPARAMETER[1], "").trim().split("\\s+")[0];			
		} else {
			userArgument = sqlCopy.replaceAll("^" + SHOWPARAMETER[0], "").trim().split("\\s+")[0];			
		}
		// When ShowRegistry.get returns false for flagger, the command is reported as unsupported
		// and this handler returns false without querying.
		if ((userArgument.equalsIgnoreCase("flagger")) && (ShowRegistry.get(userArgument)==false)) {
			ctx.write(ScriptUtils.eatOneWord(cmd.getSql())+" unsupported\n");
			return false;		
		}
		// With no word the pattern stays % and every parameter matches; sga becomes %sga%,
		// compared upper-cased on both sides in the query.
		String argument = "%";
		if(userArgument.equals("") == false){
			argument = "%" + userArgument + "%";
		}
        boolean amiLocked=false;
        Connection currConn = ctx.getCurrentConnection();

		ResultSet rset = null;
		
		try {
			amiLocked=LockManager.lock(currConn);
            // When the lock is not obtained, nothing is queried or written and the method still
            // returns true.
            if(amiLocked){
				String querySql = null;

				// Re-initialize this property because we got a connection
				ctx.putProperty("sqldev.last.err.message.forsqlcode", null);
	
				// From version 10.0 on, the query reads DISPLAY_VALUE and maps type 5 to number.
				// Older versions read VALUE and show type 5 as unknown. Both queries cut names to
				// 50 characters and values to 100.
				if (VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(currConn)).compareTo(new Version("10.0")) >= 0) { 
					querySql =  "SELECT   substr(NAME,0,50) NAME, DECODE(TYPE,1,'boolean',2,'string',3,'integer',4,'file',5,'number',  6,'big integer', 'unknown') TYPE, substr(DISPLAY_VALUE,0,100) VALUE FROM V$PARAMETER  WHERE UPPER(NAME) LIKE UPPER(:NMBIND_SHOW_OBJ) ORDER BY NAME,ROWNUM";
				} else {
					querySql = "SELECT substr(NAME,0,50) NAME, DECODE(TYPE,1,'boolean',2,'string',3,'integer',4,'file',6,'big integer',  'unknown') TYPE, substr(VALUE,0,100) VALUE FROM V$PARAMETER WHERE UPPER(NAME) LIKE UPPER(:NMBIND_SHOW_OBJ)  ORDER BY NAME,ROWNUM ";
				}

				//bind the command argument into the sql as :NMBIND_SHOW_OBJ
				ArrayList<String> localBind = new ArrayList<String>();
				// The single list entry fills the one bind variable :NMBIND_SHOW_OBJ.
				localBind.add(argument);
				
				//execute the query
				rset = DBUtil.getInstance(currConn).executeQuery(querySql, localBind);
				
				if(rset != null){
					
					// Now use ResultSetFormatter to format the output
					//
					ResultSetFormatter rFormat = new ResultSetFormatter(ctx);
					rFormat.setProgressUpdater(ctx.getTaskProgressUpdater());

					// check if the user wants to override the default fetch size
					Integer fs = null;
					try {
						// The arraysize setting takes priority over the connection's stored fetch
						// size.
						if(ctx.getProperty("script.runner.arraysize") != null) {
							//fetchSize has been set, so use it
							fs = Integer.valueOf((String)ctx.getProperty("script.runner.arraysize"));
						} else {
							// check if fetch size is set in connection
	                        boolean doubleLocked = false;
							Connection baseConn = ctx.getBaseConnection();
	                        if(baseConn!=null){
	                            // The base connection is locked separately and unlocked in its own
	                            // finally, so its info is read only while the lock is held.
	                            doubleLocked = LockManager.lock(baseConn);
	                            if(doubleLocked){
	                            	try {
	                            		Properties props = ConnectionResolver.getConnectionInfo(ConnectionResolver.getConnectionName(baseConn));
	                            		// If the property is missing, Integer.valueOf(null) throws
	                            		// NumberFormatException; the empty catch then leaves fs
	                            		// null, meaning no override.
	                            		fs = Integer.valueOf(props.getProperty("PreferfedFetchSize"));
	                            	} finally {
	                            		LockManager.unlock(baseConn);
	                            	}
	                            }
	                        }		
						}
					} catch (NumberFormatException e) {
					}
					if(fs != null) {
						try {
							// If the driver refuses the size, its default fetch size stays in
							// place.
							rset.setFetchSize(fs);
						} catch(SQLException e) {
							//do nothing if set fetch size failed
						}
					}

					rFormat.rset2sqlplusShrinkToSize(rset, currConn, ctx.getOutputStream());
				} else {
					ctx.write(Messages.getString("SHOWPARAMETERSNORESULTSET"));
				}
			}
		} catch (IOException e) {
			ctx.write(e.getLocalizedMessage());
		} catch (SQLException e) {
			// The message is kept in sqldev.last.err.message.forsqlcode, which was reset to null
			// earlier so that an older error does not linger.
			ctx.putProperty("sqldev.last.err.message.forsqlcode",e.getMessage());
			ctx.write(e.getLocalizedMessage());
		} finally {
			if (rset != null) {
				DBUtil.closeResultSet(rset);     
			}
			// Unlocks only when this call took the lock; exceptions from unlocking are ignored, so
			// the method still returns true.
			if(amiLocked)
                try{LockManager.unlock(currConn);}catch(Exception e){}

		}
		return true;
	}
}
