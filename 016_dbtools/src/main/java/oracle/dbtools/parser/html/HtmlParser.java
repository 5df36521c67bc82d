/*
 * Parses HTML-like markup from lexer tokens by hand-written recursive descent. parse copies the
 * tokens into a queue that the matchers consume from the front. nodes, node, openTag and closeTag
 * build ParseNodes over token index ranges, and a failing Sequence puts its consumed tokens back.
 * Symbol names are registered on demand in the inherited symbol tables. A close tag whose name
 * differs from its open tag raises AssertionError.
 */
package oracle.dbtools.parser.html;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.Token;

public class HtmlParser extends Parser {

	public boolean debug = false;

	/**
	 * src stays untouched for tag text and for restoring tokens. processed is consumed from the
	 * front, so its head stands for the current position.
	 */
	List<LexerToken> src;
	LinkedList<LexerToken> processed;

	public ParseNode parse(List<LexerToken> src) { 
		this.src = src;
		this.processed = new LinkedList<LexerToken>();
		for (LexerToken t : src) {
			processed.add(t);
		}
		return nodes(0, processed.size());
	}

	/**
	 * Parses one node, then recursively parses the remaining siblings. When that node reaches to,
	 * or nothing follows it, the node itself is also tagged nodes and returned unwrapped.
	 * Otherwise it is wrapped with the rest under a nodes parent, so for <a></a><b></b> one parent
	 * holds the a node and the single b node.
	 */
	private ParseNode nodes(int from, int to) {
		ParseNode node = node(from, to);
		if (node == null) {
			return null;
		} else if (node.to==to) {
		  node.addContent(processGrammarSymbol("nodes"));
		  return node;
		} else {
			ParseNode ret = new ParseNode(from, to, processGrammarSymbol("nodes"), this);
			{
				ret.addTopLevel(node);
				ParseNode nodes = nodes(node.to, to);
				if (nodes != null) {
					ret.addTopLevel(nodes);
					ret.to = nodes.to;
					return ret;
				} else {
				  node.addContent(processGrammarSymbol("nodes"));
				  return node;
				}
			}
		}
	}

	/**
	 * Matches an open tag and takes its dashedId child as the tag name. It then parses any nested
	 * nodes, requires a close tag with the same name, and stretches the node to the close tag's
	 * end.
	 */
	private ParseNode node(int from, int to) {
		ParseNode ret = new ParseNode(from, to, processGrammarSymbol("node"), this);
		ParseNode openTag = openTag(from, to);
		if (openTag == null) {
			return null;
		} else {
			ret.addTopLevel(openTag);
			ParseNode tag = null;
			for (ParseNode child:openTag.children()) {
				if (child.contains("dashedId")) {
					tag=child;
					break;
				}
			}
			from = openTag.to;
			ParseNode nodes = nodes(from, to);
			if (nodes != null) {
				ret.addTopLevel(nodes);
				from = nodes.to;
			}
			ParseNode closeTag = closeTag(from, to, tag.content(src));
			ret.addTopLevel(closeTag);
			ret.to=closeTag.to;
			return ret;
		}
	}

	private ParseNode openTag(int from, int to) {
		Sequence did = new Sequence("openTag", true);
		did.addForward(new Keyword("<") );
		did.addForward(dashedId());
		did.addForward(new Optional(equalities()));
		did.addForward(new Optional(new Identifier()));
		did.addForward(new Keyword(">") );
		ParseNode ret = did.apply(from, to);
		return ret;
	}

	private ParseNode closeTag(int from, int to, String match) {
		Sequence did = new Sequence("closeTag", true);
		did.addForward(new Keyword("<") );
		did.addForward(new Keyword("/") );
		did.addForward(dashedId());
		did.addForward(new Keyword(">") );
		ParseNode ret = did.apply(from, to);
		ParseNode tag = null;
		for (ParseNode child:ret.children()) {
			if (child.contains("dashedId")) {
				tag=child;
				break;
			}
		}
		if (!match.equals(tag.content(src))) {
			throw new AssertionError("openTag:"+match+"!= closedTag:"+tag.content(src));
		}
		return ret;
	}

	/**
	 * Matches one to eleven name=value pairs and stops at the first pair that fails. With no pair
	 * at all it returns null, which openTag tolerates through Optional.
	 */
	private Sequence equalities() {
		Sequence did = new Sequence("equalities", false);
		int repeat=10;
		did.addForward(equality());
		for (int i=0; i<repeat; i++) did.addForward(equality());
		return did;
	}
	
	private Sequence equality() {
		Sequence did = new Sequence("equality", true);
		did.addForward(dashedId());
		did.addForward(new Keyword("="));
		did.addForward(new Identifier());
		return did;
	}
	
	
	private Sequence dashedId() {
		Sequence did = new Sequence("dashedId", false);
		int repeat=5;
		did.addForward(new Identifier());
		for (int i=0; i<repeat; i++) {
			did.addForward(new Keyword("-"));
			did.addForward(new Identifier());
		}
		return did;
	}

	/**
	 * Returns the symbol's index. The first time a name is seen, it appends the name to allSymbols
	 * and symbolIndexes, so codes grow by one per new symbol.
	 */
	public int processGrammarSymbol(String symbol) {
		Integer ii = symbolIndexes.get(symbol);
		if (ii == null) {
			ii = allSymbols.length;
			allSymbols = Arrays.copyOf(allSymbols, allSymbols.length + 1);
			symbolIndexes.put(symbol, ii);
			allSymbols[ii] = symbol;
		}
		return ii;
	}

	abstract class ParsedGrammarSymbol {
		String symbol;
		
		public ParsedGrammarSymbol(String symbol) {
			super();
			this.symbol = symbol;
		};

		abstract ParseNode apply(int from, int to);
		
		public String toString() {
			return "symbol="+symbol;
		}

	}

	class Identifier extends ParsedGrammarSymbol {
		
		public Identifier() {
			super("identifier");
		}
		
		@Override
		ParseNode apply(int from, int to) {
			LexerToken id = null;
			id=processed.peekFirst();
			if (id.type==Token.IDENTIFIER || id.type==Token.DQUOTED_STRING) {
			  to=from+1;
				processed.removeFirst();
				return new ParseNode(from, to, processGrammarSymbol("identifier"), HtmlParser.this);
			} else {
				return null;
			}
		}
	}

	class Keyword extends ParsedGrammarSymbol {
	
		public Keyword(String operation) {
			super(operation);
		}
		
		@Override
		ParseNode apply(int from, int to) {
			LexerToken op = null;
			op = processed.peekFirst();
			if (op.type != Token.OPERATION) {
				return null;
			} else if (!op.content.equals(symbol)) {
				return null;
			} else {
				to=from+1;
				processed.removeFirst();
				return new ParseNode(from, to, processGrammarSymbol("'"+symbol+"'"), HtmlParser.this);
			}
		}
	}

	/**
	 * Applies its payload unchanged. The optional behaviour lives in Sequence.apply, which skips a
	 * null result from an Optional instead of failing.
	 */
	class Optional extends ParsedGrammarSymbol {
		ParsedGrammarSymbol payload;
		
		public Optional(ParsedGrammarSymbol payload) {
			super(payload.symbol);
			this.payload=payload;
		}

		@Override
		ParseNode apply(int from, int to) {
			ParseNode ret= payload.apply(from, to);
			return ret;
		}
	}
	
	class Sequence extends ParsedGrammarSymbol {
		boolean knownLength;

		public Sequence(String operation, boolean knownLength) {
			super(operation);
			this.knownLength=knownLength;
		}

		List<ParsedGrammarSymbol> forward = new LinkedList<ParsedGrammarSymbol>();

		public void addForward(ParsedGrammarSymbol o) {
			forward.add(o);
		}

		/**
		 * Applies each part from where the previous match ended. A failed non-optional part fails
		 * the whole sequence and restores its tokens when knownLength is set; otherwise it just
		 * ends matching, keeping what matched. With no match at all, tokens are restored and null
		 * is returned; otherwise the node ends where the last match ended.
		 */
		public ParseNode apply(int from, int to) {
			if ("equality".equals(this.symbol)) {
				System.out.println();
			}
			ParseNode ret = new ParseNode(from, to, processGrammarSymbol(symbol), HtmlParser.this);
			ParseNode prior=null;
			int pos=from;
			for (ParsedGrammarSymbol o : forward) {
				ParseNode p = o.apply(pos, to);
				if (p != null) {
					ret.addTopLevel(p);
					pos=p.to;
					prior=p;
				} else {
					if (o instanceof Optional) {
						continue;
					} else if (knownLength) {
						restoreProcessed(from);
						return null;
					} else {
						break;
					}
				}
			}
			if (prior==null) {
				restoreProcessed(from);
				return null;
			} else {
				ret.to=prior.to;
				if (HtmlParser.this.debug) {
					System.out.println("ret="+ret.toString());
				}
			  return ret;
			}
		}

		// puts the tokens consumed since position 'from' back in front of the queue
		private void restoreProcessed(int from) {
			LexerToken p1=processed.peekFirst();
			int ii=0;
			while (ii<HtmlParser.this.src.size() && p1!=(HtmlParser.this.src.get(ii))) {
				ii++;
			}
			for (int i=ii-1; from<=i; i--) {
				processed.addFirst(HtmlParser.this.src.get(i));
			}
		}
		
		public String toString() {
			return super.toString()+(knownLength?" known length":"");
		}
	}

}
