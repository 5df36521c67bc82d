/*
 * Shared connection logic for the ORACLE and OREST connectors. createConnection merges the JDBC
 * properties (program name, global properties, credentials, role, plugin extras, tnsnames
 * directory) and passes them to the subclass's createOracleStandardFormConnection.
 * logConnectionURL connects through lowLevelConnect, handles a new-password prompt and a
 * preliminary-auth retry, and adds failure text to urlMessage. completeConnectionDetails drives
 * prompting and retries, and prepareConnection tunes each new Oracle connection. The
 * ScriptRunnerContext is the shared state: the connection URL, properties and prelim-auth flags
 * are written into it.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedPasswordFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ResetPasswordHelper;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPlugin;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.dbtools.util.Pair;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Base class to share code between the Oracle and OracleRest connectors.
 */
public abstract class OracleStandardFormConnector extends StandardFormConnector {

	/**
	 * Optional authentication plugin set by installPlugin. Its additional properties are merged
	 * last in processAuthentication, so they replace any same-named keys set earlier.
	 */
	private ConnectPlugin authPlugin;

	protected OracleStandardFormConnector(ConnectorArgs args) {
		super(args);
	}
	
	protected final void installPlugin(ConnectPlugin addin) {
		this.authPlugin = addin;
	}

	/**
	 * Order matters because each later setProperty replaces an earlier key. Global properties can
	 * override the program name, authentication and plugin values override the globals, and the
	 * tnsnames directory is applied last.
	 */
	@Override
	protected ConnectionRec createConnection(List<String> urlMessage, String connectName, TextSecret connectPassword, String connectDB, String role) {
		//update as_sysoper to pass internal sysoper
		Properties props = new Properties();
		props.setProperty("v$session.program", SQLPLUSUtil.getProductName());
		// Read from the context under sqlcl.global.conn.props. When it is absent, only the program
		// name is preset.
		Properties globalProps = (Properties) ctx.getProperty("sqlcl.global.conn.props");
		if (globalProps != null) {
			for (String key: globalProps.stringPropertyNames()) {
				props.setProperty(key, globalProps.getProperty(key));
			}
		}

		//if authentication plugins plugin_properties are present, add them to props.
		processAuthentication(connectName, connectPassword, role, props);

		String tnsnamesDir = TNSHelper.getTnsnamesDir();
		if (tnsnamesDir != null) {
			props.setProperty("oracle.net.tns_admin", tnsnamesDir);
		}

		return createOracleStandardFormConnection(urlMessage, connectDB, props);
	}

	private void processAuthentication(String connectName, TextSecret connectPassword, String role, Properties props) {
		// A password is set only when the secret is present. An empty or null name leaves user
		// unset.
		if (connectPassword != null && connectPassword.isPresent()) {
			props.setProperty("password", connectPassword.map(String::new));
		}

		if (connectName != null && connectName.length() > 0) {
			String altered = connectName;
			// Example: user scott with role "as sysbackup" sends user "scott as sysbackup". With
			// "as sysdba" the user stays scott and the role goes through internal_logon instead. A
			// role of zero or one character is ignored.
			if (role != null && role.length() > 1) {
				String[] retVal = SQLPLUSUtil.nextWordAndRest(role);
				if (retVal[0].trim().equalsIgnoreCase("as") && !retVal[1].trim().equalsIgnoreCase("sysdba")
						&& !retVal[1].trim().equalsIgnoreCase("sysoper")
						&& !retVal[1].trim().equalsIgnoreCase("sysasm")) {
					altered = altered + " as " + retVal[1].trim().toLowerCase();
				}
			}
			props.setProperty("user", altered);
		}
		// Only sysdba, sysoper and sysasm map to internal_logon, in upper case. Any other "as"
		// role was already appended to the user name above.
		if (role != null && role.length() > 1) {
			String[] retVal = SQLPLUSUtil.nextWordAndRest(role);
			if (retVal[0].trim().equalsIgnoreCase("as") && retVal[1].trim().equalsIgnoreCase("sysdba")) {
				props.setProperty("internal_logon", "SYSDBA");
			}
			if (retVal[0].trim().equalsIgnoreCase("as") && retVal[1].trim().equalsIgnoreCase("sysoper")) {
				props.setProperty("internal_logon", "SYSOPER");
			}
			if (retVal[0].trim().equalsIgnoreCase("as") && retVal[1].trim().equalsIgnoreCase("sysasm")) {
				props.setProperty("internal_logon", "SYSASM");
			}
		}
		
		if (authPlugin != null) {
			Properties additionalProperties = authPlugin.getAdditionalProperties();
			for (String key : additionalProperties.stringPropertyNames()) {
				props.setProperty(key, additionalProperties.getProperty(key));
			}
		}
	}
	
	protected abstract ConnectionRec createOracleStandardFormConnection(
			List<String> urlMessage, String connectDB, Properties props);
	
	/**
	 * Called by createDataSource with a separate Properties object. Changes made to it here leave
	 * the caller's set untouched.
	 */
	protected abstract void configureDataSource(OracleDataSource dataSource, String url, Properties props) throws SQLException;
	
	@Override
	protected void prepareConnection(Connection newConnection) {
        // Only Oracle JDBC connections are tuned; any other connection passes through unchanged.
        if (newConnection instanceof OracleConnection) {
            if (supportsDefaultRowPrefetch()) {
            	try {
            		// Prefetch follows the arraysize property but is never below 50. For example,
            		// 15 gives 50 and 200 gives 200. A missing or non-numeric value throws
            		// NumberFormatException, leaves pref at 0, and so also gives 50.
            		int pref = 0;
            		try {
            			pref = Integer.valueOf((String) ctx.getProperty("script.runner.arraysize"));
            		} catch (NumberFormatException e) {}
            		((OracleConnection) newConnection).setDefaultRowPrefetch(Math.max(pref, 50));
            	} catch (SQLException e) {
            		// A failure to set prefetch is only logged, and connection setup continues.
            		Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            	}
            }
            // Fetch last login time from the database and pass it on as a connection property
            String lastLoginTime = DBUtil
                    .getInstance(newConnection)
                    .executeReturnOneCol(
                            "select INITCAP(TO_CHAR(last_login ,'DY MON DD YYYY HH24:MI:SS TZH:TZM')) from dba_users where username=USER");
            // The last-login text, read from the current user's dba_users row, is passed to the
            // property consumer under LAST_LOGIN_TIME.
            propertyConsumer.accept(ConnectionProperty.LAST_LOGIN_TIME, lastLoginTime);
        }
	}

	@Override
	protected boolean completeConnectionDetails(Connection conn, ConnectionDetails cd) {
		// With no details there is nothing to complete, and that counts as success.
		if (cd == null) {
			return true;
		}

		//try 3 times. Do not count conn() as one of the 3 times
		for (int ii = 0; ii < 3; ii++) {
			// On the first pass, the user is prompted only if the details are incomplete: no slash
			// position, or a missing name, password or database. Later passes always prompt and
			// pass true. A null from the provider ends the method with false.
			if (ii != 0 || cd.getSlash() == -1 || cd.getConnectName() == null || cd.getConnectPassword() == null || cd.getConnectDB() == null) {
				ConnectionDetails threeFields = ctx.getConnectFieldsProvider().get3Fields(ctx, cd, ii > 0);
				if (threeFields == null) {
					return false;
				}
				cd.cloneFrom(threeFields);

			}
			String totalErrors = "";
			ArrayList<String> urlMessage = new ArrayList<String>();
			// Unless script.runner.threetimes is true, the loop stops after the first fill and the
			// method returns true without connecting. When it is true, connections are tried on
			// passes 0 and 1, and pass 2 prompts once more and then stops.
			Boolean threeTimes = (Boolean) (ctx.getProperty("script.runner.threetimes"));
			if (threeTimes == null) {
				threeTimes = Boolean.FALSE;
			}
			if (ii == 2 || threeTimes.equals(Boolean.FALSE)) {
				break;
			}
			// On success the connection is stored in the details and the loop ends. On failure the
			// messages come back through urlMessage.
			Connection myconn = getNewConnection(urlMessage, cd.getConnectName(), cd.getConnectPassword(), cd.getConnectDB(), cd.getRole());
			if (myconn != null) {
				cd.setConnection(myconn);
				break;
			} else {
				//C only takes first line output
				for (String outln : urlMessage) {
					if (!ctx.isSQLPlusClassic()) {
						totalErrors += outln;
					} else {
						if (outln != null && !outln.equals("")) {
							totalErrors = outln;
							break;
						}
					}
				}
				// The failure first goes through doWhenever. If the context has exited after that,
				// the method returns true at once.
				SQLPLUSUtil.doWhenever(ctx, cmd, conn, true);
				if (ctx.getExited()) {
					return true;
				}
				if (ctx.isCommandLine() && ctx.getTopLevel()) {
					// The "Z" prefix shields leading whitespace from trim, so only trailing blanks
					// are cut, and substring(1) then drops the Z: "  msg \n" becomes "  msg".
					// Top-level command-line runs report the bare text; other runs wrap it with
					// the line and statement in the retry message.
					SQLPLUSUtil.report(ctx, ("Z" + totalErrors).trim().substring(1));
				} else {
					SQLPLUSUtil.report(ctx, ScriptRunnerContext.lineErr(cmd.getStartLine() + 1, cmd.getSQLOrig(), ScriptRunnerDbArb.format("CONNECTION_FAILED_RETRY_ARG", ("Z" + totalErrors).trim().substring(1)), ctx).trim());
				}
			}

		}
		return true;

	}
	
	/**
	 * The REST connector overrides this to false. prepareConnection then skips prefetch but still
	 * fetches the last-login time.
	 */
	protected boolean supportsDefaultRowPrefetch() {
		return true;
	}
	
	/**
	 * Convenience overload that always logs.
	 */
	protected Connection logConnectionURL(final List<String> urlMessage, final String username, final String URLString, final Properties props, boolean tryPrelim)
			throws Throwable {
		return logConnectionURL(urlMessage, username, URLString, props, tryPrelim, true);
	}
	

	/**
	 * Returns the connection or rethrows the failure. When doLog is true, urlMessage gets a
	 * formatted user, URL and feedback entry for each failure. feedback starts as the NO_ERROR
	 * text and is replaced on any failure.
	 */
	protected Connection logConnectionURL(final List<String> urlMessage, final String username, final String URLString, final Properties props, boolean tryPrelim, boolean doLog)
			throws Throwable {
		String user = "";
		boolean prelimAuthThrown=false;
		Connection conn = null;
		if (doLog) {
			Logger.getLogger(this.getClass().getName()).log(Level.INFO, ScriptRunnerDbArb.format("CONNECTING", URLString));
		}

		String feedback = ScriptRunnerDbArb.getString("NO_ERROR");

		try {
			try {
				conn = lowLevelConnect(URLString, props);
			}catch(SQLException e) {
				// For error 28001, the message is reported and, if a password provider exists, a
				// new password is asked for. A non-null answer goes to ResetPasswordHelper, which
				// reconnects through createDataSource, and a null answer rethrows. With no
				// provider, conn stays null and nothing is thrown.
				if(e.getErrorCode()==28001) {
					SQLPLUSUtil.report(ctx, e.getLocalizedMessage());
					//get password provider
					IGetPromptedPasswordFieldsProvider passProvider = ctx.getPasswordFieldsProvider();
					if(passProvider!=null) {
						Pair<String,String> passPair = passProvider.passwordGetPassword(ctx, username+"donotdisplay", username);
						if(passPair!=null && passPair.first()!=null) {
							conn = new ResetPasswordHelper().resetAndReconnect( ctx, 
																				username, 
																				URLString, 
																				props, 
																				passPair.first(), 
																				e, 
																				(u,p) -> createDataSource(u,p).getConnection());
						}else {
							throw e;
						}
					}
				}else {
					throw e;
				}
			}
			// Reached on success or on the no-provider path, and it clears the preliminary-auth
			// flag.
			ctx.putProperty("script.runner.PRELIM_AUTH", Boolean.FALSE);
		} catch (Throwable e) {
			// Feedback falls back from the localized message to the plain message, then to empty,
			// and is trimmed.
			feedback = e.getLocalizedMessage();
			if (feedback == null) {
				feedback = e.getMessage();
			}
			if (feedback != null) {
				feedback = feedback.trim();
			} else {
				feedback = "";
			}
			user = props.getProperty("user");
			if (user == null) {
				user = "";
			}
			try {
				String internalLogin = props.getProperty("internal_logon");
				// The preliminary-auth retry needs tryPrelim and command-line mode. It also needs
				// either error 1034 or 1090, or error 1033 on a plain connect command with a
				// SYSDBA, SYSOPER or SYSASM internal logon.
				if (tryPrelim && ctx.isCommandLine() && ((e instanceof SQLException && (((SQLException) e).getErrorCode() == 1034 || ((SQLException) e).getErrorCode() == 1090))
						|| (((SQLException) e).getErrorCode() == 1033 && cmd.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_CONNECT) && internalLogin != null
								&& (internalLogin.equalsIgnoreCase("SYSDBA") || internalLogin.equalsIgnoreCase("SYSOPER") || internalLogin.equalsIgnoreCase("SYSASM"))))) {
					// The retry sends only the user, password, prelim_auth=true and internal
					// logon, not the full property set, and goes straight through DriverManager.
					Properties duplicateProperties = new Properties();
                    String userName = props.getProperty("user");
                    if (userName != null) {
                    	duplicateProperties.setProperty("user", userName);
                    }
                    String password = props.getProperty("password");
                    if (password != null) {
                    	duplicateProperties.setProperty("password", password);
                    }
                    duplicateProperties.setProperty("prelim_auth", "true");
                    duplicateProperties.setProperty("internal_logon", internalLogin);
                    try {
                    	conn =DriverManager.getConnection(URLString, duplicateProperties);
                    	{
                    	   	try {
	                    	      	Logger.getLogger(this.getClass().getName()).log(Level.INFO, "(prelim auth) conn.isClosed()=" + conn.isClosed());
                    		} catch (SQLException ee) {
                    	     	Logger.getLogger(this.getClass().getName()).log(Level.INFO, "(prelim auth) conn.isClosed()_exception", ee);
                    	   	}
                    	}

                    	// A successful prelim connection is flagged in the context together with
                    	// the original error code and then returned. The finally block still logs
                    	// the original failure.
                    	ctx.putProperty("script.runner.PRELIM_AUTH", Boolean.TRUE);
                    	ctx.putProperty("PRELIMAUTHPREERROR", ((SQLException) e).getErrorCode());
                    	if (ctx != null) {
                    		ctx.putProperty("cli.conn.url", URLString);
                    		ctx.putProperty("cli.conn.props", props);
                    	}
                    }catch (Throwable t2) {
                    	// A failed retry logs the original error, then replaces feedback with the
                    	// retry's own message. The finally block then logs a second entry with "
                    	// prelim_auth" appended to the user.
                    	if (doLog) {
                    		if (!ctx.isSQLPlusClassic()) {
                    			urlMessage.add(ScriptRunnerDbArb.format("URL_MESSAGE", user, URLString, feedback));
                    		} else {
                    			SQLPLUSUtil.classicUrlMessageAdd(urlMessage, user, URLString, feedback);
                    		}
                    	}
                    	feedback = "";
                    	feedback = t2.getLocalizedMessage();
                    	if (feedback == null) {
                    		feedback = e.getMessage();
                    	}
                    	if (feedback != null) {
                    		feedback = feedback.trim();
                    	} else {
                    		feedback = "";
                    	}
                    	prelimAuthThrown=true;
                    	throw t2;
                    }

				} else {
					throw e;
				}
			} finally {
				// Runs on every failure path, including a successful prelim retry. Empty feedback
				// adds no message.
				if (feedback != null && !feedback.equals("")) {
					user = props.getProperty("user");
					if (user == null) {
						user = "";
					}
					if(prelimAuthThrown) {
						user=user+" prelim_auth";
					}
					if (doLog) {
						if (!ctx.isSQLPlusClassic()) {
							urlMessage.add(ScriptRunnerDbArb.format("URL_MESSAGE", user, URLString, feedback));
						} else {
							SQLPLUSUtil.classicUrlMessageAdd(urlMessage, user, URLString, feedback);
						}
					}
				}
			}
		}
		return conn;
	}

	private Connection lowLevelConnect(String urlin, Properties props) throws SQLException {
		String url = urlin;
		// if jline and protocol supplied use orest
		if (ctx.getProperty("script.runner.jline") != null && url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
			// With the jline property set, an http: or https: URL gains the jdbc:oracle:orest@
			// prefix.
			url = "jdbc:oracle:orest@" + url;
		}
		// REST-style URLs get a trailing slash unless they already end with one or contain a '?'
		// query.
		if (url != null  && (url.startsWith("http:") || url.startsWith("https:")    || url.startsWith("jdbc:oracle:orest"))      && !url.endsWith("/") && url.indexOf('?') == -1) {
			url = url + "/";
		}
		if (ctx != null) {
			// The final URL and properties are recorded before connecting, so they are in the
			// context even if the connect fails.
			ctx.putProperty("cli.conn.url", url);
			ctx.putProperty("cli.conn.props", props);
		}
		boolean doDebug = false;
		if (url != null && (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("jdbc:oracle:orest"))) {     		
			doDebug = true;
		}
		if (doDebug) {
			if (!url.startsWith("jdbc:oracle:orest"))
			{
				
			} else {
				
			}

		}
		// orest and nucleo URLs go through DriverManager with the properties as given. All other
		// URLs use an OracleDataSource that the subclass configures.
		Connection forReturn = (url.startsWith("jdbc:oracle:orest") || url.startsWith("jdbc:oracle:nucleo")) ? 
				DriverManager.getConnection(url, props) : 
				createDataSource(url,props).getConnection();
		// For http, https and orest URLs, the class of the returned connection is logged.
		if (doDebug) {
			oracle.dbtools.util.Logger.info(getClass(), "Connection got, class:" +  forReturn.getClass());
		}
		return forReturn;
	}
	
	/**
	 * Builds a new data source on each call. configureDataSource gets a new Properties object with
	 * the same entries, so adding or removing keys there leaves the caller's props unchanged.
	 */
	private OracleDataSource createDataSource(String url, Properties props) throws SQLException {
		OracleDataSource dataSource = new oracle.jdbc.datasource.impl.OracleDataSource();
		Properties filteredProps = new Properties();
		filteredProps.putAll(props);
 		configureDataSource(dataSource, url, filteredProps);
 		
 		return dataSource;
	}
}
