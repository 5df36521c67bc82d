/*
 * Extends the host-to-service-name reader for a configuration path with a LocalPoolLocator, which
 * callers read back as the default pool locator. The private constructor leaves the of factory as
 * the only way to create one.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.plugin.api.logging.Log;

class LocalHostsToServiceName extends HostsToServiceName {
  
  final LocalPoolLocator locator;

  private LocalHostsToServiceName(Log log, Path configPath, LocalPoolLocator locator) {
    super(log, configPath);
    this.locator = locator;
  }
  
  LocalPoolLocator defaultPoolLocator() {
    return locator;
  }
  
  static LocalHostsToServiceName of(Log log, Path configPath, LocalPoolLocator locator) {
    return new LocalHostsToServiceName(log, configPath, locator);
  }
}
