/*
 * Models a user-defined object type. It has final and instantiable flags, an ordered attribute
 * list, a method list and an optional supertype stored as a property. The long name joins an owner
 * property with the type name.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * User-defined data type part: StructuredType.
 */
public class StructuredType extends DesignObject {

	public StructuredType(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setFinal(boolean value) {
		put("final", value);
	}

	public void setInstantiable(boolean value) {
		put("instantiable", value);
	}

	/**
	 * Both lists keep insertion order, and add and addMethod do not check for duplicates.
	 */
	private final java.util.List<TypeElement> elements = new java.util.ArrayList<TypeElement>();
	private final java.util.List<Method> methods = new java.util.ArrayList<Method>();

	public void add(TypeElement element) {
		elements.add(element);
	}

	public void addMethod(Method method) {
		methods.add(method);
	}

	public Method[] getMethods() {
		// Returns a new array, so changes to it do not reach the method list.
		return methods.toArray(new Method[0]);
	}

	/** Name qualified with the owner when known, e.g. HR.ADDRESS_T. */
	public String getLongName() {
		String owner = str("owner");
		// An empty owner and a missing owner both give the bare name.
		return owner == null || owner.isEmpty() ? getName() : owner + "." + getName();
	}
	/** Sets the supertype; the flag tells whether attributes are copied from it (not done here). */
	public void setParentType(StructuredType parent, boolean copyAttributes) {
		put("parentType", parent);
	}
}
