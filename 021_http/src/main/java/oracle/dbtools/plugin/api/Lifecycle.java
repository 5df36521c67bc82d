/*
 * A callback pair the application invokes on a service at start and at stop.
 */
package oracle.dbtools.plugin.api;

/**
 * A service told when the application starts and stops.
 */
public interface Lifecycle {
	void startup();

	void shutdown();
}
