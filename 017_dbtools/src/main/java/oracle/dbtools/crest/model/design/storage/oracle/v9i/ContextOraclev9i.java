/*
 * Application context node whose four setters take only strings, the accessedGlobally and
 * initialized flags included, and pass each to put under a key equal to the property name.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Application context (namespace bound to a package).
 */
public class ContextOraclev9i extends StorageObject {

	public ContextOraclev9i(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setAccessedGlobally(String value) {
		put("accessedGlobally", value);
	}

	public void setInitialized(String value) {
		put("initialized", value);
	}

	public void setNamespace(String value) {
		put("namespace", value);
	}

	public void setPackage(String value) {
		put("package", value);
	}

}
