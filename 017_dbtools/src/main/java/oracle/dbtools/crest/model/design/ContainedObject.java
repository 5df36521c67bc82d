/*
 * A DesignObject built with its owner as container; it adds no state of its own.
 */
package oracle.dbtools.crest.model.design;

/**
 * An object contained in another one, such as a column in a table or an attribute in a type.
 */
public class ContainedObject extends DesignObject {

	public ContainedObject(DesignObject owner) {
		super(owner);
	}
}
