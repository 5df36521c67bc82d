/*
 * JAXB root for the url-mapping XML document: a pool-config element in its own namespace, holding
 * one pool element per mapping and bound field by field.
 */
package oracle.dbtools.url.mapping.file;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.Iterables;

@XmlRootElement(name = "pool-config", namespace = PoolConfig._NS)
@XmlAccessorType(XmlAccessType.FIELD)
class PoolConfig {

  PoolConfig() {}
  
  /**
   * Copies the given mappings into the list that is marshalled.
   */
  PoolConfig(Iterable<PoolMapping> mappings) {
    Iterables.add(poolMappings, mappings);
  }
  
  /**
   * Returns the live list, not a copy.
   */
  public List<PoolMapping> mappings() {
    return poolMappings;
  }
  
  @XmlElement(name = "pool", namespace = _NS)
  private final List<PoolMapping> poolMappings = new ArrayList<>();
  
  /**
   * Namespace shared with the pool element in PoolMapping, so the two bind as one document.
   */
  final static String _NS = "http://xmlns.oracle.com/apex/pool-config";
}
