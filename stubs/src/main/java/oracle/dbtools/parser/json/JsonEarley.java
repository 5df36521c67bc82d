// Stand-in for the parser engine's JSON grammar parser (oracle.dbtools.parser.json.JsonEarley): a
// recursive-descent parser over the SQL tokenizer's tokens that builds a tree of value, object,
// array, member, string, number and literal nodes; input that is not one JSON value gives no tree.
package oracle.dbtools.parser.json;

import java.io.IOException;
import java.util.List;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;

public class JsonEarley extends Earley {
	private static JsonEarley instance;

	private JsonEarley() {
	}

	/** The JSON parser (IOException stands for a grammar that could not be read; this one is built in). */
	public static synchronized JsonEarley jsonParser() throws IOException {
		if (instance == null) {
			instance = new JsonEarley();
		}
		return instance;
	}

	/** The tree of the value spanning all of src, or null when src is not one JSON value. */
	@Override
	public ParseNode parse(List<LexerToken> src) {
		ParseNode v = value(src, 0);
		return v == null || v.to != src.size() ? null : v;
	}

	private ParseNode node(int from, int to, String... symbols) {
		ParseNode ret = new ParseNode(from, to, -1, this);
		for (String s : symbols) {
			ret.addContent(getSymbol(s));
		}
		return ret;
	}

	private static boolean op(List<LexerToken> src, int i, String o) {
		return i < src.size() && src.get(i).type == Token.OPERATION && o.equals(src.get(i).content);
	}

	private ParseNode value(List<LexerToken> src, int i) {
		if (i >= src.size()) {
			return null;
		}
		LexerToken t = src.get(i);
		if (t.type == Token.DQUOTED_STRING) {
			return node(i, i + 1, "value", "string");
		}
		if (t.type == Token.DIGITS) {
			return node(i, i + 1, "value", "number");
		}
		if (op(src, i, "-") && i + 1 < src.size() && src.get(i + 1).type == Token.DIGITS) {
			return node(i, i + 2, "value", "number");
		}
		if (t.type == Token.IDENTIFIER && ("true".equals(t.content) || "false".equals(t.content) || "null".equals(t.content))) {
			return node(i, i + 1, "value", "literal");
		}
		boolean object = op(src, i, "{");
		if (!object && !op(src, i, "[")) {
			return null;
		}
		String close = object ? "}" : "]";
		ParseNode ret = node(i, i + 1, "value", object ? "object" : "array");
		int j = i + 1;
		if (op(src, j, close)) {
			ret.to = j + 1;
			return ret;
		}
		for (;;) {
			ParseNode part;
			if (object) {
				if (j + 2 >= src.size() || src.get(j).type != Token.DQUOTED_STRING || !op(src, j + 1, ":")) {
					return null;
				}
				ParseNode v = value(src, j + 2);
				if (v == null) {
					return null;
				}
				part = node(j, v.to, "member");
				part.addTopLevel(node(j, j + 1, "string"));
				part.addTopLevel(v);
			} else {
				part = value(src, j);
				if (part == null) {
					return null;
				}
			}
			ret.addTopLevel(part);
			j = part.to;
			if (op(src, j, close)) {
				ret.to = j + 1;
				return ret;
			}
			if (!op(src, j, ",")) {
				return null;
			}
			j++;
		}
	}
}
