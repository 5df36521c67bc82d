/*
 * Looks up localized auth message text in a resource bundle that is loaded once, with the default
 * locale, into a single shared instance, and every static lookup delegates to that instance.
 * Missing keys never throw from the string and format lookups; they come back wrapped in
 * exclamation marks, so "X" becomes "!X!". from builds a TranslatableMessage tied to this class so
 * it can be translated later. getBundle(Locale) loads a fresh bundle for another locale instead of
 * using the cached one.
 */
package oracle.dbtools.auth;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class AuthMessages {
	public static final String CredentialsAttemptsDescription = "CredentialsAttemptsDescription";
	public static final String JWT_PROFILE_ENABLED = "JWT_PROFILE_ENABLED";
	public static final String CredentialsLockTimeDescription = "CredentialsLockTimeDescription";
	public static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";
	public static final String JWKS_READ_TIMEOUT = "JWKS_READ_TIMEOUT";
	public static final String BearerTokens_3 = "BearerTokens.3";
	public static final String JWKS_MAX_SIZE = "JWKS_MAX_SIZE";
	public static final String JWKS_MIN_INTERVAL = "JWKS_MIN_INTERVAL";
	public static final String BearerTokens_0 = "BearerTokens.0";
	public static final String JWT_ALLOWED_SKEW = "JWT_ALLOWED_SKEW";
	public static final String BearerTokens_2 = "BearerTokens.2";
	public static final String BearerTokens_1 = "BearerTokens.1";
	public static final String JWKS_CONNECTION_TIMEOUT = "JWKS_CONNECTION_TIMEOUT";
	public static final String CredentialsFileDescription = "CredentialsFileDescription";
	public static final String JWT_ALLOWED_AGE = "JWT_ALLOWED_AGE";
	public static final String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";

    /**
     * Base name shared by the cached instance and getBundle(Locale), so both resolve the same
     * family of properties files.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.auth.AuthMessages"; //$NON-NLS-1$

    private static final AuthMessages INSTANCE = new AuthMessages();

    private final ResourceBundle m_bundle;

    private AuthMessages() {
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), AuthMessages.class.getClassLoader());
    }
    
    
    public static TranslatableMessage from(String messageId) {
        return from(messageId, new Object[0]);
    }

    public static TranslatableMessage from(String messageId, Object... arguments) {
        return new TranslatableMessage(AuthMessages.class, messageId, "" /*comment*/, arguments);
    }
    
    
    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        }
        catch (MissingResourceException e) {
            // Returning a marked key instead of throwing keeps callers working when a translation
            // is absent and makes the gap visible in output.
            return '!' + key + '!';
        }
    }


    public static String getString(String key ) {
        return INSTANCE.getStringImpl(key);
    }
    
    public static String get(String key ) {
        return getString(key);
    }
    
    protected String formatImpl(String key, Object... arguments) {
        try {
            
            // MessageFormat fills placeholders such as {0} with the arguments in order; a missing
            // key skips formatting and returns the marked key.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        }
        catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public final Integer getIntegerImpl(String key) {
        String s = getStringImpl(key);
        // A value of one letter is read as a character code rather than as a number, so "Y" yields
        // 89. Anything else must parse as a decimal integer, so the "!key!" text returned for a
        // missing key makes Integer.valueOf throw NumberFormatException.
        if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
            return new Integer(s.charAt(0));
        }

        return Integer.valueOf(s);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    public static ResourceBundle getBundle(Locale locale) {
        // A null locale falls back to the default locale.
        return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, AuthMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.m_bundle;
    }
}
