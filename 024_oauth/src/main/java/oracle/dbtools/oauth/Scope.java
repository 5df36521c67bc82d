/*
 * Base of the two scope kinds, holding an id, a name and a fixed list of roles that subclasses add
 * to. toString names the concrete subclass.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An OAuth scope: a privilege a client may be granted, and the roles it gives.
 */
abstract class Scope {
	private final BigDecimal id;
	private final String name;
	private final List<String> roles;

	Scope(BigDecimal id, String name, Iterable<String> roles) {
		this.id = id;
		this.name = name;
		// The roles are copied into a new read-only list, so later changes to the caller's
		// iterable do not show; null gives an empty list, never null.
		List<String> list = new ArrayList<>();
		if (roles != null) {
			roles.forEach(list::add);
		}
		this.roles = Collections.unmodifiableList(list);
	}

	BigDecimal id() {
		return id;
	}

	String name() {
		return name;
	}

	List<String> roles() {
		return roles;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [name=" + name + ", roles=" + roles + "]";
	}
}
