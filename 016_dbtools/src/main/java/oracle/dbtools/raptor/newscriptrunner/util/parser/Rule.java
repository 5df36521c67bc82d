/*
 * Rules are built fluently: Factory.rule creates one and eq sets its element. Parser and
 * Type.usage read that element from a grammar's first rule.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * A named grammar rule: its id and the element it stands for.
 */
public class Rule {
	final Id id;
	String helpId;
	/**
	 * Stays null until eq is called.
	 */
	Element element;

	Rule(Id id) {
		this.id = id;
	}

	public Rule helpId() {
		return this;
	}

	public Rule helpId(String helpId) {
		this.helpId = helpId;
		return this;
	}

	/** The element the rule matches. */
	public Rule eq(Element element) {
		this.element = element;
		return this;
	}
}
