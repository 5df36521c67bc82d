/*
 * Fixed registry of services keyed by their class, built by a Builder that also collects close
 * actions; build copies both, so later builder changes do not reach a built instance.
 */
package oracle.dbtools.common.di;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The services of one scope, such as a request, and what is to run when the scope closes.
 */
public final class Services implements AutoCloseable {
	private final Map<Class<?>, Object> services;
	private final List<Runnable> onClose;

	private Services(Map<Class<?>, Object> services, List<Runnable> onClose) {
		this.services = services;
		this.onClose = onClose;
	}

	public static Builder builder() {
		return new Builder();
	}

	public <T> T get(Class<T> type) {
		// Null when no service was set for exactly that class; a subtype key does not match.
		return type.cast(services.get(type));
	}

	/**
	 * Runs the close actions, last registered first.
	 */
	@Override
	public void close() {
		// Runs in reverse order; if an action throws, the actions before it in the list do not
		// run.
		for (int i = onClose.size() - 1; i >= 0; i--) {
			onClose.get(i).run();
		}
	}

	public static final class Builder {
		private final Map<Class<?>, Object> services = new LinkedHashMap<>();
		private final List<Runnable> onClose = new ArrayList<>();

		public <T> Builder set(Class<T> type, T service) {
			services.put(type, service);
			return this;
		}

		public Builder onClose(Runnable action) {
			onClose.add(action);
			return this;
		}

		public Services build() {
			return new Services(new LinkedHashMap<>(services), new ArrayList<>(onClose));
		}
	}
}
