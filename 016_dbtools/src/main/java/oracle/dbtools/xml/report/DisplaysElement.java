/*
 * Holds the top-level folders of a report file. Each folder child of the node becomes a
 * FolderElement, which in turn reads its nested folders and displays. With no folder children the
 * list is empty.
 */
package oracle.dbtools.xml.report;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class DisplaysElement implements ReportXmlElements {
	private final List<FolderElement> folders = new ArrayList<FolderElement>();

	public DisplaysElement(XMLNode node) {
		XMLNode[] folderElements = XMLHelper.getChildNodes(node, FOLDER_ELEMENT);
		if (folderElements != null) {
			for (XMLNode folderElement : folderElements) {
				folders.add(new FolderElement(folderElement));
			}
		}
	}

	public List<FolderElement> getFolders() {
		return folders;
	}
}
