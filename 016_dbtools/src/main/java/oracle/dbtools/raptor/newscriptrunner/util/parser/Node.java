/*
 * An immutable-looking holder that element matching builds. Parser reads the grammar's result
 * through getValue of the top node.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

/**
 * What a grammar element matched: its text and its value (the transformed text, or what a
 * sequence or choice made of its parts).
 */
public class Node {
	private final String text;
	private final Object value;
	private final List<Node> parts;

	/**
	 * The parts list is stored as passed, without a copy.
	 */
	Node(String text, Object value, List<Node> parts) {
		this.text = text;
		this.value = value;
		this.parts = parts;
	}

	public Object getValue() {
		return value;
	}

	public String textValue() {
		return text;
	}

	/** The matched parts of a sequence (empty for other elements). */
	public List<Node> nodes() {
		return parts;
	}
}
