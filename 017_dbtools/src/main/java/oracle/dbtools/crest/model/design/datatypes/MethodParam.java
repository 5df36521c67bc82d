/*
 * Describes a method parameter or return value: its default value, its reference flag, and a type
 * that may be a collection, logical or structured type.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.LogicalDatatype;

/**
 * User-defined data type part: MethodParam.
 */
public class MethodParam extends DesignObject {

	public MethodParam(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setDefaultValue(String value) {
		put("defaultValue", value);
	}

	public void setReference(boolean value) {
		put("reference", value);
	}

	/**
	 * All three setType overloads write the same property, so the last call wins whatever kind of
	 * type it passed.
	 */
	public void setType(CollectionType value) {
		put("type", value);
	}

	public void setType(LogicalDatatype value) {
		put("type", value);
	}

	public void setType(StructuredType value) {
		put("type", value);
	}

}
