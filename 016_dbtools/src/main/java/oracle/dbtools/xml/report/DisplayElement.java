/*
 * Models one report display read from an XML node. Attributes and child texts go into final
 * fields, item children become ItemElement objects, and display children become nested
 * DisplayElements, so parsing recurses through the tree. Each nested display gets ObjectQueries
 * built from its own node. A display built with the one-argument constructor keeps a null queries
 * field. The item and child lists are returned as they are, so callers share them and can change
 * them.
 */
package oracle.dbtools.xml.report;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.xml.actions.ItemElement;
import oracle.xml.parser.v2.XMLNode;

public class DisplayElement implements ReportXmlElements {
	private final String id;
	private final String type;
	private final String style;
	private final String enable;
	private final String name;
	private final String description;
	private final String tooltip;
	private final String drillClass;
	private final List<ItemElement> items = new ArrayList<ItemElement>();
	/**
	 * This field is not final because the two-argument constructor assigns it after delegating to
	 * the parsing constructor.
	 */
	private ObjectQueries queries;
	private final List<DisplayElement> displayChildren = new ArrayList<DisplayElement>();

	public DisplayElement(XMLNode node, ObjectQueries queries) {
		// Parsing runs first, so the child displays exist before this display's queries field is
		// set.
		this(node);
		this.queries = queries;
	}

	public DisplayElement(XMLNode node) {
		this.id = XMLHelper.getAttributeNode(node, DISPLAY_ID_ATTRIBUTE);
		this.type = XMLHelper.getAttributeNode(node, TYPE_ATTRIBUTE);
		this.style = XMLHelper.getAttributeNode(node, STYLE_ATTRIBUTE);
		this.enable = XMLHelper.getAttributeNode(node, ENABLE_ATTRIBUTE);
		this.name = XMLHelper.getNodeValue(node, DISPLAY_NAME_ELEMENT);
		this.description = XMLHelper.getNodeValue(node, DISPLAY_DESCRIPTION_ELEMENT);
		this.tooltip = XMLHelper.getNodeValue(node, DISPLAY_TOOLTIP_ELEMENT);
		this.drillClass = XMLHelper.getNodeValue(node, DRILL_CLASS_ELEMENT);
		XMLNode[] itemsElements = XMLHelper.getChildNodes(node, ITEM_ELEMENT);
		XMLNode[] displayChildrenElements = XMLHelper.getChildNodes(node, DISPLAY_ELEMENT);
		if (itemsElements != null) {
			for (XMLNode itemElement : itemsElements) {
				items.add(new ItemElement(itemElement, null));
			}
		}
		if (displayChildrenElements != null) {
			for (XMLNode displayChildElement : displayChildrenElements) {
				// Each nested display gets queries built from its own node through the
				// two-argument constructor, and this repeats to any depth.
				ObjectQueries queries = new ObjectQueries(displayChildElement);
				displayChildren.add(new DisplayElement(displayChildElement, queries));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getStyle() {
		return style;
	}

	public String getEnable() {
		return enable;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getDrillClass() {
		return drillClass;
	}

	public ObjectQueries queries() {
		return queries;
	}

	public List<ItemElement> items() {
		return items;
	}

	public List<DisplayElement> displayChildren() {
		return displayChildren;
	}
}
