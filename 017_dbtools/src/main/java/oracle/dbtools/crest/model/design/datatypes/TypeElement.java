/*
 * Describes one attribute of a structured type, or the element of a collection type: its type,
 * native type name, size, precision, scale and reference flag. updateReference reads the type
 * currently set, so it must run after setType to check the final type.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.LogicalDatatype;

/**
 * User-defined data type part: TypeElement.
 */
public class TypeElement extends DesignObject {

	/** An attribute (or collection element) of the parent type, in the design part. */
	public TypeElement(DesignObject designPart, DesignObject parent) {
		// The parent wins as owner, and the design part is used only when the parent is null.
		super(parent != null ? parent : designPart);
	}

	public void setNativeDataType(String value) {
		put("nativeDataType", value);
	}

	public void setParent(CollectionType value) {
		put("parent", value);
	}

	public void setPrecision(int value) {
		put("precision", value);
	}

	public void setReference(boolean value) {
		put("reference", value);
	}

	public void setScale(int value) {
		put("scale", value);
	}

	public void setSize(String value) {
		put("size", value);
	}

	/**
	 * The three overloads share one property. If an element is marked as a reference and then
	 * given a logical type, the flag stays on until updateReference runs.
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

	/** A reference (REF) element must point to a structured type; otherwise the flag is dropped. */
	public void updateReference() {
		// For example, a reference flag of true with a LogicalDatatype type is reset to false,
		// while a StructuredType keeps the flag.
		if (flag("reference") && !(get("type") instanceof StructuredType)) {
			put("reference", false);
		}
	}
}
