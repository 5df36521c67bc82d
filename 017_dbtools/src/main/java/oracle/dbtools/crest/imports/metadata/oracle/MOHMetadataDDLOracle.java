/*
 * Imports objects as raw DDL text rather than as modelled structures. generate works only with an
 * Oracle storage design. It prepares one GET_DDL query the first time an object of the subclass's
 * type turns up and reuses it for every later one. Each DDL text is stored in a new StorageObject,
 * which records the name, owner, object type and DDL. Subclasses supply only getType for matching
 * selections and getMetadataType for the query.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Imports the selected objects of one type as their DDL text from DBMS_METADATA.GET_DDL (a
 * package only the database server has), kept in the storage design's DDL object set.
 */
public abstract class MOHMetadataDDLOracle extends AbstractMOHandler {

	private static final Logger LOGGER = new Logger(MOHMetadataDDLOracle.class);
	protected final boolean dbaUser;

	protected MOHMetadataDDLOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}

	/** Object type as DBMS_METADATA names it, e.g. DIMENSION or MATERIALIZED_VIEW_LOG. */
	protected abstract String getMetadataType();

	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
		// With any other storage design nothing happens: no object is counted or marked handled.
		if (!(getStorageDesign() instanceof StorageDesignOracle)) {
			return;
		}
		StorageDesignOracle storage = (StorageDesignOracle) getStorageDesign();
		PreparedStatement ps = null;
		try {
			for (Object o : selectedObjects) {
				DBObject dbo = (DBObject) o;
				// Only objects of this subclass's type are processed, matched without regard to
				// case.
				if (!getType().equalsIgnoreCase(dbo.getType())) {
					continue;
				}
				try {
					// The statement is prepared only when a matching object exists, and it is then
					// reused for every later one.
					if (ps == null) {
						ps = sqlConnection.prepareStatement("SELECT DBMS_METADATA.GET_DDL(?, ?, ?) FROM DUAL");
					}
					ps.setString(1, getMetadataType());
					ps.setString(2, dbo.getName());
					ps.setString(3, dbo.getSchema());
					try (ResultSet rs = ps.executeQuery()) {
						// When the query returns no row, no StorageObject is made, but the object
						// is still counted below.
						if (rs.next()) {
							StorageObject obj = storage.getDDLObjectSet().create();
							obj.setName(dbo.getName());
							// The owner is looked up in the user set by the object's schema name.
							obj.setSchemaObject(storage.getUserSet().getByName(dbo.getSchema()));
							obj.setProperty("objectType", getType());
							obj.setProperty("ddl", rs.getString(1));
							stampModelObject(obj, dbo);
						}
					}
				} catch (SQLException e) {
					// The message carries the subclass name, e.g.
					// "MOHDimensionOracle.generate():", and the loop goes on to the next object.
					LOGGER.error(getClass().getSimpleName() + ".generate():", e);
				}
				importLog.incrementImportedStatements();
				addToHandledObjects(dbo);
			}
		} finally {
			// The statement is closed even when the loop throws.
			if (ps != null) {
				ps.close();
			}
		}
	}
}
