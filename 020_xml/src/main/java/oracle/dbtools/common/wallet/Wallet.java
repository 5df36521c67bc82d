/*
 * Immutable map of named secrets with a builder, read from and written to the java.util.Properties
 * XML format. write copies every secret into a Properties object and stores it as UTF-8; read
 * loads such a document back into a new wallet.
 */
package oracle.dbtools.common.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A set of named secrets. A wallet is stored as an XML properties document, one entry per
 * secret; it is not encrypted, so its file must be readable by its owner only.
 */
public final class Wallet {
	private final Map<String, String> secrets;

	private Wallet(Map<String, String> secrets) {
		this.secrets = Collections.unmodifiableMap(secrets);
	}

	public static Builder builder() {
		return new Builder(new LinkedHashMap<>());
	}

	/**
	 * Reads a wallet written by {@link #write(OutputStream)}.
	 */
	public static Wallet read(InputStream in) throws WalletException {
		Properties properties = new Properties();
		try {
			// loadFromXML also throws InvalidPropertiesFormatException, an IOException, for a
			// malformed document, so every failure becomes a WalletException with its cause kept.
			properties.loadFromXML(in);
		} catch (IOException e) {
			throw new WalletException("The wallet could not be read: " + e.getMessage(), e);
		}
		Map<String, String> secrets = new LinkedHashMap<>();
		// Properties keeps no order, so secrets come back in no particular order, not the order
		// they were added.
		for (String name : properties.stringPropertyNames()) {
			secrets.put(name, properties.getProperty(name));
		}
		return new Wallet(secrets);
	}

	public void write(OutputStream out) throws IOException {
		Properties properties = new Properties();
		// Properties rejects null names or secrets with NullPointerException.
		properties.putAll(secrets);
		// A null comment writes no comment element.
		properties.storeToXML(out, null, "UTF-8");
	}

	/**
	 * @return the secret, or <code>null</code> when the wallet holds none of that name
	 */
	public String get(String name) {
		return secrets.get(name);
	}

	public static final class Builder {
		private final Map<String, String> secrets;

		private Builder(Map<String, String> secrets) {
			// The builder fills this map and build copies it, so adds after build leave a built
			// wallet unchanged.
			this.secrets = secrets;
		}

		public Builder add(String name, String secret) {
			secrets.put(name, secret);
			return this;
		}

		public Wallet build() {
			return new Wallet(new LinkedHashMap<>(secrets));
		}
	}
}
