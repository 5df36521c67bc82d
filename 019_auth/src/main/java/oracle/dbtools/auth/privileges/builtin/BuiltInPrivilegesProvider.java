/*
 * Defines the built-in privileges and the role names that each one accepts. The set is built once
 * in the constructor, and with application scope there is one shared set for the application.
 * Lookups go straight to that set.
 */
package oracle.dbtools.auth.privileges.builtin;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
@ApplicationScoped
public class BuiltInPrivilegesProvider implements HasPrivileges {
    
    @Inject
    BuiltInPrivilegesProvider(PrivilegeSets privilegeSets) {
	// The console role lists are nested: Console Admin appears under all three console privileges,
	// Console Operator under operator and monitor, and Console Monitor only under monitor.
	// AUTHENTICATED is given an empty role array.
	this.privilegeSet = privilegeSets.builder()
		.add(BuiltInPrivileges.AUTHENTICATED, new String[0])
		.add(BuiltInPrivileges.CONFIGURATIONS, new String[] { 
			"System Administrator",
			"Listener Administrator" 
		})
		.add(BuiltInPrivileges.RESOURCE_MODULES, new String[] { "SQL Developer" })
		.add(BuiltInPrivileges.CONSOLE_ADMIN, new String[] { "Console Admin" })
		.add(BuiltInPrivileges.CONSOLE_OPERATOR, new String[] { "Console Admin", "Console Operator" })
		.add(BuiltInPrivileges.CONSOLE_MONITOR, new String[] { "Console Admin", "Console Operator", "Console Monitor" })
		.build();
    }

    @Override
    public Privilege privilege(String name) {
	return privilegeSet.privilege(name);
    }

    private final PrivilegeSet privilegeSet;
}
