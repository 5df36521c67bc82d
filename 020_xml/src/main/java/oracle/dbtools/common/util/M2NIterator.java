/*
 * Queues produced items in FIFO order and pulls the next source item only when the queue is empty,
 * so process may add any number of results at once.
 */
package oracle.dbtools.common.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that turns each source item into zero or more items: {@link #process} is called for
 * source items, lazily, and passes its results to {@link #add}.
 */
public abstract class M2NIterator<S, T> implements Iterator<T> {
	private final Iterator<? extends S> source;
	private final Deque<T> pending = new ArrayDeque<>();

	protected M2NIterator(Iterator<? extends S> source) {
		this.source = source;
	}

	protected abstract void process(S item);

	protected void add(T item) {
		// Null results are dropped, so next never returns null.
		if (item != null) {
			pending.add(item);
		}
	}

	@Override
	public boolean hasNext() {
		// Loops because process may add nothing: a source item with zero results is skipped and
		// the next one is pulled.
		while (pending.isEmpty() && source.hasNext()) {
			process(source.next());
		}
		return !pending.isEmpty();
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return pending.poll();
	}
}
