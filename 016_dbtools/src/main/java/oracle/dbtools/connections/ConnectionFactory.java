/*
 * Each factory names the class and type text it builds, and createObject turns a stored reference
 * plus environment values into that object.
 */
package oracle.dbtools.connections;

import java.util.Map;

/**
 * Rebuilds stored connections of one type. Factories are found through
 * META-INF/services/oracle.dbtools.connections.ConnectionFactory.
 */
public interface ConnectionFactory<T> {
	Class<T> getConnectionClass();

	String getConnectionType();

	T createObject(String name, ConnectionReference ref, Map<String, ?> env) throws StorageException;
}
