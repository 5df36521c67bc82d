/*
 * Gives typed access to the storage proxy of a collection type. Both getters only cast what the
 * base proxy holds, so each throws ClassCastException if the object or schema object is of another
 * kind.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * Storage properties (proxy) of a relational object: CollectionType.
 */
public class CollectionTypeProxyOracle extends RelationalObjectProxy {

	public CollectionTypeProxyOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	/** The type this proxy stands for. */
	public oracle.dbtools.crest.model.design.datatypes.CollectionType getCollectionType() {
		return (oracle.dbtools.crest.model.design.datatypes.CollectionType) getObject();
	}

	/** The schema (user) that owns the type. */
	public UserOracle getOwner() {
		return (UserOracle) getSchemaObject();
	}
}
