/*
 * Builds OAuth scope objects, choosing between the two-legged and three-legged forms by whether a
 * label and a description are available.
 */
package oracle.dbtools.oauth;

import static oracle.dbtools.common.Translatables.notTranslatable;
import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import jakarta.inject.Inject;

import java.math.BigDecimal;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;

@Provides
class Scopes {
	private static final String AUTO_REST_PRIVILEGE_PREFIX = "oracle.dbtools.autorest.privilege.";

	private static final String AUTO_REST_PRIVILEGE_DEFAULT_LABEL = "Access to an AutoREST object";
	private static final String AUTO_REST_PRIVILEGE_DEFAULT_DESCRIPTION = "Provides access to an AutoREST object";
	
	@Inject
	Scopes() {
	}

	TwoLeggedScope scope(BigDecimal id, String name, Iterable<String> roles) {
		return new TwoLeggedScope(id, name, roles);
	}

	ThreeLeggedScope scope(BigDecimal id, String name, Iterable<String> roles,
			Translatable label, Translatable description) {
		return new ThreeLeggedScope(id, name, roles, label, description);
	}

	/**
	 * Only a scope with both a label and a description gets the three-legged form, and AutoREST
	 * privilege names get defaults for whichever one is null or empty. For example, name
	 * oracle.dbtools.autorest.privilege.X with label Emp and no description yields a
	 * ThreeLeggedScope described as "Provides access to an AutoREST object". Any other name with
	 * the same inputs yields a TwoLeggedScope, and the label is dropped. name must not be null.
	 */
	Scope scope(BigDecimal id, String name, Iterable<String> roles, String label, String description) {
		if (name.startsWith(AUTO_REST_PRIVILEGE_PREFIX) && (nullOrEmpty(label) || nullOrEmpty(description))) {
			label = nullOrEmpty(label) ? AUTO_REST_PRIVILEGE_DEFAULT_LABEL : label;
			description = nullOrEmpty(description) ? AUTO_REST_PRIVILEGE_DEFAULT_DESCRIPTION : description;
			return scope(id, name, roles, notTranslatable(label), notTranslatable(description));
		} else if (nullOrEmpty(label) || nullOrEmpty(description) ) {
			return scope(id, name, roles);
		} else {
			return scope(id, name, roles, notTranslatable(label), notTranslatable(description));
		}
	}
}
