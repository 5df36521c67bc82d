/*
 * Makes sure the storage design has a user for every owner the import needs. generate walks all
 * selected objects: a USER object gives its own name, and any other object gives its schema. A
 * user is created for each such name not yet in the user set. Only USER objects are counted and
 * marked handled here.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;

/**
 * Users (schemas): one per selected USER object and one per schema of any selected object, so
 * that the objects imported after it find their owner.
 */
public class MOHUserOracle extends AbstractMOHandler {

	public static final String OBJECT_TYPE = "USER";
	protected final boolean dbaUser;

	public MOHUserOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}

	@Override
	public String getType() {
		return OBJECT_TYPE;
	}

	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
		// With any other storage design no users are created and nothing is counted.
		if (!(getStorageDesign() instanceof StorageDesignOracle)) {
			return;
		}
		StorageDesignOracle storage = (StorageDesignOracle) getStorageDesign();
		for (Object o : selectedObjects) {
			DBObject dbo = (DBObject) o;
			boolean isUser = OBJECT_TYPE.equalsIgnoreCase(dbo.getType());
			// User SCOTT gives "SCOTT", and table HR.EMP gives "HR".
			String name = isUser ? dbo.getName() : dbo.getSchema();
			// Names already present are skipped, so two tables in HR create one user. Objects with
			// no schema, such as a tablespace, create none.
			if (name != null && storage.getUserSet().getByName(name) == null) {
				UserOracle user = storage.getUserSet().createElement();
				user.setName(name);
				stampModelObject(user, (String) null, name);
			}
			// Objects of other types only cause their owner to be created; they are not counted
			// here.
			if (isUser) {
				importLog.incrementImportedStatements();
				addToHandledObjects(dbo);
			}
		}
	}
}
