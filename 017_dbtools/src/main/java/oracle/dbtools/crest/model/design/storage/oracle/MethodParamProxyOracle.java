/*
 * Carries the Oracle storage settings of a method parameter: the copy-argument flag and the
 * direction, each passed to put as text under its own key.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * Storage properties (proxy) of a relational object: MethodParam.
 */
public class MethodParamProxyOracle extends RelationalObjectProxy {

	public MethodParamProxyOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setCopyArgument(String value) {
		put("copyArgument", value);
	}

	public void setDirectionType(String value) {
		put("directionType", value);
	}

}
