/*
 * Turns a procedure's joined source text into a ProcedureOracle. The base class finds the source
 * lines by the type PROCEDURE. generateObject sets the owner from the schema name, copies the
 * name, and stores the source as a full CREATE statement.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.ProcedureOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Imports stored procedures from their source.
 */
public class MOHProcedureOracle extends MOHPlSqlStorageObjectOracle<ProcedureOracle> {

	public static final String OBJECT_TYPE = "PROCEDURE";
	private static final Logger LOGGER = new Logger(MOHProcedureOracle.class);

	public MOHProcedureOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler, dbaUser);
	}

	@Override
	public Logger getLogger() {
		return LOGGER;
	}

	@Override
	public String getType() {
		return OBJECT_TYPE;
	}

	@Override
	public ProcedureOracle generateObject(StorageDesignOracle storageDesignOracle, DBObject dbObject, String source) {
		ProcedureOracle procedure = storageDesignOracle.getProcedureSet().createElement(null);
		// The owner is the user with the object's schema name in the storage design's user set.
		procedure.setOwner(storageDesignOracle.getUserSet().getByName(dbObject.getSchema()));
		procedure.setName(dbObject.getName());
		// ALL_SOURCE text starts at the unit header, so "PROCEDURE P IS ..." becomes "CREATE OR
		// REPLACE PROCEDURE P IS ...".
		procedure.setSource("CREATE OR REPLACE " + source);
		stampModelObject(procedure, dbObject);
		return procedure;
	}
}
