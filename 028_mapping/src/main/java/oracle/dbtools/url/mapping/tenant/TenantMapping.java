package oracle.dbtools.url.mapping.tenant;

/**
 * What a request is mapped to: a database pool and the requests it serves.
 */
public interface TenantMapping {
}
