/*
 * Models one report folder. The name, tooltip and description come from child texts and the id
 * from an attribute. Each display child then becomes a DisplayElement and each folder child
 * another FolderElement, recursively. Next to the displays, the folder keeps a map from each
 * display's id to ObjectQueries built from that display's node. These displays use the
 * one-argument constructor, so their own queries() returns null, and the map here is where their
 * queries live.
 */
package oracle.dbtools.xml.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class FolderElement implements ReportXmlElements {
	private final String id;
	private final String name;
	private final String tooltip;
	private final String description;
	private final List<DisplayElement> displays = new ArrayList<DisplayElement>();
	private final List<FolderElement> folders = new ArrayList<FolderElement>();
	private final Map<String, ObjectQueries> queries = new HashMap<String, ObjectQueries>();

	public FolderElement(XMLNode node) {
		this.name = XMLHelper.getNodeValue(node, FOLDER_NAME_ELEMENT);
		this.tooltip = XMLHelper.getNodeValue(node, FOLDER_TOOLTIP_ELEMENT);
		this.description = XMLHelper.getNodeValue(node, FOLDER_DESCRIPTION_ELEMENT);
		this.id = XMLHelper.getAttributeNode(node, FOLDER_ID_ATTRIBUTE);
		XMLNode[] displaysElements = XMLHelper.getChildNodes(node, DISPLAY_ELEMENT);
		if (displaysElements != null) {
			for (XMLNode displayElement : displaysElements) {
				String id = XMLHelper.getAttributeNode(displayElement, DISPLAY_ID_ATTRIBUTE);
				// The map is keyed by the display's id attribute. A second display with the same
				// id replaces the earlier map entry, but both stay in the displays list.
				queries.put(id, new ObjectQueries(displayElement));
				displays.add(new DisplayElement(displayElement));
			}
		}
		XMLNode[] foldersElements = XMLHelper.getChildNodes(node, FOLDER_ELEMENT);
		if (foldersElements != null) {
			for (XMLNode folderElement : foldersElements) {
				folders.add(new FolderElement(folderElement));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getDescription() {
		return description;
	}

	public List<DisplayElement> getDisplays() {
		return displays;
	}

	public List<FolderElement> getFolders() {
		return folders;
	}

	public Map<String, ObjectQueries> queries() {
		return queries;
	}
}
