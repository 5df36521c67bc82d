/*
 * Parses one item element of an actions file into fields set once in the constructor. These are
 * the text of its sql, script, title, help and iconName children, its raw attribute strings, three
 * boolean flags, an optional ConfirmationElement and a list of PromptElement objects. As a
 * TypedElement it is what ActionFile groups by type.
 */
package oracle.dbtools.xml.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class ItemElement implements ActionsXmlElements, TypedElement {
	private final String className;
	private final ConfirmationElement confirmation;
	private final String help;
	private final String iconName;
	/**
	 * Filled only by the constructor; getPrompts returns a read-only view of it.
	 */
	private final List<PromptElement> prompts = new ArrayList<PromptElement>();
	private final String requiredFeature;
	private final Boolean reload;
	private final Boolean reloadParent;
	private final Boolean removeFromParent;
	private final String script;
	private final String sql;
	private final String title;
	private final String type;
    private final String globalResource;
	
	public ItemElement(XMLNode node, String globalResource) {
		// Prompt children become PromptElement objects in the order getChildNodes returns them; a
		// null array leaves the list empty.
		XMLNode[] promptElements = XMLHelper.getChildNodes(node, "prompt");
		if(promptElements != null) {
			for(XMLNode promptElement:promptElements) {
				prompts.add(new PromptElement(promptElement));
			}
		}

		String reloadStr = XMLHelper.getAttributeNode(node, RELOAD_ATTRIBUTE);
		// Boolean.valueOf is true only for "true" in any letter case, so a missing attribute or
		// "yes" yields false, never null.
		this.reload = Boolean.valueOf(reloadStr);
		
		String reloadParentStr = XMLHelper.getAttributeNode(node, RELOADPARENT_ATTRIBUTE);
		this.reloadParent = Boolean.valueOf(reloadParentStr);

		String reloadFromParentStr = XMLHelper.getAttributeNode(node, REMOVEFROMPARENT_ATTRIBUTE);
		this.removeFromParent = Boolean.valueOf(reloadFromParentStr);
		
		// These stay raw strings; type is trimmed only when ActionFile groups by it, so getType
		// may return surrounding spaces.
		this.requiredFeature = XMLHelper.getAttributeNode(node, REQUIREDFEATURES_ATTRIBUTE);
		this.className = XMLHelper.getAttributeNode(node, CLASSNAME_ATTRIBUTE);
		this.type = XMLHelper.getAttributeNode(node, TYPE_ATTRIBUTE);

		XMLNode sqlElement = (XMLNode)XMLHelper.getChildNode(node, SQL_ELEMENT);
		this.sql = sqlElement != null ? sqlElement.getTextContent() : null;

		XMLNode scriptElement = (XMLNode)XMLHelper.getChildNode(node, SCRIPT_ELEMENT);
		this.script = scriptElement != null ? scriptElement.getTextContent() : null;

		XMLNode titleElement = (XMLNode)XMLHelper.getChildNode(node, TITLE_ELEMENT);
		this.title = titleElement != null ? titleElement.getTextContent() : null;
		
		XMLNode helpElement = (XMLNode)XMLHelper.getChildNode(node, HELP_ELEMENT);
		this.help = helpElement != null ? helpElement.getTextContent() : null;

		XMLNode confirmationElement = (XMLNode)XMLHelper.getChildNode(node, CONFIRMATION_ELEMENT);
		// Null when there is no confirmation child, so callers must check before using its
		// getters.
		this.confirmation = confirmationElement != null ? new ConfirmationElement(confirmationElement) : null;

		XMLNode iconElement = (XMLNode)XMLHelper.getChildNode(node, ICONNAME_ELEMENT);
		this.iconName = iconElement != null ? iconElement.getTextContent() : null;
		this.globalResource = globalResource;
	}
	public String getClassName() {
		return className;
	}
	public ConfirmationElement getConfirmation() {
		return confirmation;
	}
	public String getHelp() {
		return help;
	}
	public String getIconName() {
		return iconName;
	}
	public List<PromptElement> getPrompts() {
		return Collections.unmodifiableList(prompts);
	}
	public String getRequiredFeature() {
		return requiredFeature;
	}
	public Boolean getReload() {
		return reload;
	}
	public Boolean getReloadParent() {
		return reloadParent;
	}

	public Boolean getRemoveFromParent() {
		return removeFromParent;
	}	
	public String getSql() {
		return sql;
	}
	public String getScript() {
		return script;
	}
	public String getTitle() {
		return title;
	}
	@Override
	public String getType() {
		return type;
	}
	public String getGlobalResource(){
		return globalResource;
	}
	
}
