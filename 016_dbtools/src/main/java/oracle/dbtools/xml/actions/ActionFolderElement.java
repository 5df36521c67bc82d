/*
 * Represents a folder element. As an ItemsElement it parses its own nested items and folders, and
 * it also reads the name child's text, the type attribute and a numeric weight.
 */
package oracle.dbtools.xml.actions;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class ActionFolderElement extends ItemsElement implements TypedElement {
	private final String name;
	private final String type;
	private final Double weight;
	private final String globalResource;

	ActionFolderElement(XMLNode node, String globalResource) {
		// Nested items and sub-folders are parsed first, recursively, with the same
		// globalResource.
		super(node, globalResource);
		
		XMLNode nameElement = (XMLNode)XMLHelper.getChildNode(node, NAME_ELEMENT);
		this.name = nameElement != null ? nameElement.getTextContent() : null;

		this.type = XMLHelper.getAttributeNode(node, TYPE_ATTRIBUTE);
		// A missing weight gives 1.0, "2.5" gives 2.5, and unparseable text such as "abc" gives
		// NaN instead of throwing.
		String weightStr = XMLHelper.getAttributeNode(node, WEIGHT_ATTRIBUTE);
		if (weightStr != null) {
			Double parsedWeight;
			try {
				parsedWeight = Double.parseDouble(weightStr);
			} catch (NumberFormatException nfe) {
				parsedWeight = Double.NaN;
			}
			weight = parsedWeight;
		} else {
			weight = 1.0;
		}
		this.globalResource = globalResource;
	}
	
	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}
	public Double getWeight() {
		return weight;
	}
	public String getGlobalResource(){
		return globalResource;
	}
}
