/*
 * Immutable value holding a host name, its configuration path and a last-modified time, exposed
 * through HostContext. The constructor is private, so instances come only from the of factory.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.plugin.api.conf.HostContext;

public class HostContextImpl implements HostContext  {

  private final String host;
  private final Path path;
  /**
   * Stored exactly as passed to of, with no unit conversion.
   */
  private final long lastModified;

  private HostContextImpl(
      String host,
      Path path,
      long lastModified) {
    this.host = host;
    this.path = path;
    this.lastModified = lastModified;
  }

  @Override
  public String host() {
    return host;
  }

  @Override
  public Path hostPath() {
    return path;
  }

  @Override
  public long lastModifiedTime() {
    return lastModified;
  }

  @Override
  public String toString() {
    return "HostContextImpl [host=" + host + ", path=" + path + ", lastModified=" + lastModified + "]";
  }

  public static HostContext of(String host, Path path, long lastModified) {
    return new HostContextImpl(host, path, lastModified);
  }

}
