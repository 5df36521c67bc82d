/*
 * Finds structured type proxies by a linear scan of the set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.ProxySet;

/**
 * Storage proxies of structured (object) types, found by type name and owner.
 */
public class StructuredTypeProxySetOracle extends ProxySet<StructuredTypeProxyOracle> {

	public StructuredTypeProxySetOracle(DesignObject owner) {
		super(owner, StructuredTypeProxyOracle::new);
	}

	/**
	 * Returns the first proxy in iteration order whose name equals name. A null owner matches any
	 * owner, so with same-named types T in schemas A and B, getByLongName("T", null) returns
	 * whichever comes first. A proxy with no owner matches only a null owner, and a null name
	 * always returns null.
	 */
	public StructuredTypeProxyOracle getByLongName(String name, String owner) {
		for (StructuredTypeProxyOracle p : this) {
			if (name != null && name.equals(p.getName())
					&& (owner == null || (p.getOwner() != null && owner.equals(p.getOwner().getName())))) {
				return p;
			}
		}
		return null;
	}
}
