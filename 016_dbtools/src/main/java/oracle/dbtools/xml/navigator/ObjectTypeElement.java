/*
 * Wraps an object-type XML node, with shared parsing and lookup helpers coming from the
 * FolderOwner superclass. The constructor reads the implementationClass attribute and the optional
 * single node child. The global resource is not read from XML and stays null until
 * setGlobalResource is called.
 */
package oracle.dbtools.xml.navigator;

import oracle.xml.parser.v2.XMLNode;

public final class ObjectTypeElement extends FolderOwner {

    private final static String NODE_ATTRIBUTE = "node";

    private final static String IMPLEMENTATION_CLASS = "implementationClass";
    
    private String implementationClass;

    private NodeElement node;
    
    private String globalResource;
    
    /**
     * This constructor is package-private, so only code in this package builds instances.
     */
    ObjectTypeElement(XMLNode xmlNode) {
        super(xmlNode);
        
        implementationClass = getAttributeValue("", IMPLEMENTATION_CLASS, 
            xmlNode);

        XMLNode child = getSingleElement(NODE_ATTRIBUTE, xmlNode);

        // Node stays null when there is no node child, so callers of getNode must handle null.
        if (child != null)
            node = new NodeElement(child);

    }

    /**
     * Returns getID(), so the type and the id are the same value.
     */
    public String getType() {
        return getID();
    }

    public NodeElement getNode() {
        return node;
    }

    public String getImplementationClass() {
        return implementationClass;
    }
    
    public String getGlobalResource() {
        return globalResource;
    }

    public void setGlobalResource(String globalResource) {
        this.globalResource = globalResource;
    }
}
