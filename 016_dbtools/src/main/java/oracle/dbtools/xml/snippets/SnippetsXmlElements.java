/*
 * Element and attribute names of the snippets XML, which each parser class gets unqualified by
 * implementing this interface. The parsers read the nesting as snippets, then group, then snippet
 * with a code child.
 */
package oracle.dbtools.xml.snippets;

public interface SnippetsXmlElements {
    public static final String SNIPPETS_ELEMENT = "snippets";
    public static final String GROUP_ELEMENT = "group";
    public static final String SNIPPET_ELEMENT = "snippet";
    public static final String CODE_ELEMENT = "code";
    public static final String CATEGORY_ATTRIBUTE = "category";
    public static final String LANGUAGE_ATTRIBUTE = "language";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String DESCRIPTION_ATTRIBUTE = "description";
}
