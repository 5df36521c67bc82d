/*
 * Holds one process-wide, concurrently accessible map from setting name to value; a
 * ConcurrentHashMap rejects null names and null values.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings not listed by SHOW (e.g. coloredComplete for colored completion), name to value.
 */
public final class HiddenParameters {
	public static final Map<String, String> parameters = new ConcurrentHashMap<String, String>();

	private HiddenParameters() {
	}
}
