/*
 * Builds one privilege when constructed, named by this class's package plus
 * "ConfigurationPrivilege" and granted to the "Listener Administrator" role, and returns it by
 * exact name lookup.
 */
package oracle.dbtools.conf.rest;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * A ConfigPrivilegeProvider is a privilege provider. It provides
 * the base ConfigurationPrivilege.
 */
@Provides
public class ConfigPrivilegeProvider implements HasPrivileges {
	private final Privilege configPrivilege;
	
	@Inject
	ConfigPrivilegeProvider(Annotations annotations) {
		this.configPrivilege = privilege(annotations,"ConfigurationPrivilege","Listener Administrator");
	}
	
	public Privilege privilege(String name) {
		// Lookup needs the full package-qualified name, so a bare "ConfigurationPrivilege" or any
		// other name returns null.
		if (configPrivilege.name().equals(name)) {
			return configPrivilege;
		}
		return null;
	}

	private static Privilege privilege(Annotations annotations, String name, String... roles) {
		// The trailing dot joins package and short name, giving
		// oracle.dbtools.conf.rest.ConfigurationPrivilege.
		String pkg = ConfigPrivilegeProvider.class.getPackage().getName()+".";
		return (Privilege) annotations.create(Privilege.class)
				.property("name", pkg+name)
				.property("roles", roles)
				.build();
	}
}
