/*
 * Creates a PL/SQL package in the storage design and attaches its body. The inherited
 * statement-driven generation calls generateObject, which creates the package element, sets its
 * owner, name and prefixed source. The overridden generate then hands the new package to a
 * companion body handler, using the same connection, stores the returned body on the package, and
 * stamps the package.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.PackageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * A simple model handler to create a {@link PackageOracle} together with its body.
 *
 *
 * @see StorageDesignOracle#getPackageSet()
 */
public class MOHPackageOracle extends MOHPlSqlStorageObjectOracle<PackageOracle> {
	/**
	 * The registered type for this object, <code>PACKAGE</code>
	 */
	public final static String OBJECT_TYPE = "PACKAGE";

	private static final Logger LOGGER = new Logger(MOHPackageOracle.class);

	/**
	 * Built in each constructor from the same extraction handler and, where given, the same
	 * dbaUser flag, so body and package read the same dictionary views.
	 */
	private MOHPackageBodyOracle mohPackageBodyOracle;

	/**
	 * Creates the handler
	 */
	public MOHPackageOracle(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
		mohPackageBodyOracle = new MOHPackageBodyOracle(dbmeHandler);
	}

	public MOHPackageOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler, dbaUser);
		mohPackageBodyOracle = new MOHPackageBodyOracle(dbmeHandler, dbaUser);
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
	public PackageOracle generateObject(StorageDesignOracle storageDesignOracle,
											DBObject dbObject,
											String source) {

		// Owner is resolved by looking up the DBObject's schema name in the design's user set.
		PackageOracle packageOracle = (PackageOracle)storageDesignOracle.getPackageSet().createElement(null);
		UserOracle user = (UserOracle)storageDesignOracle.getUserSet().getByName(dbObject.getSchema());
		packageOracle.setOwner(user);
		packageOracle.setName(dbObject.getName());
		// For example, fetched source "PACKAGE p AS ... END;" is stored as "CREATE OR REPLACE
		// PACKAGE p AS ... END;".
		packageOracle.setSource("CREATE OR REPLACE " + source);
		return packageOracle;
	}

	@Override
	protected PackageOracle generate(PreparedStatement statement, DBObject dbObject, ImportLogger importLog)
			throws SQLException {
		PackageOracle packageOracle = super.generate(statement, dbObject, importLog);
		if (packageOracle != null) {
			// The body is fetched on the statement's own connection and parented to this package.
			// If no body is found, setBody receives null. Stamping happens after the body is
			// attached.
			packageOracle.setBody(mohPackageBodyOracle.generate(packageOracle, statement.getConnection(), dbObject, importLog));
			stampModelObject(packageOracle, dbObject);
		}
		return packageOracle;
	}
}
