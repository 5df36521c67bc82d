/*
 * One pool entry in the mapping file: a URL pattern that selects a named connection pool, plus an
 * optional schema or workspace, service name, and update time. Only one of the three pattern
 * attributes is set, and which one is set decides the mapping type. pattern() and type() both
 * check them in the same order: base path, then base URL, then URI pattern. The schema value is
 * likewise stored either as schema-name or as workspace-id depending on the schema type.
 */
package oracle.dbtools.url.mapping.file;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Timestamps;

@XmlRootElement(name = "pool", namespace = PoolConfig._NS)
@XmlType(propOrder = { "poolName", "basePath", "baseURL", "uriPattern", "schemaName", "workspaceId", "updated" })
@XmlAccessorType(XmlAccessType.FIELD)
public class PoolMapping {

  PoolMapping() {}
  
  PoolMapping(MappingType type, String pattern, String poolName, SchemaType schemaType, String schemaName, String serviceName) {
    this(type, pattern, poolName, schemaType, schemaName, serviceName, System.currentTimeMillis());
  }
  
  // Example: type BASE_PATH with pattern "/hr" sets only basePath, so pattern() returns "/hr" and
  // type() returns BASE_PATH. Any schema type other than SCHEMA, NONE included, stores the name in
  // workspaceId, so schemaType() then reports APEX_WORKSPACE if the name is not null.
  PoolMapping(MappingType type, String pattern, String poolName, SchemaType schemaType, String schemaName, String serviceName, long updated) {
    switch (type) {
      case BASE_PATH: basePath = pattern; break;
      case BASE_URL:  baseURL  = pattern; break;
      default:        uriPattern = pattern; break;
    }
    this.poolName = poolName;
    
    switch (schemaType) {
      case SCHEMA: this.schemaName  = schemaName; break;
      default:     this.workspaceId = schemaName;
    }
    this.serviceName = serviceName;
    // -1 stands for no update time and leaves the attribute out; updated() maps null back to -1.
    this.updated = updated == -1L ? null : Timestamps.toString(updated);
  }
  
  
  // Compares pattern, pool name, workspace id, service name and derived type; schema-name and the
  // update time are ignored.
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    PoolMapping other = (PoolMapping) obj;
    if (pattern() == null) {
      if (other.pattern() != null)
        return false;
    } else if (!pattern().equals(other.pattern()))
      return false;
    if (poolName == null) {
      if (other.poolName != null)
        return false;
    } else if (!poolName.equals(other.poolName))
      return false;
    if (workspaceId == null) {
      if (other.workspaceId != null)
        return false;
    } else if (!workspaceId.equals(other.workspaceId))
      return false;
    if (serviceName == null) {
      if (other.serviceName != null)
        return false;
    } else if (!serviceName.equals(other.serviceName))
      return false;
    if (type() == null) {
      if (other.type() != null)
        return false;
    } else if (!type().equals(other.type()))
      return false;
    return true;
  }



  // Mixes uriPattern and the raw type attribute, not pattern() and type() as equals does.
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((uriPattern == null) ? 0 : uriPattern.hashCode());
    result = prime * result + ((poolName == null) ? 0 : poolName.hashCode());
    result = prime * result + ((workspaceId == null) ? 0 : workspaceId.hashCode());
    result = prime * result + ((serviceName == null) ? 0 : serviceName.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }



  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("PoolMapping [type=");
    builder.append(type());
    builder.append(", pattern=");
    builder.append(pattern());
    builder.append(", poolName=");
    builder.append(poolName);
    builder.append(", schemaName=");
    builder.append(workspaceId);
    builder.append(", serviceName=");
    builder.append(serviceName);
    builder.append(", updated=");
    builder.append(updated);
    builder.append("]");
    return builder.toString();
  }



  // If several pattern attributes are present in the XML, base path wins over base URL, which wins
  // over URI pattern.
  public String pattern() {
    if (basePath != null) {
      return basePath;
    } else if (baseURL != null) {
      return baseURL;
    } else {
      return uriPattern;
    }
  }
  
  public String poolName() {
    return poolName;
  }
  
  // A schema name takes precedence over a workspace id; with neither, the type is NONE.
  SchemaType schemaType() {
    if (schemaName != null) {
      return SchemaType.SCHEMA;
    } else if (workspaceId != null) {
      return SchemaType.APEX_WORKSPACE;
    } else {
      return SchemaType.NONE;
    }
  }
  
  String schemaName() {
    if (schemaName != null) {
      return schemaName;
    } else {
      return workspaceId;
    }
  }
  
  String workspaceName() {
    return workspaceId;
  }
  
  String serviceName() {
    return serviceName;
  }
  
  public MappingType type() {
    if (basePath != null) {
      return MappingType.BASE_PATH;
    } else if (baseURL != null) {
      return MappingType.BASE_URL;
    } else {
      return MappingType.REGEX;
    }
  }

  long updated() {
    if (updated == null) {
      return -1L;
    } else {
      return Timestamps.valueOf(updated);
    }
  }
  
  public enum SchemaType {
    NONE,
    APEX_WORKSPACE,
    SCHEMA
  }
  
  public enum MappingType {
    BASE_PATH("base-path"),
    BASE_URL("base-url"),
    REGEX ("uri-pattern");
    
    private final String attributeName;
    
    private MappingType(String attributeName) {
      this.attributeName = attributeName;
    }
    
    public String attributeName() {
      return attributeName;
    }
    
    /**
     * Overloads equals(Object) rather than overriding it; it matches the XML attribute name,
     * ignoring case.
     */
    public boolean equals(CharSequence text) {
      if (text == null) return false;
      return attributeName.equalsIgnoreCase(  text.toString());
    }
    
    /**
     * Null or empty text gives REGEX. Otherwise it first tries the constant name in upper case, so
     * "base_path" gives BASE_PATH. It then tries an exact, case-sensitive match on the attribute
     * name, so "base-url" gives BASE_URL. Text that matches neither stays REGEX.
     */
    static MappingType parse(String text) {
      MappingType type = REGEX;
      
      if (!NullOrEmpty.nullOrEmpty(text)) {
        try {
          type = MappingType.valueOf(text.toUpperCase());
        } catch (IllegalArgumentException e) {
          for (MappingType candidate: values()) {
            if (candidate.attributeName().equals(text)) {
              type = candidate;
              break;
            }
          }
        }
      }
      
      return type;
    }
  }
  
  @XmlAttribute(name = "uri-pattern")
  private String uriPattern;
  
  @XmlAttribute(name = "base-path")
  private String basePath;
  
  @XmlAttribute(name = "base-url")
  private String baseURL;
  
  @XmlAttribute(name = "name")
  private String poolName;
  
  @XmlAttribute(name = "workspace-id")
  private String workspaceId;
  
  @XmlAttribute(name = "schema-name")
  private String schemaName;
  
  @XmlAttribute(name = "service-name")
  private String serviceName;

  // No constructor assigns this field; it holds a value only when read from XML.
  @XmlAttribute
  private String type;

  // Stored as text produced by Timestamps.toString and converted back by updated().
  @XmlAttribute
  private String updated;
}
