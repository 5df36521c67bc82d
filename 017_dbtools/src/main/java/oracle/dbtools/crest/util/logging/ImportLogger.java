/*
 * A counter of imported statements that starts at zero and changes only through
 * incrementImportedStatements.
 */
package oracle.dbtools.crest.util.logging;

/**
 * Counts what an import did: the statements (objects) imported.
 */
public class ImportLogger {

	private int importedStatements;

	public void incrementImportedStatements() {
		importedStatements++;
	}

	public int getImportedStatements() {
		return importedStatements;
	}
}
