/*
 * Resolves a privilege name by asking each injected HasPrivileges source in turn.
 */
package oracle.dbtools.auth.privileges;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.Privileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class PrivilegesProvider implements Privileges {
    @Inject
    public PrivilegesProvider(Iterable<HasPrivileges> providers) {
	this.providers = providers;
    }
    
    @Override
    public Privilege privilege(String name) {
	Privilege artifact = null;
	// The first source in iteration order that returns a non-null Privilege wins. Later sources
	// are not asked, so an earlier source shadows any later definition of the same name.
	for(final HasPrivileges provider : providers) {
	    artifact = provider.privilege(name);
	    if (artifact != null) {
		break;
	    }
	}
	// This is null when there are no sources or when none of them knows the name.
	return artifact;
    }
 
    @Override
    public String toString() {
	final StringBuilder builder = new StringBuilder();
	builder.append("PrivilegesProvider [providers=");
	builder.append(providers);
	builder.append("]");
	return builder.toString();
    }

    private final Iterable<HasPrivileges> providers;
}
