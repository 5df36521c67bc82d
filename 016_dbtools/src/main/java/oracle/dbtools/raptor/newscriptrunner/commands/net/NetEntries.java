/*
 * Keeps one process-wide table of NET aliases and merges it with tnsnames entries for name
 * matching. put and get lock the single instance. getMatching locks the same monitor while it
 * reads the table, then reads the tnsnames entries outside the lock.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;

/**
 * Network aliases a connect can name: the entries defined with NET (alias to connect string),
 * then the tnsnames entries.
 */
public final class NetEntries {
	private static final NetEntries INSTANCE = new NetEntries();
	/**
	 * Keys compare without case, so "Prod" and "PROD" are one alias; a later put replaces the
	 * value but keeps the spelling of the first key.
	 */
	private final Map<String, String> entries = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	private NetEntries() {
	}

	public static NetEntries getInstance() {
		return INSTANCE;
	}

	/** Defines (or replaces) a NET alias. */
	public synchronized void put(String name, String connectString) {
		entries.put(name, connectString);
	}

	/** The connect string of a NET alias, or null. */
	public synchronized String get(String name) {
		return entries.get(name);
	}

	/** Names of NET aliases and tnsnames entries starting with prefix (any case), each once. */
	public static List<String> getMatching(String prefix) {
		List<String> ret = new ArrayList<String>();
		// A null prefix matches every name; both the prefix and the names are upper-cased for the
		// test.
		String p = prefix == null ? "" : prefix.toUpperCase();
		synchronized (INSTANCE) {
			for (String n : INSTANCE.entries.keySet()) {
				if (n.toUpperCase().startsWith(p)) {
					ret.add(n);
				}
			}
		}
		for (TCPTNSEntry e : TNSHelper.getTNSEntries()) {
			// A tnsnames name is skipped only when the same spelling is already listed; NET
			// aliases come first, in the table's case-insensitive order.
			if (e.getName().toUpperCase().startsWith(p) && !ret.contains(e.getName())) {
				ret.add(e.getName());
			}
		}
		return ret;
	}
}
