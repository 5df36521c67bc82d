// Stand-in for oracle.soda.rdbms.impl.cache.CacheOfDescriptorCaches: one descriptor cache per schema.
package oracle.soda.rdbms.impl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheOfDescriptorCaches {
  private final Map<String, DescriptorCache> caches = new ConcurrentHashMap<>();

  public DescriptorCache putIfAbsentAndGet(String schema) {
    return caches.computeIfAbsent(schema, s -> new DescriptorCache());
  }
}
