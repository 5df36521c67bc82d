/*
 * Implementers expose the reference that a ConnectionFactory's createObject can rebuild them from.
 */
package oracle.dbtools.connections;

/**
 * A connection that can be stored as a ConnectionReference.
 */
public interface ConnectionReferenceable {
	ConnectionReference getReference();
}
