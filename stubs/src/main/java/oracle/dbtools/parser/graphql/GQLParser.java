// Stand-in for the parser engine's GraphQL parser (oracle.dbtools.parser.graphql.GQLParser), as
// used for duality view definitions ("... AS dept @insert { _id : deptno, emps : emp [ {...} ] }").
// A recursive-descent parser over the tokens: words before the first field are plain identifier
// leaves; a field (gqlField) is [alias ':'] name ['.' name] [arguments] [directives]
// [selectionSet]; a selection set is '{' fields '}' or '[' '{' fields '}' ']'; a directive is
// '@' name [arguments]; arguments are '(' name ':' value, ... ')' with values that may be
// arrays ('[' values ']', arrayValue).
package oracle.dbtools.parser.graphql;

import java.util.List;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;

public class GQLParser extends Earley {
	private static GQLParser instance;

	public static synchronized GQLParser getInstance() {
		if (instance == null) {
			instance = new GQLParser();
		}
		return instance;
	}

	@Override
	public ParseNode parse(List<LexerToken> src) {
		// This stub builds the tree in one recursive-descent pass over the tokens, while the
		// library's GQLParser, an Earley parser, checks the input against its GraphQL grammar.
		// Tokens that fit no construct here still become leaves under document, so any input gets
		// a tree.
		return new Run(src).document();
	}

	private final class Run {
		final List<LexerToken> src;
		int i;

		Run(List<LexerToken> src) {
			this.src = src;
		}

		ParseNode node(int from, int to, String... symbols) {
			ParseNode n = new ParseNode(from, to, -1, GQLParser.this);
			for (String s : symbols) {
				n.addContent(getSymbol(s));
			}
			return n;
		}

		boolean at(String op) {
			return i < src.size() && op.equals(src.get(i).content);
		}

		boolean name() {
			return i < src.size() && (src.get(i).type == Token.IDENTIFIER || src.get(i).type == Token.DQUOTED_STRING);
		}

		ParseNode leaf() {
			LexerToken t = src.get(i);
			ParseNode l = node(i, i + 1, "'" + t.content.toUpperCase() + "'");
			if (t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING) {
				l.addContent(getSymbol("identifier"));
			}
			i++;
			return l;
		}

		ParseNode document() {
			ParseNode doc = node(0, src.size(), "document");
			while (i < src.size()) {
				int start = i;
				if (name() && isFieldStart()) {
					doc.addTopLevel(field());
				} else if (at("{") || at("[")) {
					doc.addTopLevel(selectionSet());
				} else {
					doc.addTopLevel(leaf());
				}
				if (i == start) {
					i++;
				}
			}
			return doc;
		}

		/** A name followed by what only a field has: ':', '@', '{', '[', '(' or '.'. */
		boolean isFieldStart() {
			if (i + 1 >= src.size()) {
				return false;
			}
			String next = src.get(i + 1).content;
			return ":".equals(next) || "@".equals(next) || "{".equals(next) || "[".equals(next) || "(".equals(next)
					|| ".".equals(next) && i + 3 < src.size() && "{@[(".contains(src.get(i + 3).content);
		}

		ParseNode field() {
			int from = i;
			ParseNode f = node(from, from, "gqlField");
			if (i + 1 < src.size() && ":".equals(src.get(i + 1).content)) {
				ParseNode alias = node(i, i + 2, "alias");
				alias.addTopLevel(leaf());
				alias.addTopLevel(leaf());
				f.addTopLevel(alias);
			}
			if (name()) {
				f.addTopLevel(leaf());
				if (at(".") && i + 1 < src.size()) {
					f.addTopLevel(leaf());
					if (name()) {
						f.addTopLevel(leaf());
					}
				}
			}
			if (at("(")) {
				f.addTopLevel(arguments());
			}
			if (at("@")) {
				ParseNode ds = node(i, i, "directives");
				while (at("@")) {
					ds.addTopLevel(directive());
				}
				ds.to = i;
				f.addTopLevel(ds);
			}
			if (at("{") || at("[") && i + 1 < src.size() && "{".equals(src.get(i + 1).content)) {
				f.addTopLevel(selectionSet());
			}
			f.to = i;
			return f;
		}

		ParseNode directive() {
			ParseNode d = node(i, i, "directive");
			d.addTopLevel(leaf());
			if (name()) {
				d.addTopLevel(leaf());
			}
			if (at("(")) {
				d.addTopLevel(arguments());
			}
			d.to = i;
			return d;
		}

		ParseNode arguments() {
			ParseNode args = node(i, i, "arguments");
			args.addTopLevel(leaf());
			while (i < src.size() && !at(")")) {
				if (at(",")) {
					args.addTopLevel(leaf());
					continue;
				}
				ParseNode a = node(i, i, "argument");
				if (name()) {
					a.addTopLevel(leaf());
				}
				if (at(":")) {
					a.addTopLevel(leaf());
					a.addTopLevel(value());
				}
				if (a.to == i) {
					a.addTopLevel(leaf());
				}
				a.to = i;
				args.addTopLevel(a);
			}
			if (at(")")) {
				args.addTopLevel(leaf());
			}
			args.to = i;
			return args;
		}

		ParseNode value() {
			if (at("[")) {
				ParseNode arr = node(i, i, "value", "arrayValue");
				arr.addTopLevel(leaf());
				while (i < src.size() && !at("]")) {
					arr.addTopLevel(at(",") ? leaf() : value());
				}
				if (at("]")) {
					arr.addTopLevel(leaf());
				}
				arr.to = i;
				return arr;
			}
			ParseNode v = node(i, i + 1, "value");
			v.addTopLevel(leaf());
			return v;
		}

		ParseNode selectionSet() {
			ParseNode s = node(i, i, "selectionSet");
			boolean array = at("[");
			if (array) {
				s.addTopLevel(leaf());
			}
			if (at("{")) {
				s.addTopLevel(leaf());
			}
			while (i < src.size() && !at("}")) {
				int start = i;
				if (at(",")) {
					s.addTopLevel(leaf());
				} else if (name()) {
					s.addTopLevel(field());
				} else {
					s.addTopLevel(leaf());
				}
				if (i == start) {
					i++;
				}
			}
			if (at("}")) {
				s.addTopLevel(leaf());
			}
			if (array && at("]")) {
				s.addTopLevel(leaf());
			}
			s.to = i;
			return s;
		}
	}
}
