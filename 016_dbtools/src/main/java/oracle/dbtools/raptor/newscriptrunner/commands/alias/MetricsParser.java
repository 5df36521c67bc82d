/*
 * Turns a bundled metrics XML document into Alias objects, one for each "querytype" element found
 * directly under a top-level node. processXML parses the stream with the Oracle DOM parser and
 * walks the nodes through processNodes, and newItem builds each alias. The instance reuses one
 * result list, cleared on each call, so callers must consume the returned list before they parse
 * again.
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

public class MetricsParser
{

  private static final String ID         = "id";
  private static final String QUERYTYPE  = "querytype";
  private static final String QUERIES    = "queries";

  protected static Logger     LOGGER     =
      Logger.getLogger(MetricsParser.class.getName());


  /**
   * Shared across calls: processXML clears it and returns this same list, so a second call empties
   * what the first returned.
   */
  ArrayList<Alias> aliases = new ArrayList<Alias>();

  

  public ArrayList<Alias> processXML(URL u) throws Exception {
      return processXML(u.openStream());
  }

  /**
   * The stream is always closed in finally, even when parsing throws; parse errors propagate to
   * the caller.
   */
  public ArrayList<Alias> processXML(InputStream is) throws Exception  {

    try {

      DOMParser parser = new DOMParser();
      aliases.clear();
      parser.setPreserveWhitespace(false);
      parser.parse(is);
      XMLDocument document = parser.getDocument();
      NodeList rootNodes = document.getChildNodes();
      for(int i = 0; i < rootNodes.getLength(); i++)
          processNodes(rootNodes.item(i));

    } finally

    {
      if(is != null) {
        try{
        is.close();
        } catch(Exception fnore){}
      }

    }
    return aliases;
  }

  /**
   * Looks only one level below each top-level node; "querytype" elements nested deeper are not
   * collected. The name match ignores case.
   */
  private void processNodes(Node item) {
    NodeList children = item.getChildNodes();
    for(int i = 0; i < children.getLength(); i++){
      Node child = children.item(i);
      String childName = child.getNodeName();
      if (childName.equalsIgnoreCase(QUERYTYPE)){
        newItem(child);
      }
    }

  }

  /**
   * The "id" attribute becomes the alias name and the description is left empty. If several
   * "queries" children exist, the last one wins; with none, an ObjectQueries built from null is
   * used.
   */
  private void newItem(Node child) {
    String aliasname = XMLHelper.getAttributeNode(child, ID);
    String description = "";
    ObjectQueries queries = new ObjectQueries(null);
    NodeList items = child.getChildNodes();
    for(int i = 0; i < items.getLength(); i++){
      Node x = items.item(i);
      if (x.getNodeName().equalsIgnoreCase(QUERIES)){
        queries = new ObjectQueries((XMLNode)x);
      }
    }
    Alias alias = new Alias(aliasname,description,queries,"system",true);
    aliases.add(alias);
  }



  /**
   * Parses every metrics XML file on the classpath into the Aliases singleton, stopping at the
   * first exception.
   */
  public static void main(String[] args)
  {
    MetricsParser mp = new MetricsParser();
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    List<Path> paths = FileUtils.getFilesInPackage("oracle/dbtools/raptor/metrics/", "xml");
      cl.getResource("oracle/dbtools/raptor/metrics/sysjob/OsStat.xml");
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
