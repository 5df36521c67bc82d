/*
 * Element and attribute names of the source XML, which the source parser classes get unqualified.
 */
package oracle.dbtools.xml.source;

public interface SourceXmlElements {
    public static final String SOURCE_ELEMENT = "source";
    public static final String QUERY_TYPE_ELEMENT = "queryType";
    public static final String ID_ATTRIBUTE = "id";
    public static final String QUERIES_ELEMENT = "queries";

}
