/*
 * Builds the body of a PL/SQL package as part of importing that package, rather than as a
 * standalone object. The package handler calls the protected generate with the already built
 * package. generate remembers that package, runs the inherited statement-driven generation, and
 * stamps the result. During that generation generateObject wraps the fetched source in a new body
 * attached to the remembered package.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.PackageBodyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PackageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

public class MOHPackageBodyOracle extends MOHPlSqlStorageObjectOracle<PackageBodyOracle> {
	/**
	 * The registered type for this object, <code>PACKAGE BODY</code>
	 */
	static final String OBJECT_TYPE = "PACKAGE BODY";

	private static final Logger LOGGER = new Logger(MOHPackageBodyOracle.class);

	/** package containing the body. **/
	private PackageOracle parent;

	MOHPackageBodyOracle(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
	}

	MOHPackageBodyOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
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
	public PackageBodyOracle generateObject(StorageDesignOracle storageDesignOracle,
											DBObject dbObject,
											String source) {
		// Relies on parent having been set by generate, so it only yields a correctly attached
		// body when reached through that method. The source gets "CREATE OR REPLACE " in front.
		return new PackageBodyOracle(parent, "CREATE OR REPLACE " + source);
	}

	protected PackageBodyOracle generate(PackageOracle parent, Connection sqlConnection, DBObject dbObject,
			ImportLogger importLog) throws SQLException {
		// Must run before the inherited generate, which reaches generateObject and reads this
		// field.
		this.parent = parent;
		PackageBodyOracle result = null;
		PreparedStatement statement = prepareStatement(sqlConnection, cont_id);
		try {
			result = generate(statement, dbObject, importLog);
			if (result != null) {
				stampModelObject(result, dbObject);
			}
		} finally {
			// Failures while closing the statement are ignored, so they never hide the result or
			// an earlier exception.
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ignored) {
				}
			}
		}
		return result;
	}

	/**
	 * Left empty so that importing a body records nothing of its own in the import log.
	 */
	@Override
	protected void incrementImported(final DBObject dbObject, final ImportLogger importLog) {
		// no-op.
	}

	/**
	 * The body handler receives the package's DBObject, so it accepts only objects whose type is
	 * "PACKAGE", in any letter case.
	 */
	@Override
	protected boolean canBeGenerated(DBObject dbObject) {
		return "PACKAGE".equalsIgnoreCase(dbObject.getType());
	}

}
