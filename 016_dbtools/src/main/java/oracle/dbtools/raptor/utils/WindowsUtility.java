/*
 * Reads the registry by running reg query as a child process and parsing its text output. query
 * gathers every output line, with errors merged in. readStringSubKeys keeps the lines that name a
 * key under the queried one. readString splits a value line into name, type and data. Off Windows,
 * query returns no lines without starting a process, so the readers give an empty list or null.
 */
package oracle.dbtools.raptor.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.PlatformUtils;

/**
 * Reads string values and subkeys of the Windows registry through the "reg query" command. Off
 * Windows there is no registry: no subkeys and no values.
 */
public final class WindowsUtility {
	private static final int HKEY_CURRENT_USER = 0x80000001;

	private WindowsUtility() {
	}

	private static String root(int hkey) {
		// Any handle other than HKEY_CURRENT_USER is taken as the local machine root.
		return hkey == HKEY_CURRENT_USER ? "HKCU" : "HKLM";
	}

	private static List<String> query(String... args) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (!PlatformUtils.isWindows()) {
			return lines;
		}
		// Error output is merged into the lines read, so any error text reaches the parsers and is
		// dropped only when it fails their own patterns.
		Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String l; (l = r.readLine()) != null;) {
				lines.add(l);
			}
		}
		return lines;
	}

	/** Names of the direct subkeys of key. */
	public static List<String> readStringSubKeys(int hkey, String key) throws IOException {
		String full = root(hkey) + "\\" + key;
		// reg query prints subkeys under the full root name, so the prefix is built with HKEY_...
		// rather than the short form used on the command line. Querying HKLM\SOFTWARE\X prints
		// HKEY_LOCAL_MACHINE\SOFTWARE\X\Y, which yields Y.
		String shown = (hkey == HKEY_CURRENT_USER ? "HKEY_CURRENT_USER" : "HKEY_LOCAL_MACHINE") + "\\" + key;
		List<String> keys = new ArrayList<String>();
		for (String l : query("reg", "query", full)) {
			if (l.toUpperCase().startsWith(shown.toUpperCase() + "\\")) {
				keys.add(l.substring(shown.length() + 1).trim());
			}
		}
		return keys;
	}

	/** The REG_SZ/REG_EXPAND_SZ value name of key, or null. */
	public static String readString(int hkey, String key, String valueName) throws IOException {
		for (String l : query("reg", "query", root(hkey) + "\\" + key, "/v", valueName)) {
			// A value line holds name, type and data separated by two or more spaces or by a tab.
			// The limit of 3 keeps blanks inside the data, so "Path    REG_SZ    C:\a b" gives
			// Path, REG_SZ and C:\a b. The type is accepted when it starts with REG_.
			String[] parts = l.trim().split("\\s{2,}|\\t", 3);
			if (parts.length == 3 && parts[0].equalsIgnoreCase(valueName) && parts[1].startsWith("REG_")) {
				return parts[2];
			}
		}
		return null;
	}
}
