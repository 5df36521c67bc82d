// Stand-in for the parser engine's JSON reader (oracle.dbtools.parser.json.Interpreter): parses a
// JSON text with JsonEarley and turns the tree into NamedValues.
package oracle.dbtools.parser.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

public class Interpreter {

	/** The value of a JSON text; IllegalArgumentException when the text is not JSON. */
	public NamedValue eval(String text) throws IOException {
		List<LexerToken> src = LexerToken.parse(text);
		ParseNode root = JsonEarley.jsonParser().parse(src);
		if (root == null) {
			throw new IllegalArgumentException("Invalid JSON: " + (text.length() > 100 ? text.substring(0, 100) + "..." : text));
		}
		return value(null, root, src);
	}

	private NamedValue value(String name, ParseNode node, List<LexerToken> src) {
		NamedValue ret = new NamedValue(name);
		if (!node.contains("object") && !node.contains("array")) {
			StringBuilder sb = new StringBuilder();
			for (int i = node.from; i < node.to; i++) {
				sb.append(src.get(i).content);
			}
			ret.atomic = sb.toString();
			return ret;
		}
		ret.array = node.contains("array");
		ret.composite = new ArrayList<NamedValue>();
		for (ParseNode c : node.children()) {
			if (ret.array) {
				ret.composite.add(value(null, c, src));
			} else {
				ParseNode v = null;
				for (ParseNode m : c.children()) {
					v = m;
				}
				ret.composite.add(value(src.get(c.from).content, v, src));
			}
		}
		return ret;
	}
}
