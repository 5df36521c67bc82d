/*
 * Narrows the DDL import to materialized view logs, which have two spellings of their type name.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;

/**
 * Materialized view logs, imported as DDL text.
 */
public class MOHMViewLog extends MOHMetadataDDLOracle {

	public static final String OBJECT_TYPE = "MATERIALIZED VIEW LOG";

	public MOHMViewLog(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler, dbaUser);
	}

	@Override
	public String getType() {
		return OBJECT_TYPE;
	}

	@Override
	protected String getMetadataType() {
		// Selections are matched on the spaced name in getType, while GET_DDL is given this
		// underscored form.
		return "MATERIALIZED_VIEW_LOG";
	}
}
