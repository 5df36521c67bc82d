/*
 * Describes a synonym. The synonym's own owner is the schema object, while the target's owner,
 * name, quoting flag and database link go under separate keys. Nothing here ties objectUser to the
 * target name, since they are set separately.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: Synonym.
 */
public class SynonymOracle extends StorageObject {

	public SynonymOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setObjNameHasQuotes(boolean value) {
		put("objNameHasQuotes", value);
	}

	public void setObjectUser(UserOracle value) {
		put("objectUser", value);
	}

	public void setPublic(String value) {
		put("public", value);
	}

	public void setUser(UserOracle value) {
		setSchemaObject(value);
	}

	public void setDBLink(String link) {
		put("dbLink", link);
	}

	/** Name of the object the synonym stands for. */
	public void setObject(String name) {
		put("object", name);
	}
}
