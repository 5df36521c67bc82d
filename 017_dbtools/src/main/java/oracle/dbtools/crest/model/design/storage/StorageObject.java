/*
 * Base class of storage design objects. It keeps an optional schema object, and it finds its
 * storage design by walking up the chain of containers.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * An object of the storage (physical) design, e.g. a tablespace, sequence or synonym, usually
 * owned by a schema (user).
 */
public class StorageObject extends DesignObject {

	private DesignObject schemaObject;

	public StorageObject(DesignObject owner) {
		super(owner);
	}

	public DesignObject getSchemaObject() {
		return schemaObject;
	}

	public void setSchemaObject(DesignObject schemaObject) {
		this.schemaObject = schemaObject;
	}

	@Override
	public DesignObject getDesignPart() {
		DesignObject o = getContainer();
		// Climbs one container at a time until it finds a StorageDesign; for example, a proxy in a
		// ProxySet reaches the set and then the set's StorageDesign. When no StorageDesign is
		// found, it falls back to the inherited lookup.
		while (o != null && !(o instanceof StorageDesign)) {
			o = o.getContainer();
		}
		return o != null ? o : super.getDesignPart();
	}
}
