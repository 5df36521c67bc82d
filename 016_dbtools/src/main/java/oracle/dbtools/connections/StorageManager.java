package oracle.dbtools.connections;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.connections.impl.ConnectionsList;
import oracle.dbtools.util.Logger;

/**
 * Storage manager. Loads a {@code ConnectionsList} from a {@code Location} as JSON and writes it back on {@code save()}.
 * 
 * ## Usage
 * 
 * ```java {@code
 * StorageManager mgr = StorageManager.builder().location(l).build();
 * 
 * // get a Storage instance for saving and loading custom beans
 * Storage&lt;CustomBean&gt; store = mgr.&lt;CustomBean&gt; getStorage("my.storage.type");
 * 
 * // persist pending Storage changes - save() has to be called explicitly unless built with autosave(true)
 * try {
 * 	mgr.save();
 * } catch (StorageException se) {
 * }
 * }```
 */
public final class StorageManager {
	public static final String DEFAULT_CONNECTIONS_FILENAME = "connections.json";

	private static final String CONNECTIONS_PROPERTY = "connections";
	final static String NAME_PROPERTY = "name";
	final static String TYPE_PROPERTY = "type";
	final static String INFO_PROPERTY = "info";

	/**
	 * Storages report each change here, and the processor decides whether that change is written
	 * out at once.
	 */
	interface ChangeProcessor {
		public static enum Change {
			ADD, REMOVE, UPDATE
		};

		public void processChange(Change change) throws StorageException;
	}

	/**
	 * Used when autosave is off, so changes stay in memory until save() is called explicitly.
	 */
	private static final ChangeProcessor NCP = new ChangeProcessor() {
		public void processChange(Change change) {
			/* do nothing */
		};
	};

	private final Location mLocation;
	private final ConnectionsList mRoot;
	private final Map<String, Object> mEnvironment;
	private final ChangeProcessor mChangeProcessor;

	public static class Builder {
		private Location mLocation;
		private ConnectionsList mRoot;
		private Map<String, Object> mEnv;
		private boolean mAutosave;

		Builder() {
			// package single constructor
		}

		/**
		 * set a value in the env
		 * 
		 * @param key
		 *            to add
		 * @param value
		 *            to add
		 * @return this
		 */
		public Builder addEnvValue(String key, Object value) {
			if (mEnv == null) {
				mEnv = new HashMap<String, Object>();
			}

			mEnv.put(key, value);

			return this;
		}

		/**
		 * Set the Location for the StorageManager and load its persisted ConnectionsList.
		 * <p>
		 * Note: if the location is not null, this sets {@code Location.Root} in the Environment to the location's relative root
		 * 
		 * @param location
		 *            the Location to use
		 * @return this
		 */
		public Builder location(Location location) throws StorageException {
			mLocation = location;
			// Called even for a null location, which yields an empty list; Location.Root is only
			// set when a location exists.
			mRoot = getRoot(mLocation);

			if (mLocation != null) {
				URI relativeRoot = mLocation.getRelativeRoot();
				addEnvValue("Location.Root", relativeRoot);
			}

			return this;
		}

		/**
		 * Set up to handle any persistence requirements
		 * 
		 * @param autosave
		 *            if true: The resulting connection manager will automatically persist any changes on modification calls to it.
		 * @return this
		 */
		public Builder autosave(boolean autosave) {
			mAutosave = autosave;

			return this;
		}

		/**
		 * Factory method, build the StorageManager
		 * 
		 * @return the built StorageManager
		 */
		public StorageManager build() {
			// mRoot is null only if location() was never called, so the manager starts with an
			// empty list.
			ConnectionsList root = mRoot != null ? mRoot : new ConnectionsList();

			// Without any addEnvValue call the environment is an empty map; the constructor wraps
			// it read-only.
			return new StorageManager(mLocation, root, mAutosave, mEnv != null ? mEnv : Collections.<String, Object> emptyMap());
		}
	}

	/**
	 * @return a new {@code Builder} instance
	 */
	public static Builder builder() {
		return new Builder();
	}

	private StorageManager(Location location, ConnectionsList root, boolean autoSave, Map<String, Object> env) {
		mLocation = location;
		mRoot = root;
		mEnvironment = Collections.unmodifiableMap(env);

		// With autosave, every reported change rewrites the whole list via save(), so a null
		// location makes each change throw StorageException.
		mChangeProcessor = autoSave ? new ChangeProcessor() {
			public void processChange(Change change) throws StorageException {
				save();
			};
		} : NCP;
	}

	/**
	 * Get the persisted ConnectionsList
	 * 
	 * @return the ConnectionsList
	 * @throws StorageException
	 *             if any persistence error has occurred
	 */
	private static ConnectionsList getRoot(Location location) throws StorageException {
		ConnectionsList root = null;

		if (location == null) {
			Logger.warn(StorageManager.class, "StorageManager created with null location");

			root = new ConnectionsList();
		} else {
			try {
				// A missing file, or a parse that yields null, leaves an empty list instead of
				// failing.
				if (location.exists()) {
					root = JSON.std.beanFrom(ConnectionsList.class, location.getInputStream());
				}

				if (root == null) {
					root = new ConnectionsList();
				}
			} catch (JsonParseException jpe) {
				Logger.warn(StorageManager.class, "Unexpected error encountered loading " + location);

				throw new StorageException(jpe);
			} catch (IOException ioe) {
				Logger.severe(StorageManager.class, "Unexpected error encountered loading " + location, ioe);

				throw new StorageException(ioe);
			}
		}
		return root;
	}

	/**
	 * Save the current ConnectionsList to the previously configured location
	 * 
	 * @throws StorageException
	 *             if any persistence error has occurred
	 */
	public void save() throws StorageException {
		saveImpl(mLocation);
	}

	/**
	 * Save the current ConnectionsList to the given location
	 * 
	 * @param location
	 *            the location to save to.
	 * @throws StorageException
	 *             if any persistence error has occurred
	 */
	public void saveAs(Location location) throws StorageException {
		saveImpl(location);
	}

	/**
	 * Get the {@code Storage<T>} for the given type
	 * 
	 * @param <T>
	 * @param type
	 *            {@code Storage<T>} type to get
	 * @return a new {@code Storage<T>} instance
	 */
	public <T> Storage<T> getStorage(String type) {
		return Storage.<T> createStorage(type, this);
	}

	private void saveImpl(Location location) throws StorageException {
		// Fails with StorageException rather than a NullPointerException when saving to no
		// location.
		if (location == null) {
			Logger.warn(StorageManager.class, "Attempt to save to null location");

			throw new StorageException("Storage location is null");
		}

		// try-with-resources closes the stream even when the write fails.
		try (OutputStream os = location.getOutputStream()) {
			JSON.std.write(mRoot, os);
		} catch (IOException ioe) {
			Logger.severe(StorageManager.class, ioe);

			throw new StorageException(ioe);
		}
	}

	/**
	 * connType is ignored; every storage type shares the same root list.
	 */
	ConnectionsList getStorageData(String connType) {
		return mRoot;
	}

	Map<String, Object> getEnv() {
		return mEnvironment;
	}

	ChangeProcessor getChangeProcessor() {
		return mChangeProcessor;
	}
}
