/*
 * Wraps WindowsUtility's static registry reads in a tree of Node handles. instance() returns one
 * shared object, and its node() pairs a root with a backslash path. Each Node reads its subkeys or
 * a string value on demand and caches nothing. Read failures become an empty set or null, so
 * callers never handle IOException.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tree view of the Windows registry over WindowsUtility; empty off Windows.
 */
public class WindowsRegistry {
	private static final WindowsRegistry INSTANCE = new WindowsRegistry();

	/** A registry root. */
	public interface KeyHandle {
		int handle();
	}

	public enum StandardKeyHandle implements KeyHandle {
		/**
		 * These are the handles passed to WindowsUtility, which maps 0x80000001 to HKCU and every
		 * other handle to HKLM.
		 */
		CURRENT_USER(0x80000001), LOCAL_MACHINE(0x80000002);

		private final int handle;

		StandardKeyHandle(int handle) {
			this.handle = handle;
		}

		@Override
		public int handle() {
			return handle;
		}
	}

	/** One key: its subkeys and string values. */
	public static final class Node {
		private final KeyHandle root;
		private final String path;

		private Node(KeyHandle root, String path) {
			this.root = root;
			this.path = path;
		}

		public Set<String> keys() {
			try {
				return new LinkedHashSet<String>(WindowsUtility.readStringSubKeys(root.handle(), path));
			} catch (IOException e) {
				return new LinkedHashSet<String>();
			}
		}

		public Node node(String child) {
			// Only builds the longer path and reads nothing. A child that does not exist shows up
			// later only as an empty key set or null values.
			return new Node(root, path + "\\" + child);
		}

		/** The string value name of this key, or null. */
		public String textValue(String name) {
			try {
				return WindowsUtility.readString(root.handle(), path, name);
			} catch (IOException e) {
				return null;
			}
		}
	}

	public static WindowsRegistry instance() {
		return INSTANCE;
	}

	public Node node(KeyHandle root, String path) {
		return new Node(root, path);
	}
}
