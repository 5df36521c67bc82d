/*
 * Compiles the wildcard once and, when a role's whole name matches case-sensitively, answers with
 * a fixed list of target roles.
 */
package oracle.dbtools.auth.roles;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Maps the roles whose name matches a pattern to further roles. In the pattern, <code>*</code>
 * stands for any text; everything else is literal.
 */
class RoleNamePattern implements RoleMappingRule {
	private final Pattern from;
	private final Collection<String> to;

	RoleNamePattern(String from, String[] to) {
		// The -1 limit keeps trailing empty pieces, so db_* becomes db_ and an empty piece, each
		// quoted and joined by .*, which matches db_admin.
		this.from = Pattern.compile(Arrays.stream(from.split("\\*", -1)).map(Pattern::quote)
				.collect(Collectors.joining(".*")));
		this.to = Collections.unmodifiableList(Arrays.asList(to));
	}

	@Override
	public Collection<String> map(String role) {
		return from.matcher(role).matches() ? to : Collections.emptyList();
	}

	@Override
	public String toString() {
		return from + " -> " + to;
	}
}
