/*
 * For each selected object of kind TYPE, looks up its TYPECODE in the types dictionary view and
 * declares an empty collection or structured type in the design's data types. Each declared type
 * also gets a storage proxy that ties it to the user found under the object's schema name.
 * generate needs an Oracle storage design whose user set is already filled, because users are
 * looked up by name there. Each declared type is recorded in allTypes, which getAllTypes exposes
 * and reset clears.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.DataTypesDesign;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.storage.oracle.CollectionTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * First pass over the selected user-defined types: each is declared (an empty structured or
 * collection type with its storage proxy) so that the type handlers that follow can refer to any
 * of them. The declared types are listed by getAllTypes as OBJECT or COLLECTION entries.
 */
public class MOHTypeIncompleteOraclev9i extends AbstractMOHandler {

	public static final String OBJECT_TYPE = "TYPE";
	private static final Logger LOGGER = new Logger(MOHTypeIncompleteOraclev9i.class);

	private final boolean dbaUser;
	/**
	 * Filled by generate in selection order, one entry per type the view returned. Only reset
	 * empties it, so a second generate without reset appends to the first run's entries.
	 */
	private final List<DBObject> allTypes = new ArrayList<DBObject>();

	public MOHTypeIncompleteOraclev9i(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}

	@Override
	public String getType() {
		return OBJECT_TYPE;
	}

	/** The declared types: name, owner and kind (OBJECT or COLLECTION). */
	public List<DBObject> getAllTypes() {
		return allTypes;
	}

	@Override
	public void reset() {
		super.reset();
		allTypes.clear();
	}

	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
		// Other storage designs get nothing: the method returns without querying or touching
		// allTypes.
		if (!(getStorageDesign() instanceof StorageDesignOracle)) {
			return;
		}
		StorageDesignOracle storage = (StorageDesignOracle) getStorageDesign();
		DataTypesDesign types = getDesign().getDataTypesDesign();
		// dbaUser picks DBA_TYPES over ALL_TYPES. The statement is prepared once and rebound for
		// each object.
		String sql = "SELECT TYPECODE FROM " + (dbaUser ? "SYS.DBA_TYPES" : "SYS.ALL_TYPES") + " WHERE OWNER = ? AND TYPE_NAME = ?";
		try (PreparedStatement ps = sqlConnection.prepareStatement(sql)) {
			for (Object o : selectedObjects) {
				DBObject dbo = (DBObject) o;
				// Only objects whose type is TYPE, in any case, are handled; all others are
				// skipped.
				if (!OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
					continue;
				}
				ps.setString(1, dbo.getSchema());
				ps.setString(2, dbo.getName());
				try (ResultSet rs = ps.executeQuery()) {
					// A type the view does not return is skipped silently, with no model object
					// and no allTypes entry.
					if (!rs.next()) {
						continue;
					}
					String code = rs.getString(1);
					UserOracle user = storage.getUserSet().getByName(dbo.getSchema());
					// Only the COLLECTION typecode gives a collection type; every other code, such
					// as OBJECT, takes the structured branch.
					if ("COLLECTION".equalsIgnoreCase(code)) {
						CollectionType ct = types.getCollectionTypeSet().create();
						ct.setName(dbo.getName());
						CollectionTypeProxyOracle proxy = storage.getCollectionTypeProxySet().create();
						proxy.setObject(ct);
						proxy.setSchemaObject(user);
						allTypes.add(new DBObject(true, dbo.getName(), "COLLECTION", dbo.getSchema()));
					} else {
						StructuredType st = types.getStructuredTypeSet().create();
						st.setName(dbo.getName());
						StructuredTypeProxyOracle proxy = storage.getStructuredTypeProxySet().create();
						proxy.setObject(st);
						proxy.setSchemaObject(user);
						allTypes.add(new DBObject(true, dbo.getName(), "OBJECT", dbo.getSchema()));
					}
				}
			}
		} catch (SQLException e) {
			// Any SQL failure ends the whole loop and is only logged. Types declared before it
			// stay in the design and in allTypes.
			LOGGER.error("MOHTypeIncompleteOraclev9i.generate():", e);
		}
	}
}
