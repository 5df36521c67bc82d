/*
 * Narrows the DDL import to sensitive types, matching selections on the spaced name and asking
 * GET_DDL for the underscored one.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;

/**
 * Sensitive types (data classification), imported as DDL text.
 */
public class MOHSensitiveTypeOracle extends MOHMetadataDDLOracle {

	public static final String OBJECT_TYPE = "SENSITIVE TYPE";

	public MOHSensitiveTypeOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler, dbaUser);
	}

	@Override
	public String getType() {
		return OBJECT_TYPE;
	}

	@Override
	protected String getMetadataType() {
		// Underscored form of OBJECT_TYPE, as DBMS_METADATA expects, while selections match the
		// spaced name.
		return "SENSITIVE_TYPE";
	}
}
