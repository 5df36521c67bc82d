/*
 * Looks up user-facing text in the resource bundle named after this class, which one private
 * instance loads once for the default locale and every static accessor uses. Callers can read a
 * string, format it with MessageFormat arguments, parse it as an integer, or wrap a key with
 * from() into a TranslatableMessage. The constants are the bundle keys. A key missing from the
 * bundle comes back as the key between exclamation marks instead of an exception.
 */
package oracle.dbtools.rest;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class RestServicesMessages
{
  public static final String DESCRIP_REST_PREHOOK = "DESCRIP_REST_PREHOOK";

  public static final String DESCRIP_PUBLIC_PROPERTIES_URL = "DESCRIP_PUBLIC_PROPERTIES_URL";

  public static final String DESCRIP_OWA_TRACE_SQL = "DESCRIP_OWA_TRACE_SQL";

  public static final String INVALID_REQUEST_PARAMETER_VALUE = "INVALID_REQUEST_PARAMETER_VALUE";

  public static final String DESCRIP_MAX_ITEMS_PER_PAGE = "DESCRIP_MAX_ITEMS_PER_PAGE";

  public static final String DESCRIP_STATIC_XML_MODULES_ENABLED = "DESCRIP_STATIC_XML_MODULES_ENABLED";

  public static final String EmptyPayload = "EmptyPayload";

  public static final String INVALID_ETAG_HEADER_FORMAT = "INVALID_ETAG_HEADER_FORMAT";

  public static final String InvalidFormatException = "InvalidFormatException";

  /**
   * The bundle must resolve under this class's fully qualified name through this class's class
   * loader.
   */
  private static final String BUNDLE_NAME = RestServicesMessages.class.getName();

  private static final RestServicesMessages INSTANCE = new RestServicesMessages();

  private final ResourceBundle m_bundle;

  private RestServicesMessages()
  {
    m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), RestServicesMessages.class.getClassLoader());
  }

  public static TranslatableMessage from(String messageId)
  {
    return from(messageId, new Object[0]);
  }

  public static TranslatableMessage from(String messageId, Object... arguments)
  {
    return new TranslatableMessage(RestServicesMessages.class, messageId, "" , arguments); //$NON-NLS-1$
  }

  protected String getStringImpl(String key)
  {
    try
    {
      return m_bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key yields a visible marker, e.g. "!EmptyPayload!", so the gap shows up in
      // output instead of failing the caller.
      return '!' + key + '!';
    }
  }

  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(String key)
  {
    return RestServicesMessages.getString(key);
  }

  protected String formatImpl(String key, Object... arguments)
  {
    try
    {
      // Only a missing key is caught, and then the arguments are dropped. An
      // IllegalArgumentException from a malformed pattern still propagates.
      return MessageFormat.format(m_bundle.getString(key), arguments);
    }
    catch (MissingResourceException e)
    {
      return '!' + key + '!';
    }
  }

  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }

  public final Integer getIntegerImpl(String key)
  {
    String s = getStringImpl(key);
    // A single letter becomes its character code, e.g. "A" gives 65. Anything else, such as "12",
    // goes to Integer.valueOf, which throws NumberFormatException for non-numeric text, including
    // the "!key!" marker of a missing key.
    if (s.length() == 1 && Character.isLetter(s.charAt(0)))
    {
      return new Integer(s.charAt(0));
    }
    else
    {
      return Integer.valueOf(s);
    }
  }

  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }

  public static ResourceBundle getBundle(Locale locale)
  {
    // A null locale means the default locale. This loads a bundle for the given locale rather than
    // returning the one held by the instance.
    return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, RestServicesMessages.class.getClassLoader());
  }

  public static ResourceBundle getBundle()
  {
    return INSTANCE.m_bundle;
  }
}
