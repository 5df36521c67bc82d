/*
 * Names the XML elements and attributes that AttributeElement reads, which it uses unqualified by
 * implementing this interface. Label and option are element tags; the rest are attribute names.
 */
package oracle.dbtools.xml.connections;

public interface ConnectionXmlElements {
	
	public static final String CONNECTION_ELEMENT = "connection";

	/**
	 * AttributeElement reads this as child element text, not as an attribute.
	 */
	public static final String LABEL_ELEMENT = "label";

	public static final String OPTION_ELEMENT = "option";

	public static final String ATTRIBUTE_ELEMENT = "attribute";

	public static final String VALUE_ATTRIBUTE = "value";

	public static final String TYPE_ATTRIBUTE = "type";

	public static final String GROUP_ATTRIBUTE = "group";

	public static final String WHEN_ATTRIBUTE = "when";

	public static final String ID_ATTRIBUTE = "id";

	public final static String DEFAULT_ATTRIBUTE="default";

	public final static String EXAMPLE_ATTRIBUTE="example";

	public static final String REQUIRED_ATTRIBUTE="required";

}
