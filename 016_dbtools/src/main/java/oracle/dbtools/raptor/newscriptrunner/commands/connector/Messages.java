package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

/**
 * Translatable user-visible messages used by the package.
 * 
 */
final class Messages extends NLSMessages
{
  /**
   * Name of resource bundle.
   */
  private final static String BUNDLE_NAME = Messages.class.getName();

  /**
   * Resource bundle mapping message keys to text.
   */
  private final static ResourceBundle RESOURCE_BUNDLE =
                                                  ResourceBundle
                                                    .getBundle(BUNDLE_NAME);

  /**
   * Message keys.
   */
  enum Key {
    INVALID_USERNAME,
    URL_UNAVAILABLE,
    INVALID_PROXY,
    CLOUD_ARCHIVE_INVALID,
    CLOUD_INVALID,
    INVALID_WALLET_URL,
    JCE_NOT_INSTALLED,
    INVALID_PREFIX,
    NO_DRIVER,
    ERROR_TOO_MANY_AUTHENTICATION_TYPES,
    ERROR_AUTHENTICATION_TYPE_MISSING
  }

  /**
   * Constructor.
   */
  private Messages()
  {
  }

  /**
   * Get message for given key.
   * 
   * @param key key
   * @return message
   */
  static String getString(Key key)
  {
    // With a current script context the text is looked up through NLSMessages with that context's
    // connection; without one, the static bundle is used.
    try
    {
    	if (ScriptRunnerContext.getCurrentContext()!=null) {
    		Connection conn=(ScriptRunnerContext.getCurrentContext().getCurrentConnection());
    		return getString(BUNDLE_NAME, key.toString(),conn);
    	}
      return RESOURCE_BUNDLE.getString(key.toString());
    }
    catch (MissingResourceException e)
    {
      return "!" + key.toString() + "!";
    }
  }
}
