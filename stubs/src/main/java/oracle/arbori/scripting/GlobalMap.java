// Stand-in for the Arbori engine's script globals (oracle.arbori.scripting.GlobalMap): the named
// values a program's script actions see (also the bindings its script engine evaluates with).
package oracle.arbori.scripting;

import java.util.HashMap;

public class GlobalMap extends HashMap<String, Object> implements javax.script.Bindings {
	private static final long serialVersionUID = 1L;
}
