/*
 * Models a domain as a plain design object held by its owner.
 */
package oracle.dbtools.crest.model.design;

/**
 * A named reusable column definition.
 */
public class Domain extends DesignObject {

	public Domain(DesignObject owner) {
		super(owner);
	}
}
