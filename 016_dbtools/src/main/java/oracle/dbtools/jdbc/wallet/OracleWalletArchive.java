/*
 * Loads a wallet zip fully into a map of lower-cased file name to bytes, parses its tnsnames.ora
 * and dbtools.properties once at construction, and on configure() writes the files to a temporary
 * folder whose path is handed to a DataSourceBuilder as connection properties. The folder is
 * created by the first configure() call and reused by later calls on the same instance. Builder
 * makes a new instance, which writes a folder of its own when configured.
 */
package oracle.dbtools.jdbc.wallet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.tns.TNSNames;

/**
 * A cloud wallet: a zip with tnsnames.ora, sqlnet.ora, the wallet files (cwallet.sso,
 * ewallet.p12, key and trust stores) and optionally dbtools.properties. Read into memory; when a
 * data source is configured with it, the files are written to a private folder that becomes the
 * TNS_ADMIN and wallet location of the connection.
 */
public final class OracleWalletArchive {
	/**
	 * Keys are bare, lower-cased file names; iteration follows the order the zip listed them.
	 */
	private final Map<String, byte[]> files;
	private final DatabaseToolsProperties toolsProperties;
	private final TNSNames tnsNames;
	private Path folder;

	private OracleWalletArchive(Map<String, byte[]> files, DatabaseToolsProperties toolsProperties) throws IOException {
		this.files = files;
		this.toolsProperties = toolsProperties;
		byte[] t = files.get("tnsnames.ora");
		// Without a tnsnames.ora the entries are parsed from an empty stream, so getTNSNames() is
		// never null.
		this.tnsNames = TNSNames.read(new ByteArrayInputStream(t == null ? new byte[0] : t));
	}

	/** Reads the zip (the stream is read to its end, not closed). */
	public static OracleWalletArchive read(InputStream zip) throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(zip);
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			if (!e.isDirectory()) {
				// Drops any folder part, after either kind of slash: "Wallet_X/Tnsnames.ORA"
				// becomes "tnsnames.ora" once lower-cased; two entries with the same bare name
				// keep the later bytes at the earlier position.
				String name = e.getName().substring(Math.max(e.getName().lastIndexOf('/'), e.getName().lastIndexOf('\\')) + 1);
				files.put(name.toLowerCase(), in.readAllBytes());
			}
		}
		if (files.isEmpty()) {
			// Also thrown for a zip holding only folders, since no file entry was kept.
			throw new IOException("Not a wallet archive");
		}
		return new OracleWalletArchive(files, DatabaseToolsProperties.read(files.get("dbtools.properties")));
	}

	/** The entries of the archive's tnsnames.ora (none when it has none). */
	public TNSNames getTNSNames() {
		return tnsNames;
	}

	public DatabaseToolsProperties getDatabaseToolsProperties() {
		return toolsProperties;
	}

	/** True when it holds a tnsnames.ora and a wallet (cwallet.sso or ewallet.p12). */
	public boolean isConfigurable() {
		return files.containsKey("tnsnames.ora") && (files.containsKey("cwallet.sso") || files.containsKey("ewallet.p12"));
	}

	/** Writes the files to a private folder and points the builder's TNS_ADMIN and wallet there. */
	public synchronized void configure(DataSourceBuilder builder) throws IOException {
		if (folder == null) {
			folder = Files.createTempDirectory("wallet");
			// Registered before the files because deleteOnExit removes in reverse order of
			// registration, so the files go first and the folder is empty by its turn.
			folder.toFile().deleteOnExit();
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				Path p = folder.resolve(f.getKey());
				Files.write(p, f.getValue());
				p.toFile().deleteOnExit();
			}
		}
		builder.property("oracle.net.tns_admin", folder.toString());
		builder.property("oracle.net.wallet_location", folder.toString());
		builder.property("oracle.net.ssl_server_dn_match", "true");
		if (toolsProperties.httpsProxy() != null) {
			builder.property("oracle.net.httpsProxyHost", toolsProperties.httpsProxy().getHost());
			// URI.getPort() is -1 when the value names no port, so only an explicit port is passed
			// on.
			if (toolsProperties.httpsProxy().getPort() > 0) {
				builder.property("oracle.net.httpsProxyPort", String.valueOf(toolsProperties.httpsProxy().getPort()));
			}
		}
	}

	public Builder modify() {
		return new Builder(this);
	}

	public static final class Builder {
		private final Map<String, byte[]> files;
		private DatabaseToolsProperties toolsProperties;

		private Builder(OracleWalletArchive from) {
			// A shallow copy: the map is new but the byte arrays are shared with the source
			// instance.
			this.files = new LinkedHashMap<String, byte[]>(from.files);
			this.toolsProperties = from.toolsProperties;
		}

		public Builder databaseToolsProperties(DatabaseToolsProperties p) {
			this.toolsProperties = p;
			return this;
		}

		public OracleWalletArchive build() {
			try {
				return new OracleWalletArchive(files, toolsProperties);
			} catch (IOException e) {
				// The constructor's IOException is rethrown unchecked so that build() declares
				// none.
				throw new IllegalStateException(e);
			}
		}
	}
}
