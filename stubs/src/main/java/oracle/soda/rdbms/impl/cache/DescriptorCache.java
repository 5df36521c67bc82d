// Stand-in for oracle.soda.rdbms.impl.cache.DescriptorCache: the collection descriptors of one schema.
package oracle.soda.rdbms.impl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DescriptorCache {
  private final Map<String, Object> descriptors = new ConcurrentHashMap<>();

  public Object get(String collection) {
    return descriptors.get(collection);
  }

  public void put(String collection, Object descriptor) {
    descriptors.put(collection, descriptor);
  }

  public void remove(String collection) {
    descriptors.remove(collection);
  }
}
