/*
 * Imports tables exactly as MOHTable does, except that the foreign key pass after generate is
 * switched off.
 */
package oracle.dbtools.crest.imports.metadata.odbc;

import java.sql.Connection;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.MOHTable;

/**
 * Tables of an ODBC (or any JDBC) source, read through the driver's metadata. Foreign keys come
 * from the ODBC foreign key handler that follows it, so none are added here.
 */
public class MOHTableODBC extends MOHTable {

	public MOHTableODBC(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
	}

	/**
	 * Empty override: tables are imported with no foreign key pass afterwards.
	 */
	@Override
	public void postGenerateProcessing(Connection sqlConnection) {
	}
}
