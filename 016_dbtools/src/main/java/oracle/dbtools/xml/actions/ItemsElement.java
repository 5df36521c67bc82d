/*
 * Collects the item and folder children of an XML node into two read-only lists. Folders recurse,
 * since each ActionFolderElement is itself an ItemsElement.
 */
package oracle.dbtools.xml.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class ItemsElement implements ActionsXmlElements {
	private List<ItemElement> items = new ArrayList<ItemElement>();
	private List<ActionFolderElement> folders = new ArrayList<ActionFolderElement>();

	public ItemsElement(XMLNode node, String globalResource) {
		// A null node leaves both lists empty instead of failing.
		if(node == null) {
			return;
		}
		// Items are parsed before folders, each in the order getChildNodes returns them.
		XMLNode[] itemNodes = XMLHelper.getChildNodes(node, ITEM_ELEMENT);
		for(XMLNode itemNode:itemNodes) {
			this.items.add(new ItemElement(itemNode, globalResource));
		}
		
		XMLNode[] folderNodes = XMLHelper.getChildNodes(node, FOLDER_ELEMENT);
		for(XMLNode folderNode:folderNodes) {
			this.folders.add(new ActionFolderElement(folderNode, globalResource));
		}
	}
	public List<ItemElement> getItems() {
		return Collections.unmodifiableList(items);
	}
	public List<ActionFolderElement> getFolders() {
		return Collections.unmodifiableList(folders);
	}
}
