/*
 * Narrows the DDL import of MOHMetadataDDLOracle to dimensions, where the selection type and the
 * DBMS_METADATA type are both DIMENSION.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;

/**
 * Dimensions, imported as DDL text.
 */
public class MOHDimensionOracle extends MOHMetadataDDLOracle {

	public static final String OBJECT_TYPE = "DIMENSION";

	public MOHDimensionOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler, dbaUser);
	}

	@Override
	public String getType() {
		return OBJECT_TYPE;
	}

	@Override
	protected String getMetadataType() {
		// The same spelling as OBJECT_TYPE, so no space-to-underscore change is needed.
		return "DIMENSION";
	}
}
