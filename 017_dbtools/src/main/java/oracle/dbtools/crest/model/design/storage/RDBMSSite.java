/*
 * Pairs a site with its database type, and the site takes the type's name when it is built.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * A database site of a design: a name and the database type it stands for.
 */
public class RDBMSSite extends DesignObject {

	private final RDBMSType rdbmsType;

	public RDBMSSite(DesignObject owner, RDBMSType type) {
		super(owner);
		this.rdbmsType = type;
		// Needs a non-null type, otherwise this call throws NullPointerException.
		setName(type.getName());
	}

	public RDBMSType getRDBMSType() {
		return rdbmsType;
	}
}
