// Stand-in for oracle.json.common.Configuration: settings read from Properties (called members only).
package oracle.json.common;

import java.util.Enumeration;
import java.util.Properties;

public class Configuration {
  protected final Properties params;

  public Configuration(Properties params) {
    this.params = params;
  }

  public String get(String key) {
    return params.getProperty(key);
  }

  public String get(String key, String def) {
    return params.getProperty(key, def);
  }

  public String getPassword(String key) {
    return params.getProperty(key);
  }

  @SuppressWarnings("unchecked")
  public Enumeration<String> propertyNames() {
    return (Enumeration<String>) params.propertyNames();
  }

  /** Metadata caching, set by the "soda.metadata.cache" setting. */
  public boolean isCacheEnabled() {
    return Boolean.parseBoolean(params.getProperty("soda.metadata.cache", "false"));
  }
}
