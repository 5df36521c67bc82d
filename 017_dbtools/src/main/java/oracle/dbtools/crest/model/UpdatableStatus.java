/*
 * Callback that an import reports progress counts to and polls for cancellation.
 */
package oracle.dbtools.crest.model;

/**
 * Progress sink of a long import; it can ask the import to stop.
 */
public interface UpdatableStatus {

	boolean isCancelled();

	void updateStatus(long done, long all, String message);
}
