/*
 * Wraps a wallet archive read from an input stream, together with the location it came from, and
 * uses it to set up an OracleDataSource. create first checks that the JVM allows AES keys longer
 * than 128 bits, then reads the archive, and reports failures to the error consumer instead of
 * throwing. configureDataSource resolves a service alias through getCloudServiceAlias and picks an
 * HTTPS proxy, either from the supplied properties or from the system ProxySelector. It then
 * replaces the held archive with a copy that carries that proxy and configures the data source
 * from it. The host and port used for the proxy choice are scanned from the alias's TNS connection
 * descriptor.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.jdbc.OracleDataSources;
import oracle.dbtools.jdbc.tns.TNSEntry;
import oracle.dbtools.jdbc.wallet.DatabaseToolsProperties;
import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;
import oracle.dbtools.util.Logger;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Contains a wallet value such as the location or contents. Provides various
 * services suitable in a connector dialog or client creation.
 */
public class WalletValue {
    
    /**
     * Create a new wallet instance. If anything goes wrong during the creation, a message
     * is passed to the error consumer.
     * 
     * @param worker Worker context
     * @param walletLocation Wallet location to load
     * @param contents Wallet contents to create a wallet from
     * @param errorConsumer Sink for error messages
     * @return new Wallet instance or null if errorConsumer received an error message
     */
    public static WalletValue create(ScriptRunnerContext worker, String walletLocation, InputStream contents,
            Consumer<String> errorConsumer) {
        // This runs before the stream is read, so under a JCE policy capped at 128 bits the
        // contents are never read and only the JCE message is reported.
        if (testJCE()) {
            OracleWalletArchive walletArchive;
            try {
                walletArchive = OracleWalletArchive.read(contents);
            } catch (IOException e) {
                // A read failure becomes the CLOUD_INVALID message naming the location; the
                // IOException itself is dropped.
                errorConsumer.accept(MessageFormat.format(Messages.getString(Messages.Key.CLOUD_INVALID),
                        walletLocation));
                return null;
            }
            return new WalletValue(walletLocation, walletArchive);
        } else {
            // The message is formatted with two arguments: the java.home system property and a
            // download address.
            errorConsumer.accept(MessageFormat.format(Messages.getString(Messages.Key.JCE_NOT_INSTALLED),
                    System.getProperty("java.home"), "http://downloads.example/jce8-download.html")); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
    }

    @Override
    public String toString() {
        // The location is the display text, exactly as it was given to create.
        return walletLocation;
    }

	/**
     * @return the archive
     */
    public OracleWalletArchive getArchive() {
        return walletArchive;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return walletLocation;
    }

    /**
     * Determine wallet's service alias, a possible configuration connection name
     * 
     * @param connectDB URL or name defined by user dialog
     * @return service alias name, null if not found
     */
    public String getCloudServiceAlias(String connectDB) {
        // Without an archive no alias can be found, whatever connectDB holds.
        if (walletArchive != null) {
            if (connectDB == null || connectDB.length() == 0) {
                // A null or empty name falls back to the alias recorded in the archive's tools
                // properties.
                return walletArchive.getDatabaseToolsProperties().serviceAlias();
            }
        	String serviceAlias = connectDB;
        	// Example: "jdbc:oracle:thin:@mydb_high" is cut to "mydb_high", which is returned only
        	// if the archive's tnsnames has an entry of that name.
        	if (serviceAlias.startsWith("jdbc:oracle:thin:@")) { //$NON-NLS-1$
        		serviceAlias = serviceAlias.substring("jdbc:oracle:thin:@".length()); //$NON-NLS-1$
        	}
        	// Names for which SQLPLUSUtil.hasUrlStub is true are not looked up and yield null.
        	if (serviceAlias != null && serviceAlias.length() > 0 && !SQLPLUSUtil.hasUrlStub(serviceAlias)) {
        		if (walletArchive.getTNSNames().getTNSEntry(serviceAlias) != null) {
        			return serviceAlias;
        		}
        	}
        }
        return null;
    }
    
	/**
	 * Assume serviceAlias is set in datasource.
	 * if it exists then reset all requested properties from archive
	 */
    public void configureDataSource(OracleDataSource datasource, String url,
    		Properties filteredProps, PropertyValues propertyValues) throws SQLException {
        // User and password are read before filteredProps is overwritten with the archive's
        // connection properties, so that they can be put back afterwards.
        String user = (String) filteredProps.get("user"); //$NON-NLS-1$
        String password = (String) filteredProps.get("password"); //$NON-NLS-1$
		// The alias is resolved once and drives both the proxy choice and whether the URL or the
		// archive configures the data source.
		String serviceAlias = getCloudServiceAlias(url);
		
		if (walletArchive != null) {
			// A proxy given explicitly takes precedence; the system ProxySelector is consulted
			// only when none is given.
			URI proxy = propertyValues.getValueOf(ProxyProperty.PROXY);
			if (proxy != null) {
				// The property is a '|'-separated list with optional spaces, and each entry is
				// compared to the TNS host by exact string equality. Example: "db1 | db2" drops
				// the proxy for host db1 or db2 and for no other host.
				String system_http_non_proxy_hosts = System.getProperty("dbtools.system_http_non_proxy_hosts"); //$NON-NLS-1$
				if (serviceAlias != null && system_http_non_proxy_hosts != null && !system_http_non_proxy_hosts.isEmpty()) {
					HostPort hp = scanHostPort(walletArchive.getTNSNames().getTNSEntry(serviceAlias));
					String[] patterns = system_http_non_proxy_hosts.split("\\s*\\|\\s*"); //$NON-NLS-1$
					for (String p : patterns) {
						if (p.equals(hp.host)) {
							proxy = null;
							break;
						}
					}
				}
			} else {
				if (serviceAlias != null) {
					// Without an alias there is no TNS entry to scan, so no proxy is derived.
					proxy = determineProxy(scanHostPort(walletArchive.getTNSNames().getTNSEntry(serviceAlias)));
				}
			}
			// The archive is changed only through builders, so a modified copy replaces the field,
			// and later calls on this instance also see the proxy.
			if (proxy != null) {
				DatabaseToolsProperties oldProperties1 = walletArchive.getDatabaseToolsProperties();
				DatabaseToolsProperties.Builder propBuilder1 = oldProperties1.modify();
				propBuilder1.httpsProxy(proxy);
				DatabaseToolsProperties newProperties = propBuilder1.build();
				OracleWalletArchive.Builder archiveBuilder = walletArchive.modify();
				archiveBuilder.databaseToolsProperties(newProperties);
				walletArchive = archiveBuilder.build();
			}
			try {
				// A non-configurable archive fails with CLOUD_ARCHIVE_INVALID naming the wallet
				// location.
				if (!walletArchive.isConfigurable()) {
					throw new SQLException(MessageFormat.format(Messages.getString(Messages.Key.CLOUD_ARCHIVE_INVALID),
		                    walletLocation));
		        }
				OracleDataSources.Builder builder = OracleDataSources.instance().builder();
				if (serviceAlias != null) {
					builder.serviceAlias(serviceAlias);
				} else {
					// With no alias, "@" is passed to the builder as the alias.
					builder.serviceAlias("@"); //$NON-NLS-1$
				}
				walletArchive.configure(builder);
				builder.configure(datasource);
				// The archive's connection properties are merged only when there is an alias. The
				// three TNS and wallet keys are removed first, so caller values for them do not
				// survive when the archive does not set them.
				if (serviceAlias != null && serviceAlias.length() > 0) {
					filteredProps.remove("oracle.net.tns_admin"); //$NON-NLS-1$
					filteredProps.remove("oracle.net.wallet_location"); //$NON-NLS-1$
					filteredProps.remove("oracle.net.ssl_server_dn_match"); //$NON-NLS-1$
					filteredProps.putAll(datasource.getConnectionProperties());
					// But use previous user/password settings over the ones from the archive
					if (user != null && user.length() > 0) {
						filteredProps.put("user", user); //$NON-NLS-1$
					}
					// As with user, a null or empty password leaves the archive's value in place.
					if (password != null && password.length() > 0) {
						filteredProps.put("password", password); //$NON-NLS-1$
					}
				}				
			} catch (IOException e) {
				// IOException from configuring is wrapped, because SQLException is the only
				// checked type this method declares.
				throw new SQLException(e);
			}
		}
		
		// Without an alias the caller's URL is used as is; with one, the URL comes from the
		// builder's configuration.
		if (serviceAlias == null || serviceAlias.length() == 0) {
			datasource.setURL(url);
		}
        // This is set last, so the data source gets the merged map with user and password
        // restored.
        datasource.setConnectionProperties(filteredProps);
	}
        

	/**
	 * Each pattern matches "(KEY = value)" with optional spaces and captures the value up to
	 * whitespace or ')'. They run against an upper-cased copy, so they must stay in upper case.
	 */
	private static final Pattern PORT_PATTERN = Pattern.compile("\\(\\s*PORT\\s*=\\s*([^\\s)]+)\\s*\\)"); //$NON-NLS-1$
	private static final Pattern HOST_PATTERN = Pattern.compile("\\(\\s*HOST\\s*=\\s*([^\\s)]+)\\s*\\)"); //$NON-NLS-1$
	/**
	 * Either field stays null when the descriptor lacks that value.
	 */
	private class HostPort {
		String host = null;
		String port = null;
		HostPort(String host, String port) {
			this.host = host;
			this.port = port;
		}
	}
	
	/**
	 * Example: for "(ADDRESS=(protocol=tcps)(port=1522)(host=db.example.com))" the upper-cased
	 * copy matches, and the captured spans are cut from the original text, giving "db.example.com"
	 * and "1522" in their original case. Only the first HOST and the first PORT are taken, and
	 * PORT is searched only after a host is found; a null entry or descriptor gives both null.
	 */
	private HostPort scanHostPort(TNSEntry entry) {
		String hostname = null;
		String port = null;
		if (entry != null) {
			String desc = entry.getConnectionDescriptor();
			if (desc != null) {
				String copy = desc.toUpperCase();
				Matcher matcher = HOST_PATTERN.matcher(copy);
				if (matcher.find()) {
					hostname = desc.substring(matcher.start(1),matcher.end(1));
					matcher = PORT_PATTERN.matcher(copy);
					if (matcher.find()) {
						port=desc.substring(matcher.start(1),matcher.end(1));
					}
				}
			}
		}
		return new HostPort(hostname, port);
	}
	
	private URI determineProxy(HostPort hostPort) {
		URI proxy = null;
		if (ModelUtil.hasLength(hostPort.host) && ModelUtil.hasLength(hostPort.port)) {
			try {
				URI uri = new URI("https://"+hostPort.host+":"+hostPort.port); //$NON-NLS-1$ //$NON-NLS-2$
				ProxySelector ps = ProxySelector.getDefault();
				List<Proxy> proxies = ps.select(uri);
				if (proxies != null) {
					for (Proxy p: proxies) {
						if (p.type() == Proxy.Type.HTTP) {
							SocketAddress address = p.address();
							if (address instanceof InetSocketAddress) {
								String proxyHost = ((InetSocketAddress) address).getHostString();
								int proxyPort = ((InetSocketAddress) address).getPort();
								if (proxyHost != null && proxyPort > 0) {
								proxy   = URI.create("https://"+proxyHost+":"+proxyPort);
								return proxy;
								}
							}
						}
					}
				}
			} catch (URISyntaxException e) {
				Logger.warn(WalletValue.class, e.getLocalizedMessage(), e);
			}
		}
		return proxy;
	}
    
    /**
     * Under the limited policy getMaxAllowedKeyLength returns 128 for AES, and under the unlimited
     * policy it returns more. An unknown algorithm leaves 0, so the test fails.
     */
    private static boolean testJCE() {
		int maxKeySize = 0;
		try {
			maxKeySize = Cipher.getMaxAllowedKeyLength("AES"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
		}
		return maxKeySize > 128;
	}

	/**
	 * Not final, because configureDataSource replaces it with a proxy-configured copy.
	 */
	private OracleWalletArchive walletArchive;

    private final String walletLocation;

    /**
     * Private, so instances come only from create, after the archive has been read.
     */
    private WalletValue(String walletLocation, OracleWalletArchive walletArchive) {
        this.walletLocation = walletLocation;
        this.walletArchive = walletArchive;
    }

}
