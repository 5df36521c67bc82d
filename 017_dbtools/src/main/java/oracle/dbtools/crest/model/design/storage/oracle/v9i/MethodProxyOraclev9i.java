/*
 * Storage proxy for a type method, created by the 9i, 10g and 11g designs. The flag setters store
 * strings through put. The parameter proxies live in a separate list that getParams returns
 * directly, so callers fill it by adding to the returned list.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * Storage properties of a type method.
 */
public class MethodProxyOraclev9i extends RelationalObjectProxy {

	public MethodProxyOraclev9i(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setConstructor(String value) {
		put("constructor", value);
	}

	public void setCopySelf(String value) {
		put("copySelf", value);
	}

	public void setInstantiable(String value) {
		put("instantiable", value);
	}

	public void setIsFinal(String value) {
		put("isFinal", value);
	}

	public void setIsStatic(String value) {
		put("isStatic", value);
	}

	public void setOverriding(String value) {
		put("overriding", value);
	}

	/**
	 * Never passed to put, so the parameter proxies are held only here; the list starts empty.
	 */
	private final java.util.List<oracle.dbtools.crest.model.design.storage.oracle.MethodParamProxyOracle> params = new java.util.ArrayList<oracle.dbtools.crest.model.design.storage.oracle.MethodParamProxyOracle>();

	public oracle.dbtools.crest.model.design.datatypes.Method getMethod() {
		// A null object gives null; any object that is not a Method makes this cast throw
		// ClassCastException.
		return (oracle.dbtools.crest.model.design.datatypes.Method) getObject();
	}

	/** Storage proxies of the method parameters. */
	public java.util.List<oracle.dbtools.crest.model.design.storage.oracle.MethodParamProxyOracle> getParams() {
		return params;
	}
}
