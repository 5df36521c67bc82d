/*
 * Builds an in-memory index of an actions XML document. ItemsElement parses the top-level items
 * element into items and folders, which are copied into lists and also grouped by their trimmed
 * type attribute in a sorted map. Only direct children of the items element are indexed. Contents
 * nested in folders stay inside each ActionFolderElement. Callers get read-only views through the
 * getters.
 */
package oracle.dbtools.xml.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

public class ActionFile implements ActionsXmlElements {

   	public static ActionFile createDescriptor(XMLDocument doc) {
    	return ActionFile.createDescriptor(doc, null);
    }

   	/**
   	 * Returns null when the document has no items child, so callers must check before use;
   	 * globalResource is passed unchanged to every element built below.
   	 */
   	public static ActionFile createDescriptor(XMLDocument doc, String globalResource) {
		ActionFile desc = null;
		XMLNode navNode = (XMLNode)XMLHelper.getChildNode(doc, ITEMS_ELEMENT);
		if(navNode != null) {
			desc = new ActionFile(navNode, globalResource);
		}
		return desc;
	}

    private final List<ItemElement> items = new ArrayList<ItemElement>();
    /**
     * Keys are trimmed types in natural String order, so " table " and "table" share one key; each
     * list holds matching items first, then matching folders, in parse order.
     */
    private final Map<String,List<TypedElement>> typeMap = new TreeMap<String,List<TypedElement>>();
    private final List<ActionFolderElement> folders = new ArrayList<ActionFolderElement>();
    
	private ActionFile(XMLNode node, String globalResource) {
		
		ItemsElement itemsElement = new ItemsElement(node, globalResource);
		// Every item is kept in items, even an untyped one that the grouping below skips.
		itemsElement.getItems().forEach(item -> {
			items.add(item);
            String type = item.getType();
            // A missing or blank type such as "  " leaves the element out of typeMap, though it
            // stays in items or folders.
            if (type == null || type.trim().length() == 0) {
          	    return;
            }
            type = type.trim();
            List<TypedElement> typedElements = typeMap.get(type);
            if(typedElements == null) {
            	typedElements = new ArrayList<TypedElement>();
            	typeMap.put(type, typedElements);
            }
            typedElements.add(item);

		});
		itemsElement.getFolders().forEach(folder -> {
			folders.add(folder);
            // use same map for all children of an type
            String type = folder.getType();
            if (type == null || type.trim().length() == 0) {
                    return;
            }
            type = type.trim();
            List<TypedElement> typedElements = typeMap.get(type);
            if(typedElements == null) {
            	typedElements = new ArrayList<TypedElement>();
            	typeMap.put(type, typedElements);
            }
            typedElements.add(folder);
		});
	}
    
    public Map<String,List<TypedElement>> getTypeMap () {
    	return Collections.unmodifiableMap(typeMap);
    }
    
    public List<ItemElement> getItems() {
    	return Collections.unmodifiableList(items);
    }
    
    public List<ActionFolderElement> getFolders() {
    	return Collections.unmodifiableList(folders);
    }
}
