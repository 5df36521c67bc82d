/*
 * Holds the title, prompt and SQL text read from a confirmation element's children; each is null
 * when its child is absent, and ItemElement builds one only when that child exists.
 */
package oracle.dbtools.xml.actions;

import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.Node;

public class ConfirmationElement implements ActionsXmlElements {

    private final String title;
    private final String prompt;
    private final String sql;
	
	ConfirmationElement(Node node) {
		Node titleElement = XMLHelper.getChildNode(node, TITLE_ELEMENT);
		this.title = titleElement != null ? titleElement.getTextContent() : null;
		Node promptElement = XMLHelper.getChildNode(node, PROMPT_ELEMENT);
		this.prompt = promptElement != null ? promptElement.getTextContent() : null;
		Node sqlElement = XMLHelper.getChildNode(node, SQL_ELEMENT);
		this.sql = sqlElement != null ? sqlElement.getTextContent() : null;
	}
	
	public String getTitle() {
		return title;
	}
	public String getPrompt() {
		return prompt;
	}
	public String getSQL() {
		return sql;
	}
}
