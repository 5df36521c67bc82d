// Stand-in for the parser engine's JavaScript variable finder (oracle.dbtools.parser.js.Variables):
// collects the variables a script declares (var/let/const) and the Java class of those assigned
// Java.type('cls') or new X(...), where X is such a variable or a qualified class name.
package oracle.dbtools.parser.js;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;

public class Variables {
	/** Variable name to its Java class (null when unknown). */
	private final Map<String, String> types = new LinkedHashMap<String, String>();
	/** Variables holding a Java.type class object, to the class name. */
	private final Map<String, String> classes = new LinkedHashMap<String, String>();

	public void eval(Parsed target) {
		List<LexerToken> src = target.getSrc();
		for (int i = 0; i + 1 < src.size(); i++) {
			String w = src.get(i).content;
			if (("var".equals(w) || "let".equals(w) || "const".equals(w)) && src.get(i + 1).type == Token.IDENTIFIER) {
				String name = src.get(i + 1).content;
				types.put(name, null);
				if (i + 2 < src.size() && "=".equals(src.get(i + 2).content)) {
					assign(name, src, i + 3);
				}
			}
		}
	}

	private void assign(String name, List<LexerToken> src, int i) {
		if (i + 4 < src.size() && "Java".equals(src.get(i).content) && ".".equals(src.get(i + 1).content)
				&& "type".equals(src.get(i + 2).content) && src.get(i + 4).type == Token.QUOTED_STRING) {
			String q = src.get(i + 4).content;
			classes.put(name, q.substring(1, q.length() - 1));
		} else if (i + 1 < src.size() && "new".equals(src.get(i).content)) {
			StringBuilder cls = new StringBuilder();
			for (int j = i + 1; j < src.size() && !"(".equals(src.get(j).content); j++) {
				cls.append(src.get(j).content);
			}
			String c = cls.toString();
			types.put(name, classes.containsKey(c) ? classes.get(c) : c.contains(".") ? c : null);
		}
	}

	public Set<String> variablesStartingWith(String prefix) {
		Set<String> ret = new TreeSet<String>();
		for (String v : types.keySet()) {
			if (v.startsWith(prefix)) {
				ret.add(v);
			}
		}
		return ret;
	}

	/** The Java class name of the variable's value, or null. */
	public String getType(String var) {
		return types.get(var);
	}
}
