/*
 * Narrows the DDL import to TSDP policies, matching selections on the spaced name and asking
 * GET_DDL for the underscored one.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;

/**
 * Transparent sensitive data protection policies, imported as DDL text.
 */
public class MOHTSDPPolicyOracle extends MOHMetadataDDLOracle {

	public static final String OBJECT_TYPE = "TSDP POLICY";

	public MOHTSDPPolicyOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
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
		return "TSDP_POLICY";
	}
}
