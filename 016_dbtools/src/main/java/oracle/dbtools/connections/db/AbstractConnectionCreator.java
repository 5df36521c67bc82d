/*
 * Base for JDBC connection creators: it turns a saved connection's properties into a URL, a driver
 * and driver Properties, then opens the connection. getConnection calls getConnectionURL (by
 * default "customUrl"), then getJDBCProperties (user, password and the parsed "parameters"
 * string), then getDriver, which loads the class named by getDriverClassName (by default
 * "driver"). The password rules depend on the "password" key and the "SavePassword" flag, and
 * listAllowedProperties decides whether a password is required. Subclasses override the URL,
 * driver and property-list methods.
 */
package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public abstract class AbstractConnectionCreator implements ConnectionCreator {

	@Deprecated
	protected ResourceBundle getBundle(){
		return DBAdapterBundle.getBundle();
	}
	
	protected Logger getLogger(){
		return DatabaseProviderHelper.getLogger();
	}
	
	/**
	 * the password is always encrypted
	 */ 
	@Override
	public boolean shouldEncrypt(String propName) {
		// Exact, case-sensitive match, so "Password" returns false.
		return "password".equals(propName);
	}

	@Override
	public boolean isPassword(String propName) {
		// Delegates, so a subclass that overrides shouldEncrypt changes this too.
		return shouldEncrypt(propName);
	}
	
	/**
	 * the password is usually saved but not if the properties say not to
	 */
	@Override
	public boolean shouldSave(String propName, DatabaseProvider pro) {
		// Non-password properties are always saved. For the password, a missing SavePassword means
		// save; Boolean.valueOf accepts only "true" in any case, so "false" or "yes" both mean
		// don't save.
		boolean retval = true;
		if ("password".equals(propName)){
			String savePass = pro.getProperty("SavePassword");
			retval = (savePass == null || Boolean.valueOf(savePass));
		}
		return retval;
	}
	
	@Override
	public boolean shouldPromptForPassword(Properties props) {
		// Prompts only when a password is allowed, absent, and SavePassword is set to something
		// other than "true"; an empty-string password is not null and gives no prompt.
		boolean retval = false;
		final Collection<String> allowedProps = listAllowedProperties();
		if (allowedProps.contains("password")){
			// check if password is null because it wasn't saved
			String pass = props.getProperty("password");
			if (pass == null) {
				String savePass = props.getProperty("SavePassword");
				if (savePass != null && !Boolean.valueOf(savePass)){
					retval = true;
				}
			}
		}
		return retval;
	}

	protected void setCustomProperties(Properties connProps, Properties jdbcProps){
		// Runs after user and password are added, so the parsed parameter string lands in the same
		// Properties.
		String params = connProps.getProperty("parameters");
		JDBCParametersParser.parseParameterString(params, jdbcProps);
	}
	
	@Override
	public final Properties getJDBCProperties(Properties props) throws SQLException {
		// The username is trimmed but the password is not, so spaces in a password are kept.
		String username = trimINN(props.getProperty("user"));
		String password = props.getProperty("password");
		
		// Example: user " app " trims to "app" and an empty password throws, unless
		// allowNullPassword says a password is not expected.
		if (hasLength(username) && !hasLength(password) && !allowNullPassword()){
			throw new SQLException(DBAdapterBundle.get("ERROR_MISSING_PASS"), "");
		}
		
		// Only user, password and the parsed parameters reach the driver; keys such as customUrl
		// and driver stay out.
		Properties retval = new Properties();
		// A whitespace-only username trims to "" and is left out.
		if (hasLength(username)){
			// the username was valid
			retval.put("user", username);
			
		}
		if (hasLength(password)){
			// if the password was valid
			retval.put("password", password);
		}
		
		setCustomProperties(props, retval);
		return retval;
	}
	
	@Override
	public Connection getConnection(Properties props) throws SQLException {
		// The JDBC properties are checked before the driver is loaded, so a missing password fails
		// without touching the driver class.
		String url = getConnectionURL(props);
		Properties jdbcProps = getJDBCProperties(props);
		Driver driver = getDriver(props);
		Connection conn = null;
		try {
			// Under the JDBC contract, connect returns null when the driver does not accept the
			// URL; that null is handled below.
			conn = driver.connect(url, jdbcProps);
		}catch(UnsatisfiedLinkError e){
			throw new SQLException(e.getMessage());
		} catch (ArrayIndexOutOfBoundsException aie){
			// For other drivers the exception is dropped, conn stays null, and the invalid-URL
			// error below is thrown instead.
			if (driver instanceof oracle.jdbc.OracleDriver){
				throw new SQLException(DBAdapterBundle.get("ERROR_UNSUPPORTED_ORACLE_VERSION"));
			}
		}
		if (conn == null){
			throw new SQLException(getInvalidURLMessage());
		}
		return conn;
	}

	protected String getInvalidURLMessage() {
		return DBAdapterBundle.get("ERROR_INVALID_URL");
	}

	private String trimINN(String s) {
		// Null stays null; anything else is trimmed.
		return s == null ? s : s.trim();
	}

	/**
	 * The default allowed list contains "password", so this is false unless a subclass drops it.
	 */
	protected boolean allowNullPassword() {
		Collection<String> allowedProps = listAllowedProperties();
		return !allowedProps.contains("password");
	}
	
	protected final boolean hasLength(String s){
		return s != null && s.length() > 0;
	}

	/**
	 * Example: "  " trims to "" and throws; otherwise the trimmed value is returned.
	 */
	protected final String getPropertyOrThrow(Properties props, String name) throws SQLException {
		String retval = props.getProperty(name);
		retval = trimINN(retval);
		if (!hasLength(retval)){
			throwMissingPropertyException(name);
		}
		return retval;
	}


	protected final void throwMissingPropertyException(String name)	throws SQLException {
		throw new SQLException("Required property '" + name + "' cannot be null or empty");
	}

	@Override
	public String getConnectionURL(Properties props) throws SQLException {
		return props.getProperty("customUrl");
	}

	@Override
	public String getDriverClassName(Properties props) throws SQLException {
		return props.getProperty("driver");
	}
	protected Driver getDriver(Properties props) throws SQLException {
		String driverClassName = getDriverClassName(props);
		return loadDriver(driverClassName);
	}
	protected ClassLoader getClassLoader(String driverClassName) {
		return this.getClass().getClassLoader();
	}
	protected Driver loadDriver(String driverClassName) throws SQLException {
		try {
			// Class.forName with initialize true runs the driver's static setup before the no-arg
			// constructor is called; ThreadDeath is rethrown as is, ahead of the catch-all.
			ClassLoader cl = DatabaseProvider.getClassLoader(driverClassName, null);
			Class cls = Class.forName(driverClassName, true, cl);
			return (Driver) cls.newInstance();
		} catch (ThreadDeath td) { throw td; }
		catch (ClassNotFoundException cne){
			// The message comes from the bundle and does not carry the class name.
			throw new SQLException(DBAdapterBundle.get("ERROR_DRIVER_CLASS_NOT_FOUND"));
		}
		catch (Throwable t){
			// Any other failure keeps the original throwable as the cause.
			SQLException ex = new SQLException(t.getLocalizedMessage());
			ex.initCause(t);
			throw ex;
		}
	}

	@Override
	public Collection<String> listAllowedProperties() {
		// A fresh set on each call, so subclasses and callers can add to it without affecting
		// others.
		Collection<String> retval = new java.util.HashSet<String>();
		retval.add("user");
		retval.add("password");
		retval.add("customUrl");
		retval.add("driver");
		retval.add("parameters");
		retval.add("subtype");
		return retval;
	}

	@Override
	public Collection<String> listRequiredProperties() {
		return Collections.emptySet();
	}
	
	@Override
	public Collection<JDBCParameterInfo> listJDBCParameterInfos(Properties connProperties) throws SQLException {
		// Works on a copy so placeholders never reach the caller's properties; stringPropertyNames
		// also picks up default values.
		Properties testProps = new Properties();
		for (String prop : connProperties.stringPropertyNames()){
			testProps.put(prop, connProperties.getProperty(prop));
		}
		// put something in the required fields of the props if not already set
		for (String prop : listRequiredProperties()){
			// Missing or empty required values get a placeholder so that URL building, such as
			// getPropertyOrThrow, does not throw.
			if (!hasLength(testProps.getProperty(prop))){
				// put something junk-ish
				testProps.setProperty(prop, "testValue");
			}
		}
		String url = getConnectionURL(testProps);
		Driver driver = getDriver(testProps);
		DriverPropertyInfo[] infos = null;
		try {
			// The driver is asked with the original properties, not the copy that holds
			// placeholders.
			infos = driver.getPropertyInfo(url, connProperties);
		} catch (RuntimeException e){
			// a driver may reject the property lookup; log it and go on without infos
			getLogger().log(Level.FINE, "getPropertyInfo failed", e);
		}
		// Null infos yield an empty list.
		return convertToJDBCParameterInfos(infos);
	}
	
	protected Collection<JDBCParameterInfo> convertToJDBCParameterInfos(DriverPropertyInfo[] infos) {
		Collection<JDBCParameterInfo> retval = new java.util.ArrayList<JDBCParameterInfo>();
		if (infos != null){
			for (DriverPropertyInfo info : infos){
				// user and password are set explicitly, so they are left out here
				if ("user".equals(info.name) || "password".equals(info.name)){
					continue;
				}
				JDBCParameterInfo newInfo = new JDBCParameterInfo(info);
				
				retval.add(newInfo);
			}
		}
		return retval;
	}

}
