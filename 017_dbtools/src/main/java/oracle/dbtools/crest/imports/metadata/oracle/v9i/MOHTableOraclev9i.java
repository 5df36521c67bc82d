/*
 * Adds nothing to MOHTableOracle: it passes the handler and the dbaUser flag through, so tables
 * and materialized views are imported the same way.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;

/**
 * Table handler for 9i and later databases.
 */
public class MOHTableOraclev9i extends MOHTableOracle {

	public MOHTableOraclev9i(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler, dbaUser);
	}
}
