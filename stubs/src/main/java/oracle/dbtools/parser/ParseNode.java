// Stand-in for the SQL parser engine's parse tree node (oracle.dbtools.parser.ParseNode): a token
// span [from,to) with the symbols recognized for it and its child nodes.
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.Set;

public class ParseNode implements Comparable<ParseNode> {
	public int from;
	public int to;
	public ParseNode parent;
	private final Parser parser;
	private final Set<Integer> symbols = new LinkedHashSet<Integer>();
	private final TreeSet<ParseNode> children = new TreeSet<ParseNode>(
			(a, b) -> a.compareTo(b) != 0 ? a.compareTo(b) : Integer.compare(System.identityHashCode(a), System.identityHashCode(b)));

	public ParseNode(int from, int to, int symbol, Parser parser) {
		this.from = from;
		this.to = to;
		this.parser = parser;
		if (symbol >= 0) {
			symbols.add(symbol);
		}
	}

	public void addContent(int symbol) {
		symbols.add(symbol);
	}

	/** Appends a child node. */
	public void addTopLevel(ParseNode child) {
		child.parent = this;
		children.add(child);
	}

	public ParseNode parent() {
		return parent;
	}

	/** The child nodes in token order. */
	public Set<ParseNode> children() {
		return children;
	}

	/** The first symbol of each child, in order (the right-hand side this node was made of). */
	public LinkedList<String> flatten() {
		LinkedList<String> ret = new LinkedList<String>();
		for (ParseNode c : children) {
			Iterator<Integer> it = c.symbols.iterator();
			if (it.hasNext()) {
				ret.add(parser.allSymbols[it.next()]);
			}
		}
		return ret;
	}

	/** This node and all nodes below it, parents before children, in token order. */
	public List<ParseNode> descendants() {
		List<ParseNode> ret = new ArrayList<ParseNode>();
		collect(ret);
		return ret;
	}

	private void collect(List<ParseNode> ret) {
		ret.add(this);
		for (ParseNode c : children) {
			c.collect(ret);
		}
	}

	public boolean contains(int symbol) {
		return symbols.contains(symbol);
	}

	public boolean contains(String symbol) {
		Integer i = parser.symbolIndexes.get(symbol);
		return i != null && symbols.contains(i);
	}

	/** The innermost node spanning exactly the token at pos. */
	public ParseNode leafAtPos(int pos) {
		if (pos < from || to <= pos) {
			return null;
		}
		for (ParseNode c : children) {
			ParseNode n = c.leafAtPos(pos);
			if (n != null) {
				return n;
			}
		}
		return from == pos && to == pos + 1 ? this : null;
	}

	/** The innermost node with span [from,to), or null. */
	public ParseNode locate(int from, int to) {
		if (from < this.from || this.to < to) {
			return null;
		}
		for (ParseNode c : children) {
			ParseNode n = c.locate(from, to);
			if (n != null) {
				return n;
			}
		}
		return this.from == from && this.to == to ? this : null;
	}

	/** The innermost node covering [from,to) that carries symbol, or null. */
	public ParseNode descendant(int from, int to, int symbol) {
		if (from < this.from || this.to < to) {
			return null;
		}
		for (ParseNode c : children) {
			ParseNode n = c.descendant(from, to, symbol);
			if (n != null) {
				return n;
			}
		}
		return contains(symbol) ? this : null;
	}

	/** The text of the span: token contents separated by single blanks, none around dots. */
	public String content(List<LexerToken> src) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to && i < src.size(); i++) {
			String t = src.get(i).content;
			if (0 < sb.length() && !".".equals(t) && !sb.toString().endsWith(".")) {
				sb.append(' ');
			}
			sb.append(t);
		}
		return sb.toString();
	}

	/** The token span as "[from,to)". */
	public String interval() {
		return "[" + from + "," + to + ")";
	}

	/** Row of this node in its tree printed one node a row, parents first (the root is row 0). */
	public int rowNo() {
		ParseNode r = this;
		while (r.parent != null) {
			r = r.parent;
		}
		return r.descendants().indexOf(this);
	}

	@Override
	public int compareTo(ParseNode o) {
		return from != o.from ? Integer.compare(from, o.from) : Integer.compare(o.to, to);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[" + from + "," + to + ")");
		for (int s : symbols) {
			sb.append(' ').append(parser.allSymbols[s]);
		}
		return sb.toString();
	}
}
