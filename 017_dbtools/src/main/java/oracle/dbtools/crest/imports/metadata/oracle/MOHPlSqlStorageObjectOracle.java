/*
 * Imports PL/SQL units by rebuilding their source text from the dictionary. generate filters the
 * selection through canBeGenerated and prepares one statement through prepareStatement when the
 * first matching unit appears. For each unit, the inner generate binds owner, name and type, joins
 * the TEXT rows, and passes the whole text to the subclass's generateObject. Per-unit SQL errors
 * go to the subclass's logger. incrementImported and addToHandledObjects run for every matching
 * unit, whatever the outcome. The statement is closed in a finally block.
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
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

/**
 * Imports PL/SQL units (functions, procedures, packages and bodies) from their source lines in
 * ALL_SOURCE (DBA_SOURCE for a DBA user). The subclasses name the unit type and make the model
 * object from the source text.
 */
public abstract class MOHPlSqlStorageObjectOracle<T> extends AbstractMOHandler {

	/**
	 * When true, the query reads DBA_SOURCE instead of ALL_SOURCE.
	 */
	protected boolean dbaUser = false;
	/** Container id of the session (multitenant); 0 when not known. */
	protected int cont_id = 0;

	public MOHPlSqlStorageObjectOracle(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
	}

	public MOHPlSqlStorageObjectOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}

	public abstract Logger getLogger();

	/** Model object of the unit made from its whole source text. */
	public abstract T generateObject(StorageDesignOracle storageDesignOracle, DBObject dbObject, String source);

	/** Whether the selected object is one this handler imports; by default its type is getType(). */
	protected boolean canBeGenerated(DBObject dbObject) {
		// The match ignores case, so "procedure" matches a getType of "PROCEDURE".
		return getType().equalsIgnoreCase(dbObject.getType());
	}

	/**
	 * Counts one statement per matching unit, even when no model object was made.
	 */
	protected void incrementImported(DBObject dbObject, ImportLogger importLog) {
		importLog.incrementImportedStatements();
	}

	/** Source lines of one unit: owner, name and type are bound, in that order. */
	protected PreparedStatement prepareStatement(Connection sqlConnection, int containerId) throws SQLException {
		// ORDER BY LINE is what puts the joined text in source order; without it the lines could
		// come back in any order.
		String sql = "SELECT TEXT FROM " + (dbaUser ? "SYS.DBA_SOURCE" : "SYS.ALL_SOURCE")
				+ " WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE";
		return sqlConnection.prepareStatement(sql);
	}

	/** Reads the source of the unit and makes its model object; null when there is no source. */
	protected T generate(PreparedStatement statement, DBObject dbObject, ImportLogger importLog) throws SQLException {
		statement.setString(1, dbObject.getSchema());
		statement.setString(2, dbObject.getName());
		// The TYPE column is compared with getType() exactly, so a subclass's type name must be
		// spelled as the dictionary spells it.
		statement.setString(3, getType());
		StringBuilder source = new StringBuilder();
		try (ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				String line = rs.getString(1);
				// Lines are appended with no separator, so line breaks come only from the TEXT
				// values; null lines are dropped.
				if (line != null) {
					source.append(line);
				}
			}
		}
		// A unit with no source rows yields null, and no model object is made.
		if (source.length() == 0) {
			return null;
		}
		StorageDesign sd = getStorageDesign();
		// Without an Oracle storage design there is nowhere to put the object, so the result is
		// null.
		if (!(sd instanceof StorageDesignOracle)) {
			return null;
		}
		return generateObject((StorageDesignOracle) sd, dbObject, source.toString());
	}

	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException {
		PreparedStatement statement = null;
		try {
			for (Object o : selectedObjects) {
				DBObject dbo = (DBObject) o;
				if (!canBeGenerated(dbo)) {
					continue;
				}
				if (statement == null) {
					// One statement serves all units; if nothing matches, no statement is ever
					// prepared.
					statement = prepareStatement(sqlConnection, cont_id);
				}
				try {
					generate(statement, dbo, importLog);
				} catch (SQLException e) {
					getLogger().error(getClass().getSimpleName() + ".generate():", e);
				}
				// Counting and marking happen even after a failure or a null result.
				incrementImported(dbo, importLog);
				addToHandledObjects(dbo);
			}
		} finally {
			// Runs even when the loop throws, so the statement prepared above is always handed
			// back.
			Closeables.close(statement);
		}
	}
}
