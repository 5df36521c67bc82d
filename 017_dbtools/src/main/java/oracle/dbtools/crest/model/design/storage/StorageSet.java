/*
 * Extends the object set with many named create methods for storage design objects. They all add a
 * new element built by the set's factory. It also adds lookups by equal properties and by schema
 * owner and name. The factory alone decides the element class, so calling createSequence on a set
 * whose factory builds tablespaces still gives a tablespace.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.Collection;
import java.util.function.Function;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.ObjectSet;

/**
 * Objects of one kind in a storage design. The create methods of the different kinds (e.g.
 * createSequence, createTableSpace) all make a new object of this set.
 */
public class StorageSet<T extends DesignObject> extends ObjectSet<T> {

	public StorageSet(DesignObject owner, Function<DesignObject, T> factory) {
		super(owner, factory);
	}

	public T createElement() { return create(); }
	/** New object; the argument names an object to copy from and is not used. */
	public T createElement(Object from) { return create(); }
	public T createTableSpace() { return create(); }
	public T createTablespace() { return create(); }
	public T createTemporaryTablespace() { return create(); }
	public T createSegment() { return create(); }
	public T createSequence() { return create(); }
	public T createSynonym() { return create(); }
	public T createRole() { return create(); }
	public T createDirectory() { return create(); }
	public T createDataFile() { return create(); }
	public T createContext() { return create(); }
	public T createCluster() { return create(); }
	public T createClusterIndex() { return create(); }
	public T createClusterColumn() { return create(); }

	/** An object of this set with the same properties as the given one (possibly itself), or null. */
	public T findEqual(T obj) {
		for (T t : this) {
			// Returns the first element, in set order, whose properties equal those of the
			// argument.
			if (t.hasEqualProperties(obj)) {
				return t;
			}
		}
		return null;
	}

	/** Adds every object of this set to the collection. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addAllElementsTo(Collection list) {
		// Adds the current elements in set order.
		list.addAll(getElements());
	}

	/** Object of this owner (schema) and name. */
	public T getByOwnerAndName(String owner, String name) {
		for (T t : this) {
			// Only StorageObject elements are considered, and the name must match exactly, so a
			// null name always gives null.
			if (name != null && name.equals(t.getName()) && t instanceof StorageObject) {
				DesignObject schema = ((StorageObject) t).getSchemaObject();
				// A null owner matches any schema, so the first element with that name wins.
				// Otherwise the element's schema object must exist and have exactly that name; for
				// example, with owner "HR", elements that have no schema object are skipped.
				if (owner == null || (schema != null && owner.equals(schema.getName()))) {
					return t;
				}
			}
		}
		return null;
	}
}
