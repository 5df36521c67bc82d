// Stand-in for oracle.json.common.SharedServices: what all sessions share (configuration, metadata caches).
package oracle.json.common;

import oracle.soda.rdbms.impl.cache.CacheOfDescriptorCaches;

public class SharedServices {
  private final Configuration conf;
  private final CacheOfDescriptorCaches caches = new CacheOfDescriptorCaches();

  public SharedServices(Configuration conf) {
    this.conf = conf;
  }

  public Configuration getConfiguration() {
    return conf;
  }

  public CacheOfDescriptorCaches getCacheOfDescriptorCaches() {
    return conf.isCacheEnabled() ? caches : null;
  }
}
