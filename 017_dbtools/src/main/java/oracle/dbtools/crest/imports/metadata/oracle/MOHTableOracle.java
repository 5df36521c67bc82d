/*
 * Adds materialized views to the table import of MOHTable. getMViews lists them from the
 * dictionary, and isHandled accepts their type. As a result, generate sends them through the same
 * generateTable path as plain tables. getTables is extract with every failure turned into an
 * SQLException. The view handler and the bitmap join index handler are only held here, through
 * their setters.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.MOHTable;
import oracle.dbtools.crest.imports.metadata.oracle.v10g.MOHBitmapIndexesv10g;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Oracle tables and materialized views. Tables are read as MOHTable does; materialized views
 * are listed from ALL_MVIEWS (DBA_MVIEWS) and imported as tables.
 */
public class MOHTableOracle extends MOHTable {

	public static final String MVIEW_TYPE = "MATERIALIZED VIEW";
	private static final Logger LOGGER = new Logger(MOHTableOracle.class);

	/**
	 * When true, materialized views are read from DBA_MVIEWS instead of ALL_MVIEWS.
	 */
	protected boolean dbaUser = false;
	private MOHViewOracle viewHandlerOracle;
	private MOHBitmapIndexesv10g bitmapJoinIndexHandler;

	public MOHTableOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}

	public void setViewHandlerOracle(MOHViewOracle viewHandlerOracle) {
		this.viewHandlerOracle = viewHandlerOracle;
	}

	public MOHViewOracle getViewHandlerOracle() {
		return viewHandlerOracle;
	}

	public void setBitmapJoinIndexHandler(MOHBitmapIndexesv10g handler) {
		this.bitmapJoinIndexHandler = handler;
	}

	public MOHBitmapIndexesv10g getBitmapJoinIndexHandler() {
		return bitmapJoinIndexHandler;
	}

	@Override
	protected boolean isHandled(DBObject dbo) {
		// Accepts plain tables through the parent check, and materialized views as well.
		return super.isHandled(dbo) || MVIEW_TYPE.equalsIgnoreCase(dbo.getType());
	}

	public List getTables(Connection conn, List schemas) throws SQLException {
		try {
			return extract(conn, schemas);
		} catch (SQLException e) {
			// SQLExceptions pass through unchanged; any other exception is wrapped in one below.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/** Materialized views of the selected schemas; empty when the view list can't be read. */
	public List getMViews(Connection conn, List schemas) throws SQLException {
		List<DBObject> res = new ArrayList<DBObject>();
		// One statement is reused for every selected schema, with results in name order within
		// each schema.
		String sql = "SELECT MVIEW_NAME FROM " + (dbaUser ? "SYS.DBA_MVIEWS" : "SYS.ALL_MVIEWS") + " WHERE OWNER = ? ORDER BY MVIEW_NAME";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (Object o : schemas) {
				DBObject schema = (DBObject) o;
				// Unselected schemas add nothing.
				if (!schema.isSelected()) {
					continue;
				}
				ps.setString(1, schema.getName());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						res.add(new DBObject(AbstractDBMExtractionHandler.isAllSelected(), rs.getString(1), MVIEW_TYPE, schema.getName()));
					}
				}
			}
		} catch (SQLException e) {
			LOGGER.error("MOHTableOracle.getMViews():", e);
		}
		return res;
	}
}
