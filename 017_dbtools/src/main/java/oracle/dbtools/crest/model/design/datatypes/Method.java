/*
 * Models a method of a structured type. The body, constructor flag, number and return value are
 * stored as properties. The parameters are kept in a separate ordered list on the method.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * User-defined data type part: Method.
 */
public class Method extends DesignObject {

	public Method(DesignObject owner) {
		super(owner);
	}

	/** A method of the type, in the design part. */
	public Method(DesignObject designPart, StructuredType type) {
		// The type wins as owner, and the design part is used only when the type is null.
		super(type != null ? type : designPart);
	}

	public void setBody(String value) {
		put("body", value);
	}

	public void setConstructor(boolean value) {
		put("constructor", value);
	}

	public void setNumber(int value) {
		put("number", value);
	}

	public void setReturnValue(MethodParam value) {
		put("returnValue", value);
	}

	/**
	 * Order matters, because MethodProxySet matches methods by comparing parameter names position
	 * by position.
	 */
	private final java.util.List<MethodParam> parameters = new java.util.ArrayList<MethodParam>();

	public void addParameter(MethodParam param) {
		parameters.add(param);
	}

	public java.util.List<MethodParam> getParameters() {
		return parameters;
	}

	public int getNumber() {
		// Reads back the value stored by setNumber.
		return num("number");
	}
}
