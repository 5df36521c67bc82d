/*
 * Keeps the storage proxies of structured-type methods, and finds one by its owning type, its
 * method name and its parameter names.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.List;
import java.util.function.Function;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.datatypes.Method;

/**
 * Proxies of the methods of structured types.
 */
public class MethodProxySet extends ProxySet<RelationalObjectProxy> {

	public MethodProxySet(DesignObject owner, Function<DesignObject, RelationalObjectProxy> factory) {
		super(owner, factory);
	}

	/**
	 * Proxy of the type's method with that name (ignoring case) whose parameters have the given
	 * names, in order (ignoring case); null when none matches.
	 */
	public RelationalObjectProxy getMethodByNameAndParams(RelationalObjectProxy typeProxy, String name, List paramNames,
			List paramTypes) {
		for (RelationalObjectProxy p : this) {
			// Skips proxies whose object is null or is not a Method.
			if (!(p.getObject() instanceof Method)) {
				continue;
			}
			Method m = (Method) p.getObject();
			// The method's container must be the very object behind typeProxy; the check uses
			// identity, not equals.
			if (m.getContainer() != typeProxy.getObject() || !name.equalsIgnoreCase(m.getName())) {
				continue;
			}
			List<?> params = m.getParameters();
			// A method whose parameter count differs is rejected before any names are compared.
			if (params.size() != paramNames.size()) {
				continue;
			}
			boolean same = true;
			// Stops at the first name that differs. For example, parameters (A, B) against the
			// names "a", "c" fail at index 1. Names are turned into text with String.valueOf, so a
			// null entry becomes "null".
			for (int i = 0; i < params.size() && same; i++) {
				same = ((DesignObject) params.get(i)).getName().equalsIgnoreCase(String.valueOf(paramNames.get(i)));
			}
			if (same) {
				return p;
			}
		}
		return null;
	}
}
