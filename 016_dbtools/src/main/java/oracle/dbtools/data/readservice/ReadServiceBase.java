/*
 * Gives ReadService implementations shared helpers: generated default column names, optional
 * response locales, a replaceable logger and message lookup. translate reads the message from
 * ReadResources; once setResponseLocales has supplied locales, it wraps that text in a
 * TranslatableMessage rendered for those locales, otherwise it returns the plain resource text.
 */
package oracle.dbtools.data.readservice;

import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Logger;

import oracle.dbtools.data.common.TranslatableMessage;

public abstract class ReadServiceBase implements ReadService {
	
  private Logger LOGGER = Logger.getLogger(this.getClass().getName());
  private Iterable<Locale> _responseLocales;

  public String[] getDefaultColumnNames(int columnCount) {
    ArrayList<String> names = new ArrayList<String>();
    for (int i = 0; i < columnCount; i++) {
      // Names are numbered from one, so a count of 3 gives COLUMN1, COLUMN2, COLUMN3; a count of
      // zero or less gives an empty array.
      names.add("COLUMN"+(i+1));
    }
    return names.toArray(new String[names.size()]);
  }

  protected Iterable<Locale> getResponseLocales() { return _responseLocales; }
  protected void setResponseLocales(Iterable<Locale> responseLocales) { _responseLocales = responseLocales; }

  protected void setLogger(Logger logger) { LOGGER = logger; }

  protected final String translate(String messageId, Object[] args) {
    if (_responseLocales == null) return ReadResources.format(messageId, args);
    else return new TranslatableMessage(ReadResources.class, messageId, ReadResources.format(messageId, args), args).toString(_responseLocales);
  }
  protected final String translate(String messageId) {
    if (_responseLocales == null) return ReadResources.getString(messageId);
    else return new TranslatableMessage(ReadResources.class, messageId, ReadResources.getString(messageId)).toString(_responseLocales);
  }

}
