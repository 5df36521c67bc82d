/*
 * Cache key for dispatcher choices. It captures the request's path info, HTTP method and tenant
 * mapping attribute, and compares and hashes on those three values only. The locator and request
 * ride along so the cache loader can make its choice, but any two requests with the same three
 * values share one key, whatever locator or request they carry.
 */
package oracle.dbtools.http.dispatch;

import java.util.Objects;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.InstanceLocator;

public class DispatcherRequest {
  final InstanceLocator locator;
  final String path;
  final String method;
  final ServletRequest request;
  /**
   * Read from the request attribute named by TARGET_TENANT_MAPPING_IDENTIFIER; null when that
   * attribute is absent or the request is not HTTP.
   */
  final String targetTenantMappingIdentifier;

  private DispatcherRequest(InstanceLocator locator, ServletRequest request) {
    this.locator = locator;
    this.request = request;
    UriRequest uri = UriRequest.uriRequest(request);
    path = uri.getPathInfo();
    // Non-HTTP requests have neither a method nor the tenant attribute, so both stay null.
    // Objects.equals treats two nulls as equal, so such requests are told apart only by path.
    if (request instanceof HttpServletRequest) {
      HttpServletRequest httpServletRequest = (HttpServletRequest)request;
      method = httpServletRequest.getMethod();
      targetTenantMappingIdentifier = (String)httpServletRequest.getAttribute(TARGET_TENANT_MAPPING_IDENTIFIER);
    } else {
      method = null;
      targetTenantMappingIdentifier = null;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DispatcherRequest other = (DispatcherRequest)obj;
    if (!Objects.equals(targetTenantMappingIdentifier, other.targetTenantMappingIdentifier)) {
      return false;
    }
    if (!Objects.equals(method, other.method)) {
      return false;
    }
    return Objects.equals(path, other.path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(targetTenantMappingIdentifier, path, method);
  }
  
  @Override
  public String toString() {
    return "DispatcherRequest [method=" + method + " target=" + targetTenantMappingIdentifier + " path=" + path + "]";
  }

  public static Builder builder(InstanceLocator locator, ServletRequest request) {
    return new Builder(locator, request);
  }

  public static class Builder {
    private final InstanceLocator locator; 
    private final ServletRequest request;

    Builder(InstanceLocator locator, ServletRequest request) {
      this.locator = locator;
      this.request = request;
    }
    
    DispatcherRequest build() {
      return new DispatcherRequest(locator, request);
    }

  }
  
  /**
   * The suffix is appended with no separator, so the attribute name is
   * oracle.dbtools.http.dispatch.DispatcherRequestTenantMappingIdentifier.
   */
  public static final String TARGET_TENANT_MAPPING_IDENTIFIER = DispatcherRequest.class.getName() + "TenantMappingIdentifier";
  public static final String MAPPED_SCHEMA_ALIAS = DispatcherRequest.class.getName() + "MappedSchemaAlias";

}
