/*
 * Describes one prompt of an item. Label, value and default text come from XMLHelper.getNodeValue,
 * while datatype, type, validator, required and reload come from attributes.
 */
package oracle.dbtools.xml.actions;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class PromptElement implements ActionsXmlElements {
	private final Boolean required;
	private final String label;
	private final String datatype;
	private final String type;
	private final String validator;
	private final String value;
	private final String defaultValue;
	private final String reload;
	
	public PromptElement(XMLNode node) {
		this.label = XMLHelper.getNodeValue(node, LABEL_ELEMENT);
		this.datatype = XMLHelper.getAttributeNode(node, DATA_TYPE_ATTRIBUTE);
		this.type = XMLHelper.getAttributeNode(node, TYPE_ATTRIBUTE);
		this.validator = XMLHelper.getAttributeNode(node, VALIDATOR_ATTRIBUTE);
		
		// Only "true", in any letter case, makes the prompt required; a missing attribute or other
		// text gives false.
		this.required = Boolean.valueOf(XMLHelper.getAttributeNode(node, REQUIRED_ATTRIBUTE));
		
		this.value = XMLHelper.getNodeValue(node, VALUE_ELEMENT);
		this.defaultValue = XMLHelper.getNodeValue(node, DEFAULT_ELEMENT);
		// Kept as the raw attribute string instead of being parsed to a Boolean as ItemElement
		// does.
		this.reload = XMLHelper.getAttributeNode(node, RELOAD_ATTRIBUTE);
	}
	public String getLabel() {
		return label;
	}
	public String getType() {
		return type;
	}
	public String getDatatype() {
		return datatype;
	}
	public String getValue() {
		return value;
	}
	public String getReload() {
		return reload;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public Boolean getRequired() {
		return required;
	}
	public String getValidator() {
		return validator;
	}
}
