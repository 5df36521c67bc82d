/*
 * Turns a type, owner and name into a SchedulerObject whose properties are the columns of the
 * matching Scheduler view. getSchedulerObject gets an empty object from createObject and picks the
 * DBA_ or ALL_ view through the cached hasDbaAccess. It then queries by the object's name column,
 * and also by owner when the object has one, and copies the row with fill. Window groups
 * additionally get their member list. generateObjects applies this to a whole selection, and the
 * DBA answer found on the first call is reused for the life of the instance.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.scheduling.SchedulerChain;
import oracle.dbtools.crest.model.scheduling.SchedulerFileWatcher;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;
import oracle.dbtools.crest.model.scheduling.SchedulerJobClass;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.SchedulerProgram;
import oracle.dbtools.crest.model.scheduling.SchedulerSchedule;
import oracle.dbtools.crest.model.scheduling.SchedulerWindow;
import oracle.dbtools.crest.model.scheduling.SchedulerWindowGroup;

/**
 * Reads Scheduler objects from the dictionary views (DBA_ when the session may read them, else
 * ALL_) into SchedulerObjects whose properties are the view columns.
 */
public class DBMExtractionHandlerScheduling {

	/**
	 * Null until the first hasDbaAccess(Connection) call. After that it holds the cached answer
	 * for every later call, whichever connection is passed.
	 */
	private Boolean dba = null;

	/**
	 * The connection is not kept; every method takes its own.
	 */
	public DBMExtractionHandlerScheduling(Connection conn) {
	}

	/**
	 * Whether all the named views can be read; each is probed with a query that returns no rows.
	 */
	public boolean hasDbaAccess(Connection conn, List<String> names) {
		for (String name : names) {
			// A name with any character other than letters, digits, _, $, # or dot gives false
			// before it is put into SQL text, since a view name cannot be a bind variable.
			if (!name.matches("[A-Za-z0-9_$#.]+")) {
				return false;
			}
			// The "where 1 = 0" probe returns no rows, so only a parse or privilege error matters,
			// and any SQLException counts as no access. An empty list gives true.
			try (PreparedStatement ps = conn.prepareStatement("select 1 from " + name + " where 1 = 0");
					ResultSet rs = ps.executeQuery()) {
				rs.next();
			} catch (SQLException e) {
				return false;
			}
		}
		return true;
	}

	/** Tests SYS.DBA_SCHEDULER_JOBS once and keeps the answer. */
	public boolean hasDbaAccess(Connection conn) {
		// Only the first call probes; later calls return the cached Boolean.
		if (dba == null) {
			dba = hasDbaAccess(conn, Collections.singletonList("SYS.DBA_SCHEDULER_JOBS"));
		}
		return dba;
	}

	/** New empty object of a type such as scheduler_job or SCHEDULER_JOB, or null. */
	public static SchedulerObject createObject(String type) {
		if (type == null) {
			return null;
		}
		// Locale.ROOT keeps the upper-casing independent of the default locale, so "scheduler_job"
		// always matches.
		switch (type.toUpperCase(Locale.ROOT)) {
		case "SCHEDULER_JOB":
			return new SchedulerJob();
		case "SCHEDULER_PROGRAM":
			return new SchedulerProgram();
		case "SCHEDULER_SCHEDULE":
			return new SchedulerSchedule();
		case "SCHEDULER_FILE_WATCHER":
			return new SchedulerFileWatcher();
		case "SCHEDULER_WINDOW":
			return new SchedulerWindow();
		case "SCHEDULER_JOB_CLASS":
			return new SchedulerJobClass();
		case "SCHEDULER_WINDOW_GROUP":
			return new SchedulerWindowGroup();
		case "SCHEDULER_CHAIN":
			return new SchedulerChain();
		default:
			return null;
		}
	}

	/** Reads each listed object; objects not found (or of unknown type) are left out. */
	public List<SchedulerObject> generateObjects(Connection conn, List<DBObject> list) {
		List<SchedulerObject> res = new ArrayList<SchedulerObject>();
		for (DBObject dbo : list) {
			SchedulerObject obj = getSchedulerObject(conn, dbo.getType(), dbo.getSchema(), dbo.getName());
			if (obj != null) {
				res.add(obj);
			}
		}
		return res;
	}

	/**
	 * Reads one object by owner and name (name in dictionary form, see Token.getName); null when
	 * the type is unknown, the object is not there or the query fails.
	 */
	public SchedulerObject getSchedulerObject(Connection conn, String type, String schema, String name) {
		SchedulerObject obj = createObject(type);
		// An unknown type or a null name returns null before any query is built.
		if (obj == null || name == null) {
			return null;
		}
		String view = (hasDbaAccess(conn) ? "SYS.DBA_" : "SYS.ALL_") + obj.getViewSuffix();
		// The owner filter is used only when the object type has an owner and a schema is given.
		// Otherwise every owner's object of that name matches, and only the first row returned is
		// read.
		boolean byOwner = obj.hasOwner() && schema != null;
		String sql = "select * from " + view + " where " + obj.getNameColumn() + " = ?" + (byOwner ? " and owner = ?" : "");
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// The name is bound in the form Token.getName gives it; the schema is bound exactly as
			// given.
			ps.setString(1, Token.getName(name));
			if (byOwner) {
				ps.setString(2, schema);
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				fill(obj, rs);
			}
			if (obj instanceof SchedulerWindowGroup) {
				// Window groups also get a members property, a comma list read by a second query
				// on the group name.
				obj.setProperty("members", getGroupMembers(conn, obj.getName()));
			}
		} catch (SQLException e) {
			// Any SQL error, including one in the members query, drops the whole object: the trace
			// is printed and null returned.
			e.printStackTrace();
			return null;
		}
		return obj;
	}

	/** Comma-separated members of a window group, in name order. */
	String getGroupMembers(Connection conn, String group) throws SQLException {
		String view = (hasDbaAccess(conn) ? "SYS.DBA_" : "SYS.ALL_") + "SCHEDULER_GROUP_MEMBERS";
		StringBuilder sb = new StringBuilder();
		try (PreparedStatement ps = conn.prepareStatement("select member_name from " + view + " where group_name = ? order by 1")) {
			ps.setString(1, group);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A comma goes only before the second and later names, so members A and B give
					// "A,B" and a group with no members gives "".
					sb.append(sb.length() > 0 ? "," : "").append(rs.getString(1));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Copies every non-null column under its lower-case name; timestamps as ISO-8601 with offset.
	 */
	static void fill(SchedulerObject obj, ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// The column label is lower-cased, so JOB_NAME becomes the property job_name.
			String col = md.getColumnLabel(i).toLowerCase(Locale.ROOT);
			String value;
			int t = md.getColumnType(i);
			// TIMESTAMP WITH TIME ZONE is read as an OffsetDateTime, so the text keeps the
			// column's own offset.
			if (t == Types.TIMESTAMP_WITH_TIMEZONE) {
				OffsetDateTime odt = rs.getObject(i, OffsetDateTime.class);
				value = odt == null ? null : odt.toString();
			} else if (t == Types.TIMESTAMP || t == Types.DATE) {
				Timestamp ts = rs.getTimestamp(i);
				value = ts == null ? null : ts.toLocalDateTime().atOffset(ZoneOffset.UTC).toString();
			} else {
				value = rs.getString(i);
			}
			// Null columns are skipped, so an absent property means a null column. Properties
			// already on obj are never cleared.
			if (value != null) {
				obj.setProperty(col, value);
			}
		}
	}
}
