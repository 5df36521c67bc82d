/*
 * Models a small grammar whose elements match a word list from a start index. A composite element
 * passes the end index of one part as the start of the next. A choice tries every alternative and
 * keeps the longest match. The same element tree also renders the usage text shown in help.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * A grammar element: a variable (one word), a fixed word, a literal (the rest of the text), a
 * sequence or a choice. match returns the node and where the match ended, or null.
 */
public abstract class Element {
	/**
	 * Package-private so code in this package reads it directly; null until helpId(String) sets
	 * it.
	 */
	String helpId;

	/** Sets the help id (none: the element's own name). */
	public Element helpId(String helpId) {
		this.helpId = helpId;
		return this;
	}

	/**
	 * Returns this, leaving the help id unchanged.
	 */
	public Element helpId() {
		return this;
	}

	/**
	 * rest is the unsplit text, which only literal elements read; from may equal words.size(), and
	 * var, word and literal then return null.
	 */
	abstract Match match(List<String> words, int from, String rest, TransformContext ctx, Environment env);

	abstract String usage();

	static final class Match {
		final Node node;
		/**
		 * Index of the first word after the match; a literal sets it to words.size().
		 */
		final int end;

		Match(Node node, int end) {
			this.node = node;
			this.end = end;
		}
	}

	/** Makes the value of a sequence from its parts. */
	public interface SeqFactory {
		Object create(List<Node> nodes, TransformContext context, Environment environment);
	}

	/** Makes the value of a choice from the alternative that matched. */
	public interface ChoiceFactory {
		Object create(Node node, TransformContext context, Environment environment);
	}

	static Element var(String name, Transformer t) {
		return new Element() {
			@Override
			Match match(List<String> words, int from, String rest, TransformContext ctx, Environment env) {
				if (from >= words.size()) {
					return null;
				}
				String w = words.get(from);
				// Without a transformer the value is the word itself; the node has no children.
				return new Match(new Node(w, t == null ? w : t.transform(w, ctx, env), new ArrayList<Node>()), from + 1);
			}

			@Override
			String usage() {
				return name;
			}
		};
	}

	static Element word(String word) {
		return new Element() {
			@Override
			Match match(List<String> words, int from, String rest, TransformContext ctx, Environment env) {
				// Compares without case but stores the element's own spelling, so input "ON"
				// against word("on") yields a node with text "on".
				return from < words.size() && words.get(from).equalsIgnoreCase(word)
						? new Match(new Node(word, word, new ArrayList<Node>()), from + 1) : null;
			}

			@Override
			String usage() {
				return word;
			}
		};
	}

	static Element literal(String name) {
		return new Element() {
			@Override
			Match match(List<String> words, int from, String rest, TransformContext ctx, Environment env) {
				if (from >= words.size()) {
					return null;
				}
				// Takes the text Parser.textFrom builds from rest starting at word from, and
				// consumes every remaining word.
				String text = Parser.textFrom(rest, words, from);
				return new Match(new Node(text, text, new ArrayList<Node>()), words.size());
			}

			@Override
			String usage() {
				return name;
			}
		};
	}

	static Element seq(SeqFactory f, Element... parts) {
		return new Element() {
			@Override
			Match match(List<String> words, int from, String rest, TransformContext ctx, Environment env) {
				List<Node> nodes = new ArrayList<Node>();
				int at = from;
				for (Element e : parts) {
					Match m = e.match(words, at, rest, ctx, env);
					// One failing part fails the whole sequence; earlier parts are not retried
					// with shorter matches.
					if (m == null) {
						return null;
					}
					nodes.add(m.node);
					at = m.end;
				}
				// The node has no text of its own; the factory supplies its value, and its
				// children are the parts' nodes in order.
				return new Match(new Node(null, f.create(nodes, ctx, env), nodes), at);
			}

			@Override
			String usage() {
				StringBuilder sb = new StringBuilder();
				for (Element e : parts) {
					sb.append(sb.length() == 0 ? "" : " ").append(e.usage());
				}
				return sb.toString();
			}
		};
	}

	static Element choice(ChoiceFactory f, Element... alternatives) {
		return new Element() {
			@Override
			Match match(List<String> words, int from, String rest, TransformContext ctx, Environment env) {
				Match best = null;
				for (Element e : alternatives) {
					Match m = e.match(words, from, rest, ctx, env);
					// The test is strictly greater, so on equal length the earlier alternative
					// wins; with alternatives matching one word and two words, the two-word match
					// is kept.
					if (m != null && (best == null || m.end > best.end)) {
						best = m;
					}
				}
				// The winning alternative's text and children carry over, while the factory
				// supplies the value.
				return best == null ? null : new Match(new Node(best.node.textValue(), f.create(best.node, ctx, env),
						best.node.nodes()), best.end);
			}

			@Override
			String usage() {
				StringBuilder sb = new StringBuilder("{");
				for (Element e : alternatives) {
					// sb.length() is 1 only before the first alternative, so separators fall
					// between items: word("on") and word("off") render as "{on | off}".
					sb.append(sb.length() == 1 ? "" : " | ").append(e.usage());
				}
				return sb.append('}').toString();
			}
		};
	}
}
