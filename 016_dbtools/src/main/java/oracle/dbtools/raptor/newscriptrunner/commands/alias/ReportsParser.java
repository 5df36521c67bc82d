/*
 * Turns bundled report XML into Alias objects. It walks the "DISPLAYS" root, its "FOLDER" elements
 * (recursively) and their "DISPLAY" elements, and only displays that canAdd() accepts become
 * aliases. Each alias gets a "Rep"-prefixed name without spaces, a description prefixed by its
 * folder path and an ObjectQueries built from the whole display node. One result list is reused
 * and cleared per processXML call.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportsParser
{

  protected static Logger     LOGGER     =
      Logger.getLogger(ReportsParser.class.getName());


  /**
   * Cleared at the start of each processXML call and returned as is, so a later parse overwrites
   * what an earlier caller received.
   */
  ArrayList<Alias> aliases = new ArrayList<Alias>();

  

  public ArrayList<Alias> processXML(URL u) throws Exception {
      return processXML(u.openStream());
  }

  /**
   * Only "FOLDER" elements directly under a "DISPLAYS" root are processed. The stream is closed in
   * finally, and parse errors propagate to the caller.
   */
  public ArrayList<Alias> processXML(InputStream is) throws Exception  {

    try {

        DOMParser parser = new DOMParser();
        aliases.clear();
        parser.setPreserveWhitespace(false);
        parser.parse(is);
        XMLDocument document = parser.getDocument();
        NodeList rootNodes = document.getChildNodes();
        Node rootNode;
        for (int i = 0; i < rootNodes.getLength(); i++) {
            rootNode = rootNodes.item(i);
            String rootNodeName = rootNode.getNodeName();
            if (rootNodeName.equalsIgnoreCase("DISPLAYS"))
            {
                NodeList rootChildren = rootNode.getChildNodes();
                for (int j = 0; j < rootChildren.getLength(); j++)
                {
                    Node rootChild = rootChildren.item(j);
                    String rootChildNodeName = rootChild.getNodeName();
                    if (rootChildNodeName.equalsIgnoreCase("FOLDER"))
                    {
                        processFolderNode(rootChild,"");
                    }
                }
            }
        }
    } finally {
        if (is != null) {
            try{
            is.close();
            }
            catch(Exception fnore){}
        }
    }
    return aliases;
  }

    /**
     * Builds the folder path from the "NAME" child. For example, "Data Dictionary" under "" gives
     * "/Data Dictionary", and "Tables" inside it gives "/Data Dictionary/Tables"; an unnamed
     * folder passes its parent's path on. Subfolders are handled before this folder's displays, so
     * their aliases come first in the list.
     */
    private void processFolderNode(Node folderNode, String parentFolderName)
    {
        NodeList childNodes = folderNode.getChildNodes();
        String folderName = null;
        List<Node> displayNodes = new ArrayList<Node>();
        List<Node> folderNodes = new ArrayList<Node>();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node childNode = childNodes.item(i);
            String nodeName = childNode.getNodeName();
            if (nodeName.equalsIgnoreCase("FOLDER"))
            {
                folderNodes.add(childNode);
            }
            else if (nodeName.equalsIgnoreCase("DISPLAY"))
            {
                displayNodes.add(childNode);
            }
            else if (nodeName.equalsIgnoreCase("NAME"))
            {
                folderName = ParserUtil.getCdataValue(childNode);
            }
        }
        String parentFolderName2;
        if (folderName == null)
        {
            parentFolderName2 = parentFolderName;
        }
        else
        {
            parentFolderName2 = parentFolderName + "/" + folderName;
        }
        for (Node node:folderNodes) {
            processFolderNode(node, parentFolderName2);
        }
        for (Node node:displayNodes) {
            processDisplayNode(node, parentFolderName2);
        }
    }
    /**
     * Accepts "Table"-style displays with a missing or blank type, or any display whose type is
     * "Report", both compared without regard to case; everything else is skipped.
     */
    private boolean canAdd(String style, String type) {
        // Table style reports without a type are accepted.
        if ("Table".equalsIgnoreCase(style) && (type == null || type.isBlank())) {
            return true;
        }
        if ("Report".equalsIgnoreCase(type)) {
            return true;
        }
        return false;
    }
    private void processDisplayNode(Node displayNode, String folderName )
    {
        String style = XMLHelper.getAttributeNode(displayNode, "style");
        String type = XMLHelper.getAttributeNode(displayNode, "type");
        if (!canAdd(style, type)){
            return;
        }
        
        NodeList childNodes = displayNode.getChildNodes();
        String queryName = null;
        String description = null;
        // Nested "DISPLAY" children are handled recursively with the same folder path, so a child
        // report is added to the list before its parent.
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node childNode = childNodes.item(i);
            String nodeName = childNode.getNodeName();
            if (nodeName.equalsIgnoreCase("NAME"))
            {
                queryName = ParserUtil.getCdataValue(childNode);
            }else if (nodeName.equalsIgnoreCase("DESCRIPTION")) {
                description = ParserUtil.getCdataValue(childNode);
            } else if (nodeName.equalsIgnoreCase("DISPLAY"))
            {
                // recursively call to create query from sub node of DISPLAY
                processDisplayNode(childNode, folderName );
            }
        }
        // The whole display element, including nested displays, is handed to ObjectQueries.
        ObjectQueries queries = new ObjectQueries ((XMLNode)displayNode);
        if (description == null) {
            description = queryName;
        }
        if (folderName == null) {
            folderName = "";
        } else {
            // With the path "/Data Dictionary" and the description "About", the description
            // becomes "/Data Dictionary: About".
            description = folderName + ": " + description;
        }
        // For example, "top sessions" becomes "topsessions", then "Topsessions", then
        // "RepTopsessions". Every unnamed report gets "RepNoName", so in the Aliases map the last
        // of them replaces the others.
        if (queryName == null || queryName.isBlank()) {
            queryName = "RepNoName";
        } else {
            // Remove all spaces. Make the first letter upper case and prefix it  with "Rep"
            queryName = queryName.replace(" ", "");
            queryName = queryName.substring(0,1).toUpperCase() + queryName.substring(1);
            queryName = "Rep" + queryName;
        }
        // Group "report" keeps these together, and Aliases marks them predefined after parsing.
        Alias alias = new Alias(queryName,description,queries,"report",true);
        aliases.add(alias);

    }
    

  /**
   * Parses every bundled report XML file into the Aliases singleton, stopping at the first
   * exception.
   */
  public static void main(String[] args)
  {
    ReportsParser mp = new ReportsParser();
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    List<Path> paths = FileUtils.getFilesInPackage("META-INF/reports/oracle/", "xml");
      cl.getResource("META-INF/reports/oracle/report/AboutYourDatabase.xml");
    try
    {
      for (Path p : paths) {
        ArrayList<Alias> aliases = mp.processXML(p.toUri().toURL());
        Aliases.getInstance().add(aliases);
      }
    }
    catch (Exception e){ e.printStackTrace();}

  }

}
