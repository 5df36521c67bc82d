/*
 * A read-only list over a private ArrayList copy of the given elements, so later changes to the
 * source collection are not seen. Mutators inherited from AbstractList throw
 * UnsupportedOperationException.
 */
package oracle.dbtools.common.immutables;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A collection that cannot be modified, keeping the order of its elements.
 */
public class ImmutableCollection<E> extends AbstractList<E> {
	private final ArrayList<E> elements;

	/**
	 * Package-private, so only the immutables classes create instances.
	 */
	ImmutableCollection(Collection<? extends E> elements) {
		this.elements = new ArrayList<>(elements);
	}

	@Override
	public E get(int index) {
		return elements.get(index);
	}

	@Override
	public int size() {
		return elements.size();
	}
}
