/*
 * Reads one connection attribute definition from an XML node into final fields. The id, type,
 * group, when, default, example and required values come from attributes, while the label comes
 * from a child element's text. Each option child becomes an OptionElement during construction, and
 * callers reach the options only through a read-only view.
 */
package oracle.dbtools.xml.connections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class AttributeElement implements ConnectionXmlElements{
	private final String id;
	private final String label;
	private final String type;
	private final String group;
	private final String when;
	private final String defaultValue;
	private final String example;
	private final Boolean required;
	private final List<OptionElement> options = new ArrayList<OptionElement>();

	public AttributeElement(XMLNode node) {
		this.id = XMLHelper.getAttributeNode(node,ID_ATTRIBUTE);
		this.label = XMLHelper.getNodeValue(node,LABEL_ELEMENT);
		this.type = XMLHelper.getAttributeNode(node,TYPE_ATTRIBUTE);
		this.group = XMLHelper.getAttributeNode(node,GROUP_ATTRIBUTE);
		this.when = XMLHelper.getAttributeNode(node,WHEN_ATTRIBUTE);
		this.defaultValue = XMLHelper.getAttributeNode(node,DEFAULT_ATTRIBUTE);
		this.example = XMLHelper.getAttributeNode(node,EXAMPLE_ATTRIBUTE);
		// Boolean.valueOf gives true only for the text "true" in any letter case, so a missing or
		// other value yields false and never null.
		this.required = Boolean.valueOf(XMLHelper.getAttributeNode(node,REQUIRED_ATTRIBUTE));

		XMLNode[] optionsElements = XMLHelper.getChildNodes(node, OPTION_ELEMENT);
		// A null array from getChildNodes is skipped, which leaves the option list empty.
		if (optionsElements != null) {
			for (XMLNode optionElement : optionsElements) {
				options.add(new OptionElement(optionElement));
			}
		}

	}

	public String getId() {
		return this.id;
	}

	public String getLabel() {
		return this.label;
	}

	public String getType() {
		return this.type;
	}

	public String getGroup() {
		return group;
	}

	public String getWhen() {
		return this.when;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public String getExample() {
		return this.example;
	}

	public Boolean getRequired() {
		return this.required;
	}

	/**
	 * This is a read-only view over the live list, so callers cannot add or remove options.
	 */
	public List<OptionElement> getOptions() {
		return Collections.unmodifiableList(this.options);
	}
}
