/*
 * Links a storage-side proxy to the relational object it stands for, and gives the proxy that
 * object's name.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The physical side of a relational object (table, column, index, type): it holds the storage
 * properties of that object.
 */
public class RelationalObjectProxy extends StorageObject {

	private DesignObject object;

	public RelationalObjectProxy(DesignObject owner) {
		super(owner);
	}

	public DesignObject getObject() {
		return object;
	}

	public void setObject(DesignObject object) {
		this.object = object;
		if (object != null && getName() == null) {
			setName(object.getName());
		}
	}

	@Override
	public String getName() {
		// A non-null object name takes precedence, so renaming the object also renames the proxy.
		// The proxy's own name is used only when there is no object or the object has no name.
		return object != null && object.getName() != null ? object.getName() : super.getName();
	}
}
