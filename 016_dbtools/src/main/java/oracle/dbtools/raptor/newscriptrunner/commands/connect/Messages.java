/*
 * Resolves localized text for this package's message keys, preferring the connection-aware lookup
 * of NLSMessages when a script context is current.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

final class Messages extends NLSMessages {

    enum Key {
        
        CONNECTION_WARNINGS,

        CONNECTED_TO,

        DUPLICATE_OPTION,

        AMBIGUOUS_CONNECT_REQUEST,

        UNRECOGNIZED_CONNECT_REQUEST,

        OPTION_OVERRIDE,

        MISSING_OPTION_VALUE,

        UNEXPECTED_VALUE,

        PROPERTY_NOT_SETTABLE,

        INVALID_SET_CONNECT_VALUE,

        NO_CONNECTION_TO_CLONE,

        NO_CONNECTION_TO_SAVE;
    }

    private final static String BUNDLE_NAME = Messages.class.getName();

    /**
     * Loaded once at class initialization from a bundle named after this class.
     */
    private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * With a current context, the key is looked up through NLSMessages with that context's
     * connection; otherwise the default bundle is read. A MissingResourceException from either
     * path returns the key wrapped in bangs, for example !CONNECTED_TO!.
     */
    static String getString(Key key) {
        try {
            if (ScriptRunnerContext.getCurrentContext() != null) {
                Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
                return getString(BUNDLE_NAME, key.toString(), conn);
            }
            return RESOURCE_BUNDLE.getString(key.toString());
        } catch (MissingResourceException e) {
            return '!' + key.toString() + '!';
        }
    }

}
