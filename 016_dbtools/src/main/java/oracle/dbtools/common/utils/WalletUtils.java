package oracle.dbtools.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.OracleDataSources;
import oracle.dbtools.jdbc.wallet.DatabaseToolsProperties;
import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.Messages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Utilities for wallet file access.
 */
public class WalletUtils {

	/**
	 * Get the HTTPS proxy specified by the proxyValue
	 * @param ctx the ScriptRunnerContext
	 * @param proxyValue string representation of a URI with optional protocol and port
	 * @return a URI for the proxy definition
	 */

	public static URI httpsProxy(ScriptRunnerContext ctx, String proxyValue) {
		// Returns null after writing a message when the value is not a valid URI.
		URI httpsProxy = null;
		try {
			// if no protocol is specified, assume HTTPS for the proxy
			if (!proxyValue.startsWith("http://") && !proxyValue.startsWith("https://")) { //$NON-NLS-1$ //$NON-NLS-2$
				proxyValue = "https://" + proxyValue; //$NON-NLS-1$
			}
			httpsProxy = new URI(proxyValue);
		} catch (URISyntaxException e) {
			ctx.write(MessageFormat.format(Messages.getString("CLOUD_INVALID_PROXY"), proxyValue)+"\n"); //$NON-NLS-1$
		}
		return httpsProxy;
	}
	
	/**
	 * Find a cloud wallet file and configure for use with the connect command
	 * @param ctx            - the ScriptRunner context
	 * @param walletFileName - the wallet file to configure
	 * @param httpsProxy     - HTTPS Proxy if not null
	 * @return OracleWalletArchive if walletFileName found and configured 
	 */
	public static OracleWalletArchive setWallet(ScriptRunnerContext ctx, String walletFileName, URI httpsProxy) {
		URLConnection fUrl = FileUtils.getFile(ctx, walletFileName);
		OracleWalletArchive walletArchive = null;
		
		// Any failure while reading or rebuilding the archive, including a null connection, is
		// caught and reported as CLOUD_INVALID. The method then returns whatever archive had been
		// read, possibly null.
		try (InputStream contents = fUrl.getInputStream()) {
			walletArchive = OracleWalletArchive.read(contents);
			
			if (httpsProxy != null) {
			  // The proxy is applied by rebuilding both the properties and the archive, and the
			  // rebuilt archive replaces the one read.
			  DatabaseToolsProperties oldProperties = walletArchive.getDatabaseToolsProperties();
			  DatabaseToolsProperties.Builder propBuilder = oldProperties.modify();
			  propBuilder.httpsProxy(httpsProxy);
			  DatabaseToolsProperties newProperties = propBuilder.build();
			  OracleWalletArchive.Builder archiveBuilder = walletArchive.modify();
			  archiveBuilder.databaseToolsProperties(newProperties);
			  walletArchive = archiveBuilder.build();
			}
			// Only a configurable archive is stored in the context. An unconfigurable one is still
			// returned, but later connects find no wallet property.
			if (walletArchive.isConfigurable()) {
				ctx.putProperty("script.runner.walletarchive.zip", walletArchive); //$NON-NLS-1$
				ctx.putProperty("script.runner.walletarchive.location", walletFileName); //$NON-NLS-1$
			} else {
				ctx.write(MessageFormat.format(Messages.getString("CLOUD_ARCHIVE_INVALID"), walletFileName)+"\n"); //$NON-NLS-1$				
			}			
		} catch (Exception e) {
			ctx.write(MessageFormat.format(Messages.getString("CLOUD_INVALID"), walletFileName)+"\n"); //$NON-NLS-1$			
		}
		return walletArchive;
	}

	/**
	 * Configure a data source for connect to a autonomous wallet database 
	 * @param url The URL to connect to.
	 * @param props the Connection properties for the connect command
	 * @param ctx the ScriptRunner context containing WALLETARCHIVE variables
	 * @return oracle.jdbc.datasource
	 * @throws SQLException
	 */
	public static OracleDataSource configureDataSource(String url, Properties props, ScriptRunnerContext ctx) throws SQLException {
		OracleDataSource datasource = new oracle.jdbc.datasource.impl.OracleDataSource(); 
		// The work is done on a copy, so the caller's Properties are not changed.
		Properties filteredProps = new Properties();
		filteredProps.putAll(props);
		String user = (String) filteredProps.get("user"); //$NON-NLS-1$
		String password = (String) filteredProps.get("password"); //$NON-NLS-1$
		
		OracleWalletArchive walletArchive = (OracleWalletArchive) ctx.getProperty("script.runner.walletarchive.zip"); //$NON-NLS-1$
		String serviceAlias = getCloudServiceAlias(url, ctx);
				
		if (walletArchive != null) {
			try {
				  OracleDataSources.Builder builder = OracleDataSources.instance().builder();
				  if(serviceAlias != null) {
				      builder.serviceAlias(serviceAlias);
				  } else {
				      // With no matching alias, "@" still marks the connection as a cloud wallet
				      // case for the builder.
				      builder.serviceAlias("@"); // Indicate that this is a cloud wallet case //$NON-NLS-1$
				  }
				  walletArchive.configure((DataSourceBuilder) builder);
				  builder.configure(datasource);
				  // Using parameters and/or direct URL, but still using cloud wallet
				  if (serviceAlias != null && serviceAlias.length() > 0) {		 
					filteredProps.remove("oracle.net.tns_admin"); // was set, now not needed //$NON-NLS-1$
					filteredProps.remove("oracle.net.wallet_location"); // was set, now not needed //$NON-NLS-1$
					filteredProps.remove("oracle.net.ssl_server_dn_match"); // was set, now not needed //$NON-NLS-1$
					filteredProps.putAll(datasource.getConnectionProperties());
					if (user != null && user.length() > 0) filteredProps.put("user", user); //$NON-NLS-1$
					if (password != null && password.length() > 0) filteredProps.put("password", password); //$NON-NLS-1$
				  }
			  } catch (IOException e) {
				  throw new SQLException(e);
			  }
		}
		
		// Not using a parameter, so use a URL for cloud case
		if (serviceAlias == null || serviceAlias.length() == 0) {
			datasource.setURL(url);
		}
		
		// The filtered copy replaces the data source's connection properties. In the alias case it
		// already holds the ones set by configure.
		datasource.setConnectionProperties(filteredProps);
		
		return datasource;
	}
	
	/**
	 * Get the cloud service name to connect to
	 * @param connectDB - Connection parameter from caller
	 * @param ctx ScriptRunner context 
	 * @return the service alias to use to connect to the database
	 */
	public static String getCloudServiceAlias(String connectDB, ScriptRunnerContext ctx) {
		
		// Returns null when no wallet is stored, when the name looks like a URL, or when it is not
		// a TNS entry in the wallet.
		OracleWalletArchive walletArchive = (OracleWalletArchive) ctx.getProperty("script.runner.walletarchive.zip"); //$NON-NLS-1$
		if (walletArchive != null) {
			if (connectDB == null || connectDB.length() == 0) {
				// If the user did not specify a connectDB, return the default serviceAlias in the walletconfig file
				return walletArchive.getDatabaseToolsProperties().serviceAlias();
			} else {
				String serviceAlias  = connectDB;
				// "jdbc:oracle:thin:@myalias" is reduced to "myalias" before the lookup. A
				// remainder that still starts with a listed URL prefix is rejected by hasUrlStub.
				if (serviceAlias.startsWith("jdbc:oracle:thin:@")) { //$NON-NLS-1$
				    serviceAlias = serviceAlias.substring("jdbc:oracle:thin:@".length()); //$NON-NLS-1$
				}
				// If User has specified a TNS_NAME see if it exists in the wallet
				if (serviceAlias != null && serviceAlias.length() > 0 &&  !hasUrlStub(serviceAlias)) {
					if(walletArchive.getTNSNames().getTNSEntry(serviceAlias) != null) {
						return serviceAlias;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Check if the URL Stub is present to determine if it is a URL or a service name
	 * @param url
	 * @return true- if the URL is not a tnsNames entry - else false
	 */
	private static boolean hasUrlStub (String url) {
		// Prefix match only. "jdbc:oracle:" alone already covers the thin, oci, kprb and orest
		// entries.
		if (url != null) {
	        for (String str:URL_STUBS) {
	        	if (url.startsWith(str)) return true;
	        }
		}
		return false;
	}

    /**
     * Declared after its only use, which is fine because static fields are initialised when the
     * class loads, before any call.
     */
    private static final String[] URL_STUBS = new String[] { "jdbc:oracle:", "jdbc:oracle:thin", "jdbc:oracle:oci",
            "jdbc:oracle:kprb", "jdbc:default:connection", "jdbc:timesten:direct", "jdbc:timesten:client",
            "jdbc:oracle:orest", "http:", "https:" };

}
