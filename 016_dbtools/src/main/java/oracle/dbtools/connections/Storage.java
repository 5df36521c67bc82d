/*
 * Reads and edits the entries of one connection type in the live list that the StorageManager
 * holds, so every change lands in that list in place and is then reported through the manager's
 * change processor. get turns an entry's info map back into a ConnectionReference for the type's
 * factory, and put flattens a reference into that map. Lookups match both type and name, and the
 * first match wins when names repeat.
 */
package oracle.dbtools.connections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import oracle.dbtools.connections.StorageManager.ChangeProcessor.Change;
import oracle.dbtools.connections.impl.ConnectionsList;

/**
 * The connections of one type in a StorageManager, by name. Objects are stored through their
 * ConnectionReference and rebuilt by the ConnectionFactory of the type.
 */
public final class Storage<T> {
	/**
	 * Info key that carries the reference's class name beside its values; get leaves it out of the
	 * rebuilt values.
	 */
	private static final String CLASS_KEY = "@class";
	private final String type;
	private final StorageManager mgr;
	private final ConnectionFactory<T> factory;

	private Storage(String type, StorageManager mgr, ConnectionFactory<T> factory) {
		this.type = type;
		this.mgr = mgr;
		this.factory = factory;
	}

	@SuppressWarnings("unchecked")
	static <T> Storage<T> createStorage(String type, StorageManager mgr) {
		// Scans every ConnectionFactory service visible to this class's loader and takes the first
		// whose type equals type; the cast is unchecked, so T is whatever the caller asks for.
		for (ConnectionFactory<?> f : ServiceLoader.load(ConnectionFactory.class, Storage.class.getClassLoader())) {
			if (f.getConnectionType().equals(type)) {
				return new Storage<T>(type, mgr, (ConnectionFactory<T>) f);
			}
		}
		throw new IllegalArgumentException("No connection factory for type " + type);
	}

	/**
	 * This is the manager's list itself, not a copy, which is why put and remove can change it
	 * directly.
	 */
	private List<ConnectionsList.Entry> entries() {
		return mgr.getStorageData(type).getConnections();
	}

	private ConnectionsList.Entry find(String name) {
		for (ConnectionsList.Entry e : entries()) {
			if (type.equals(e.getType()) && name.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}

	/** Names of the stored connections of this type, in file order. */
	public List<String> getNames() {
		List<String> names = new ArrayList<String>();
		for (ConnectionsList.Entry e : entries()) {
			if (type.equals(e.getType())) {
				names.add(e.getName());
			}
		}
		return names;
	}

	/** The connection named name, rebuilt; null when there is none. */
	public T get(String name) throws StorageException {
		ConnectionsList.Entry e = find(name);
		if (e == null) {
			return null;
		}
		Object cls = e.getInfo().get(CLASS_KEY);
		// Every stored value comes back as a StringReferencePair of its text, whatever pair type
		// it was saved as.
		ConnectionReference.ReferenceBuilder b = new ConnectionReference.ReferenceBuilder(cls == null ? null : cls.toString());
		for (Map.Entry<String, Object> v : e.getInfo().entrySet()) {
			if (!CLASS_KEY.equals(v.getKey())) {
				b.addValue(new StringReferencePair(v.getKey(), v.getValue() == null ? null : v.getValue().toString()));
			}
		}
		return factory.createObject(name, b.build(), mgr.getEnv());
	}

	/** Stores the connection under name, replacing one of the same name. */
	public void put(String name, ConnectionReferenceable connection) throws StorageException {
		ConnectionReference ref = connection.getReference();
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		// The class name goes in first, so in the LinkedHashMap it precedes the values, which keep
		// the reference's iteration order.
		info.put(CLASS_KEY, ref.getClassName());
		for (ReferencePair<?> p : ref) {
			info.put(p.getKey(), p.getStoredValue());
		}
		ConnectionsList.Entry e = find(name);
		Change change = e == null ? Change.ADD : Change.UPDATE;
		if (e == null) {
			e = new ConnectionsList.Entry();
			e.setName(name);
			e.setType(type);
			entries().add(e);
		}
		// The whole info map is replaced, so values missing from the new reference are dropped
		// from an updated entry.
		e.setInfo(info);
		// Reported only after the list has changed: ADD for a new name, UPDATE for an existing
		// one.
		mgr.getChangeProcessor().processChange(change);
	}

	/** Removes the connection named name; false when there was none. */
	public boolean remove(String name) throws StorageException {
		// An explicit iterator allows removal during the walk; only the first matching entry is
		// removed and reported.
		for (Iterator<ConnectionsList.Entry> it = entries().iterator(); it.hasNext();) {
			ConnectionsList.Entry e = it.next();
			if (type.equals(e.getType()) && name.equals(e.getName())) {
				it.remove();
				mgr.getChangeProcessor().processChange(Change.REMOVE);
				return true;
			}
		}
		return false;
	}
}
