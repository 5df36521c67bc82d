/*
 * Adds to Scope the two Translatable texts of the approval page; the constructor stores them as
 * given, with no null check.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A scope a user approves for a client; its label and description are shown on the approval page.
 */
class ThreeLeggedScope extends Scope {
	private final Translatable label;
	private final Translatable description;

	ThreeLeggedScope(BigDecimal id, String name, Iterable<String> roles, Translatable label, Translatable description) {
		super(id, name, roles);
		this.label = label;
		this.description = description;
	}

	Translatable label() {
		return label;
	}

	Translatable description() {
		return description;
	}
}
