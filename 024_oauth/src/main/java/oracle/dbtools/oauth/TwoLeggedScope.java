/*
 * A Scope with only an id, a name and roles; it adds nothing to the base class.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;

/**
 * A scope granted to a client acting for itself (client credentials); it needs no user approval, so
 * it has no label to show.
 */
class TwoLeggedScope extends Scope {
	TwoLeggedScope(BigDecimal id, String name, Iterable<String> roles) {
		super(id, name, roles);
	}
}
