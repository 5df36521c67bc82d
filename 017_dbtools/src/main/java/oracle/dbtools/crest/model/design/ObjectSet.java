/*
 * Keeps an ordered list of design objects of one kind, and the set is itself a design object under
 * a parent. New members come from the factory given at construction, and the factory receives the
 * set as owner. Lookup by name scans the list twice and prefers an exact match over a
 * case-insensitive one.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * The objects of one kind in a design part: creates them, finds them by name, lists them.
 */
public class ObjectSet<T extends DesignObject> extends DesignObject implements Iterable<T> {

	private final List<T> elements = new ArrayList<T>();
	private final Function<DesignObject, T> factory;

	public ObjectSet(DesignObject owner, Function<DesignObject, T> factory) {
		super(owner);
		this.factory = factory;
	}

	/** New object of this set, owned by it and added to it. */
	public T create() {
		T obj = factory.apply(this);
		elements.add(obj);
		return obj;
	}

	public void add(T obj) {
		// A duplicate add is ignored; otherwise the object gets this set as its container before
		// it is appended.
		if (!elements.contains(obj)) {
			obj.setContainer(this);
			elements.add(obj);
		}
	}

	public void removeElement(DesignObject obj) {
		// Only the list entry is removed; the object's container is not touched here.
		elements.remove(obj);
	}

	/** Exact name first, then ignoring case; null when none. */
	public T getByName(String name) {
		if (name == null) {
			return null;
		}
		// For example, with elements named "Emp" and "EMP", getByName("EMP") returns the second,
		// because the exact pass runs before the case-insensitive pass.
		for (T t : elements) {
			if (name.equals(t.getName())) {
				return t;
			}
		}
		for (T t : elements) {
			if (name.equalsIgnoreCase(t.getName())) {
				return t;
			}
		}
		return null;
	}

	public T getElement(int i) {
		return elements.get(i);
	}

	public int size() {
		return elements.size();
	}

	public Object[] toArray() {
		return elements.toArray();
	}

	public List<T> getElements() {
		// Returns the live list, so objects added through it skip the container assignment that
		// add performs.
		return elements;
	}

	public boolean contains(Object o) {
		return elements.contains(o);
	}

	@Override
	public Iterator<T> iterator() {
		return elements.iterator();
	}
}
