/*
 * Plain bean for the connections file: a list of entries, each with a name, a type and an ordered
 * map of values. The getters return the live collections, which Storage edits in place.
 */
package oracle.dbtools.connections.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of a connections file: {"connections":[{"name":..,"type":..,"info":{..}}]}.
 */
public class ConnectionsList {
	private List<Entry> connections = new ArrayList<Entry>();

	public List<Entry> getConnections() {
		return connections;
	}

	public void setConnections(List<Entry> connections) {
		// Null becomes a fresh empty list, so getConnections never returns null.
		this.connections = connections == null ? new ArrayList<Entry>() : connections;
	}

	/** One stored connection: its name, type and values. */
	public static class Entry {
		private String name;
		private String type;
		private Map<String, Object> info = new LinkedHashMap<String, Object>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Map<String, Object> getInfo() {
			return info;
		}

		public void setInfo(Map<String, Object> info) {
			// Likewise, null info becomes an empty ordered map, so getInfo never returns null.
			this.info = info == null ? new LinkedHashMap<String, Object>() : info;
		}
	}
}
