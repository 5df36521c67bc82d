/*
 * Gives the role set its own type; the given factory builds each RoleOracle, so the design's
 * chosen role kind reaches the set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.function.Function;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageSet;

/**
 * The roles of an Oracle storage design.
 */
public class RoleSetOracle extends StorageSet<RoleOracle> {

	public RoleSetOracle(DesignObject owner, Function<DesignObject, RoleOracle> factory) {
		super(owner, factory);
	}
}
