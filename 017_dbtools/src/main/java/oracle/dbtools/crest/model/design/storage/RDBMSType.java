/*
 * Describes a database type by its name and by the factory that builds a storage design for a
 * relational design of that type.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.function.Function;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;

/**
 * A database product and version (e.g. "Oracle Database 12c") and the kind of storage design
 * that models it.
 */
public class RDBMSType {

	private final String name;
	/**
	 * Takes a relational design and returns its storage design for this type; RDBMSSiteSet passes
	 * the storage design constructors here.
	 */
	private final Function<RelationalDesign, StorageDesign> storageDesignFactory;

	public RDBMSType(String name, Function<RelationalDesign, StorageDesign> storageDesignFactory) {
		this.name = name;
		this.storageDesignFactory = storageDesignFactory;
	}

	public String getName() {
		return name;
	}

	public StorageDesign createStorageDesign(RelationalDesign owner) {
		// Each call builds a new storage design; nothing is cached.
		return storageDesignFactory.apply(owner);
	}

	@Override
	public String toString() {
		return name;
	}

	static DesignObject none() {
		return null;
	}
}
