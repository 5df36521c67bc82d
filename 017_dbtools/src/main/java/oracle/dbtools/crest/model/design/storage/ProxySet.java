/*
 * Stores proxies of relational objects, finds a proxy by the object ID of the object it stands
 * for, and creates a proxy when none exists yet.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.function.Function;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * Proxies of one kind, found by the object id of the relational object they stand for.
 */
public class ProxySet<T extends RelationalObjectProxy> extends StorageSet<T> {

	public ProxySet(DesignObject owner, Function<DesignObject, T> factory) {
		super(owner, factory);
	}

	public T getProxy(String objectID) {
		for (T p : this) {
			// This is a linear search: proxies without an object are skipped, and the first match
			// wins.
			if (p.getObject() != null && p.getObject().getObjectID().equals(objectID)) {
				return p;
			}
		}
		return null;
	}

	/** The proxy of the object, created when there is none yet. */
	public T getOrCreateProxy(DesignObject object) {
		// A null object throws here. A new proxy joins the set through create before its object is
		// set.
		T p = getProxy(object.getObjectID());
		if (p == null) {
			p = create();
			p.setObject(object);
		}
		return p;
	}
}
