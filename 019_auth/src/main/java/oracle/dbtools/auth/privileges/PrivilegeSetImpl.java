/*
 * Read-only lookup of Privilege annotations by name, built by a Builder that creates each
 * annotation through Annotations.
 */
package oracle.dbtools.auth.privileges;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * Privileges by name.
 */
class PrivilegeSetImpl implements PrivilegeSet {
	private final Map<String, Privilege> privileges;

	private PrivilegeSetImpl(Map<String, Privilege> privileges) {
		this.privileges = Collections.unmodifiableMap(privileges);
	}

	@Override
	public Privilege privilege(String name) {
		// Null for a name that was never added.
		return privileges.get(name);
	}

	@Override
	public String toString() {
		return privileges.values().toString();
	}

	static class Builder implements PrivilegeSet.Builder {
		private final Annotations annotations;
		private final Map<String, Privilege> privileges = new LinkedHashMap<>();

		Builder(Annotations annotations) {
			this.annotations = annotations;
		}

		@Override
		public Builder add(String name, String... roles) {
			// Adding a name again replaces its privilege but keeps its first position; null roles
			// become an empty array.
			privileges.put(name, annotations.create(Privilege.class).property("name", name)
					.property("roles", roles == null ? new String[0] : roles).build());
			return this;
		}

		@Override
		public PrivilegeSet build() {
			// Copies the map so later add calls do not change a set already built.
			return new PrivilegeSetImpl(new LinkedHashMap<>(privileges));
		}
	}
}
