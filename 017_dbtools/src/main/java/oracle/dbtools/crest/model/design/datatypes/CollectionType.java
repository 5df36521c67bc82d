/*
 * Describes a collection data type as properties: an array flag or a collection flag, its element
 * type and its maximum element count.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * User-defined data type part: CollectionType.
 */
public class CollectionType extends DesignObject {

	public CollectionType(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	/**
	 * Neither this setter nor setCollectionType clears the flag set by the other.
	 */
	public void setArrayType() {
		put("arrayType", true);
	}

	public void setCollectionType() {
		put("collectionType", true);
	}

	public void setElementType(TypeElement value) {
		put("elementType", value);
	}

	public void setMaxElement(int value) {
		put("maxElement", value);
	}

}
