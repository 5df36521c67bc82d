package oracle.dbtools.conf.wallets;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * A <code>Wallets</code> manages access to a connection pooling configurations'
 * associated secrets. They are stored in a <code>Wallet</code>.
 * <p>
 * A wallet for the pool identified by the last name segment of the configuration
 * folder may be stored in a local secrets folder, or inside the configuration
 * folder itself.
 */
@Provides
public class Wallets {
	private final Path conf;
	private final Path secrets;

	private static final String SECRET_WALLET_SUFFIX = ".wallet";
	private static final String WALLET_PATH = "wallet/cwallet.sso";

	/**
	 * Creates a new <code>Wallets</code>.
	 * @param conf the base path for configuration
	 * @param secrets the base path for secrets
	 */
	@Inject
	public Wallets(@Optional @Named("conf-folder") Path conf, @Optional @Named("secrets-folder") Path secrets) {
		this.conf = conf;
		this.secrets = secrets;
	}

	/**
	 * Reads a wallet from a configuration folder.
	 * <p>
	 * A configuration folder is of the form <code>conf/foo</code>, which means
	 * the last path segment (<code>foo</code>) acts as the name for the wallet.
	 * <p>
	 * The wallet containing the secrets is located either at <code>secrets/foo.wallet</code>
	 * or <code>conf/foo/wallet/cwallet.sso</code>.
	 * 
	 * @param confFolder the configuration folder
	 * @return the secrets wallet, or <code>null</code> if none is found
	 * @throws IOException Thrown if a problem occurred reading the secrets wallet
	 */
	public Wallet read(Path confFolder) throws IOException {
		// Only folders under the conf base path have wallets. With no conf base, or a folder
		// outside it, nothing is found.
		if (conf != null && confFolder.startsWith(conf)) {
			// The pool name is the last path segment. For example, conf/pools/foo gives "foo" and
			// a secrets wallet of secrets/foo.wallet.
			String poolName = confFolder.getFileName().toString();
			if (secrets != null) {
				Path secretsWallet = secrets.resolve(poolName+SECRET_WALLET_SUFFIX);
				// The secrets folder wallet takes precedence over the one inside the configuration
				// folder.
				if (Files.exists(secretsWallet)) {
					return readWallet(secretsWallet);
				}
			}
			Path ssoWallet = confFolder.resolve(WALLET_PATH);
			if (Files.exists(ssoWallet)) {
				return readWallet(ssoWallet);
			}
		}
		return null;
	}

	/**
	 * Writes a wallet for a configuration folder.
	 * <p>
	 * A configuration folder is of the form <code>conf/foo</code>, which means
	 * the last path segment (<code>foo</code>) acts as the name for the wallet.
	 * <p>
	 * The wallet is written to <code>secrets/foo.wallet</code> if that already
	 * exists, and always to <code>conf/foo/wallet/cwallet.sso</code>.
	 * 
	 * @param confFolder the configuration folder
	 * @param wallet the secrets wallet to write
	 * @throws IOException Thrown if a problem occurred writing the wallet
	 */
	public void write(Path confFolder, Wallet wallet) throws IOException {
		// Outside the conf base path, or with no conf base, nothing is written.
		if (conf != null && confFolder.startsWith(conf)) {
			String poolName = confFolder.getFileName().toString();
			if (secrets != null) {
				Path secretsWallet = secrets.resolve(poolName+SECRET_WALLET_SUFFIX);
				// The secrets wallet is only rewritten when it already exists. It is never created
				// here.
				if (Files.exists(secretsWallet)) {
					writeWallet(secretsWallet,wallet);
				}
			}
			Path ssoWallet = confFolder.resolve(WALLET_PATH);
			// The wallet inside the configuration folder is always written, so read still finds it
			// when no secrets wallet exists.
			writeWallet(ssoWallet, wallet);
		}
	}

	private Wallet readWallet(Path walletResource) throws WalletException, IOException {
		try (InputStream in = Files.inputStream(walletResource)) {
			Wallet wallet = Wallet.read(in);
			return wallet;
		}
	}

	private void writeWallet(Path walletFile, Wallet wallet) throws IOException {
		// The wallet directory may not exist yet for a new pool, so it is created first.
		Files.mkdirs(walletFile.getParent());
		try (OutputStream out = Files.outputStream(walletFile)) {
			wallet.write(out);
		}
	}
}
