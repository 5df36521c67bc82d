/*
 * Resolves alias command messages from the resource bundle named after this class; it is visible
 * only inside the alias package.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translatable user-visible messages of the alias commands.
 */
final class Messages {
    private final static String BUNDLE_NAME = Messages.class.getName();
    /**
     * getBundle throws MissingResourceException when the bundle is absent, so class initialization
     * fails instead of individual lookups.
     */
    private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /** The message for key, or "!key!" when the bundle lacks it. */
    static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // The key comes back between exclamation marks, so key x gives "!x!".
            return '!' + key + '!';
        }
    }
}
