/*
 * Gives typed access to the storage proxy of a structured type and records its map/order settings:
 * a text kind under "mapOrderType" and the method proxy itself under "mapOrderFunction".
 * getStructuredType and getOwner only cast what the base proxy holds, so either throws
 * ClassCastException on another kind.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * Storage properties (proxy) of a relational object: StructuredType.
 */
public class StructuredTypeProxyOracle extends RelationalObjectProxy {

	public StructuredTypeProxyOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setMapOrderType(String value) {
		put("mapOrderType", value);
	}

	/** The type this proxy stands for. */
	public oracle.dbtools.crest.model.design.datatypes.StructuredType getStructuredType() {
		return (oracle.dbtools.crest.model.design.datatypes.StructuredType) getObject();
	}

	/** The schema (user) that owns the type. */
	public UserOracle getOwner() {
		return (UserOracle) getSchemaObject();
	}
	public void setMapOrderFunction(oracle.dbtools.crest.model.design.storage.oracle.v9i.MethodProxyOraclev9i method) {
		put("mapOrderFunction", method);
	}
}
