/*
 * Holds one bind variable of a report query, read once from its XML node. The id comes from an
 * attribute, while the prompt, tooltip and value come from child element text. QueryElement builds
 * one of these for each bind child.
 */
package oracle.dbtools.xml.report;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class BindElement implements ReportXmlElements {
	private final String id;
	private final String prompt;
	private final String tooltip;
	private final String value;

	public BindElement(XMLNode node) {
		this.id = XMLHelper.getAttributeNode(node, ReportXmlElements.BIND_ID_ATTRIBUTE);
		this.prompt = XMLHelper.getNodeValue(node, ReportXmlElements.PROMPT_ELEMENT);
		this.tooltip = XMLHelper.getNodeValue(node, ReportXmlElements.BIND_TOOLTIP_ELEMENT);
		this.value = XMLHelper.getNodeValue(node, ReportXmlElements.BIND_VALUE_ELEMENT);
	}

	public String getId() {
		return id;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getValue() {
		return value;
	}
}
