/*
 * Loads the tenant mapping for an identifier, empty when it has none.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;

/**
 * Finds the tenant mapping of an identifier.
 */
public interface TenantMappingLoader {
	Optional<TenantMapping> load(TenantMappingIdentifier id) throws IOException;
}
