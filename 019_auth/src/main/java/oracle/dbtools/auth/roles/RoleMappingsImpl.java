/*
 * Runs every rule, in the order added, on every distinct granted role and collects the new roles
 * in the order they are first found; the builder copies its rule list on build.
 */
package oracle.dbtools.auth.roles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Applies each rule to each role.
 */
class RoleMappingsImpl implements RoleMappings {
	private final Log log;
	private final List<RoleMappingRule> rules;

	private RoleMappingsImpl(Log log, List<RoleMappingRule> rules) {
		this.log = log;
		this.rules = rules;
	}

	@Override
	public Collection<String> mapRoles(Iterable<String> roles) {
		// Deduplicated first, so a role given twice is mapped once; the same set also serves the
		// granted check below.
		Set<String> given = new LinkedHashSet<>();
		roles.forEach(given::add);
		Set<String> mapped = new LinkedHashSet<>();
		for (String role : given) {
			for (RoleMappingRule rule : rules) {
				for (String to : rule.map(role)) {
					// Granted roles are dropped, and a role produced twice is kept and logged
					// once; results are not mapped again. E.g. granted A and B with rule A* -> B,
					// C gives only C.
					if (!given.contains(to) && mapped.add(to)) {
						log.finest("Role " + role + " maps to " + to);
					}
				}
			}
		}
		return mapped;
	}

	static class Builder {
		private final Log log;
		private final List<RoleMappingRule> rules = new ArrayList<>();

		Builder(Log log) {
			this.log = log;
		}

		Builder add(RoleMappingRule rule) {
			rules.add(rule);
			return this;
		}

		RoleMappingsImpl build() {
			return new RoleMappingsImpl(log, new ArrayList<>(rules));
		}
	}
}
