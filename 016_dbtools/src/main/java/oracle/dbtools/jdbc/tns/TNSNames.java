/*
 * Turns a tnsnames stream into TNSEntry objects held in a TreeMap ordered ignoring case. read() is
 * the only way to build an instance, and the alias list and lookups are then answered from that
 * map.
 */
package oracle.dbtools.jdbc.tns;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;

/**
 * The entries of one tnsnames file, by alias (case-insensitive, sorted). An alias given twice keeps
 * the later descriptor.
 */
public class TNSNames {
	/**
	 * Keys compare ignoring case, so "ORCL" and "orcl" are one alias; on a repeat only the value
	 * is replaced and the first spelling stays as key, so a key and its entry's getName() can
	 * differ in case.
	 */
	private final Map<String, TNSEntry> entries = new TreeMap<String, TNSEntry>(String.CASE_INSENSITIVE_ORDER);

	private TNSNames() {
	}

	/** Parses the content with the same rules as TNSHelper; the stream is left open. */
	public static TNSNames read(InputStream content) throws IOException {
		TNSNames names = new TNSNames();
		// The reader's close is made a no-op so that anything the parser closes does not close the
		// caller's stream; the bytes are decoded as UTF-8.
		for (TCPTNSEntry e : TNSHelper.parseTnsFile(new InputStreamReader(content, StandardCharsets.UTF_8) {
			@Override
			public void close() {
				// the caller owns the stream
			}
		})) {
			names.entries.put(e.getName(), new TNSEntry(e.getName(), e.getDescriptor()));
		}
		return names;
	}

	public Set<String> nsNames() {
		// A live view of the map's keys, sorted ignoring case.
		return entries.keySet();
	}

	/** The entry for name, or null. */
	public TNSEntry getTNSEntry(String name) {
		return entries.get(name);
	}
}
