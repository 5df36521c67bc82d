/*
 * Authenticates a user name and password by asking the callback handler for both and reading the
 * credentials file through ConfigurationMap.read on every call. The user's entry is split into the
 * hash part and the comma-separated roles, and a salted SHA-256 digest of the given password is
 * compared with the stored one. A missing user or file, an unusable handler or a read failure is
 * unknown; a malformed entry or a wrong password is invalid with the basic challenge.
 */
package oracle.dbtools.auth.file;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Checks user names and passwords against the credentials file <code>global/credentials.xml</code>
 * of the configuration folder. The file is a configuration file (XML properties) with one entry per
 * user: the key is the user name, the value is
 * <code>sha256:SALT:HASH;ROLE,ROLE...</code>, where HASH is the Base64 SHA-256 digest of SALT
 * followed by the password (UTF-8). The file is read on each check, so edits take effect at once.
 */
@Provides
public class FileAuthenticator implements Authenticator {
	private static final String CREDENTIALS_FILE = "global/credentials.xml";

	private final Log log;
	private final Path file;

	@Inject
	public FileAuthenticator(Log log, @Optional @Named("conf-folder") Path confFolder) {
		this.log = log;
		// Without a configuration folder the file stays null and every check is unknown.
		this.file = confFolder == null ? null : confFolder.resolve(CREDENTIALS_FILE);
	}

	/**
	 * @return {@link oracle.dbtools.auth.AuthenticationStatus#UNKNOWN} without user name and password or
	 *         for a user the file does not hold; else valid, with the user's roles, or invalid
	 */
	@Override
	public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
		NameCallback name = new NameCallback("user");
		PasswordCallback password = new PasswordCallback("password", false);
		try {
			callbackHandler.handle(new Callback[] { name, password });
		} catch (IOException | UnsupportedCallbackException e) {
			return AuthenticationResult.unknown();
		}
		if (name.getName() == null || password.getPassword() == null || file == null || !Files.exists(file)) {
			return AuthenticationResult.unknown();
		}
		try {
			String entry = ConfigurationMap.read(file).get(name.getName());
			if (entry == null) {
				return AuthenticationResult.unknown();
			}
			// Example: sha256:s1:ABC=;admin,dev splits into the credential sha256:s1:ABC= and the
			// roles from admin,dev; with no semicolon the user gets no roles.
			int semicolon = entry.indexOf(';');
			String credential = semicolon < 0 ? entry : entry.substring(0, semicolon);
			String[] roles = semicolon < 0 ? new String[0] : Text.commaDelimited(entry.substring(semicolon + 1));
			String[] parts = credential.split(":");
			// A salt containing a colon splits into more than three parts and is treated as
			// malformed.
			if (parts.length != 3 || !"sha256".equals(parts[0])) {
				log.warning("The credentials of " + name.getName() + " in " + file + " are not of the form sha256:SALT:HASH");
				return AuthenticationResult.invalid(Challenges.BASIC);
			}
			String hash = hash(parts[1], new String(password.getPassword()));
			// Base64 text is ASCII, so comparing its bytes is exact; MessageDigest.isEqual
			// compares the whole arrays rather than stopping at the first difference.
			if (!MessageDigest.isEqual(hash.getBytes(StandardCharsets.US_ASCII), parts[2].getBytes(StandardCharsets.US_ASCII))) {
				return AuthenticationResult.invalid(Challenges.BASIC);
			}
			return AuthenticationResult.valid(name.getName()).add(roles).build();
		} catch (IOException e) {
			log.warning(e);
			return AuthenticationResult.unknown();
		} finally {
			// The password's characters are cleared on every exit from this block, whatever the
			// outcome.
			password.clearPassword();
		}
	}

	/**
	 * @return the Base64 SHA-256 digest of the salt followed by the password
	 */
	static String hash(String salt, String password) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			return Base64.getEncoder().encodeToString(sha.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support SHA-256, so this exception is not expected in
			// practice.
			throw new IllegalStateException(e);
		}
	}
}
