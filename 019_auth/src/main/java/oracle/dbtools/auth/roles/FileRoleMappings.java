/*
 * Builds role mappings from a role-mapping file in the configuration folder. The injected
 * constructor reads the file into a map and hands it to the map-based constructor. That
 * constructor turns each entry into a RoleNamePattern rule and collects the rules in a
 * RoleMappingsImpl, which mapRoles uses for every lookup.
 */
package oracle.dbtools.auth.roles;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides({ RoleMappings.class })
@ApplicationScoped
public class FileRoleMappings implements RoleMappings {

    FileRoleMappings(Log log, Map<String, String> rules) {
	final RoleMappingsImpl.Builder mappings = new RoleMappingsImpl.Builder(log);
	// Each key is the source role pattern, and each value is split by Text.commaDelimited into the
	// target role names.
	for (final Map.Entry<String, String> rule : rules.entrySet()) {
	    final String from = rule.getKey();
	    final String[] to = Text.commaDelimited(rule.getValue());
	    final RoleMappingRule mapping = new RoleNamePattern(from, to);
	    mappings.add(mapping);
	}
	this.mappings = mappings.build();
    }

    @Inject
    FileRoleMappings(Log log, @Optional @Named("conf-folder") Path confFolder) {
	// Reading happens before the delegating constructor runs, so a missing or unreadable file
	// still produces a working, empty set of mappings.
	this(log, read(log, confFolder));
    }

    @Override
    public Collection<String> mapRoles(Iterable<String> roles) {
	return mappings.mapRoles(roles);
    }

    private static Map<String, String> read(Log log, Path confFolder) {
	if (confFolder != null) {
	    try {
		final Path file = roleMappingPath(confFolder);
		// This existence check applies to whichever path roleMappingPath chose, including a legacy
		// path that is not there.
		if (Files.exists(file)) {
		    final ConfigurationMap mappings = ConfigurationMap.read(file);
		    return mappings.toMap();
		}
	    } catch (final IOException e) {
		// An IOException is logged at fine level only and is not thrown again, so the result falls
		// through to an empty map.
		log.fine(e);
	    }
	}
	// This empty map is returned when the folder is null, when no file exists, or when reading
	// fails.
	return Maps.empty();
    }
    
    /*
     * Prefers the file in the global folder, falling back to the legacy location.
     */
    private static Path roleMappingPath(Path confFolder) {
	Path revisedLocation = confFolder.resolve(GLOBAL_ROLE_MAPPING_XML);
	if(Files.exists(revisedLocation)) {
	    return revisedLocation;
	}
	// The legacy path is returned without checking that it exists, and the caller makes that
	// check.
	return confFolder.resolve(LEGACY_ROLE_MAPPING_XML);
    }

    private static final String GLOBAL_ROLE_MAPPING_XML = "global/role-mapping.xml";
    private static final String LEGACY_ROLE_MAPPING_XML = "role-mapping.xml";
    
    private final RoleMappingsImpl mappings;
}
