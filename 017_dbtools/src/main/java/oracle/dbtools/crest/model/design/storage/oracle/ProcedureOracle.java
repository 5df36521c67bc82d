/*
 * Stores a procedure's source under the "source" key, which getSource reads back through str, and
 * keeps its owner as the schema object.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * A stored procedure: its owner and source text.
 */
public class ProcedureOracle extends StorageObject {

	public ProcedureOracle(DesignObject owner) {
		super(owner);
	}

	public void setOwner(UserOracle user) {
		setSchemaObject(user);
	}

	public void setSource(String source) {
		put("source", source);
	}

	public String getSource() {
		return str("source");
	}
}
