/*
 * Builds DBMS_SCHEDULER PL/SQL text. getCreateDDL writes one BEGIN/END block per object: the
 * create procedure call with the non-empty create attributes, one SET_ATTRIBUTE per non-empty
 * other attribute, and ENABLE when the object can be enabled and its enabled property is TRUE.
 * literal decides how each value is written, and quote doubles single quotes. generateDDLContent
 * adds blocks to one buffer that getContent returns. The static helpers also serve the compare
 * writer.
 */
package oracle.dbtools.crest.exports.ddl.scheduling;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.scheduling.SchedulerObject;

/**
 * Writes DBMS_SCHEDULER blocks that create Scheduler objects: the create call with the set
 * attributes, SET_ATTRIBUTE for the others, then ENABLE when the object is enabled.
 */
public class SchedulerDDLMaker {

	static final String INDENT = "    ";
	static final Set<String> DATES = new HashSet<String>(Arrays.asList("start_date", "end_date"));
	static final Set<String> INTERVALS = new HashSet<String>(
			Arrays.asList("duration", "max_run_duration", "schedule_limit", "steady_state_duration"));
	static final Set<String> LOGGING = new HashSet<String>(Arrays.asList("logging_level"));
	/**
	 * Gives microseconds and a numeric offset such as +01:00, matching the FF6 TZH:TZM mask passed
	 * to TO_TIMESTAMP_TZ.
	 */
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS xxx");

	/**
	 * Grows with every generateDDLContent call and is never cleared, so one instance gathers all
	 * blocks written through it.
	 */
	private final StringBuilder content = new StringBuilder();

	/** Appends one block per object; null entries (objects not found) are skipped. */
	public void generateDDLContent(List<SchedulerObject> objects) {
		for (SchedulerObject obj : objects) {
			if (obj != null) {
				content.append(getCreateDDL(obj));
			}
		}
	}

	public String getContent() {
		return content.toString();
	}

	public static String getCreateDDL(SchedulerObject obj) {
		StringBuilder sb = new StringBuilder("BEGIN\n");
		sb.append(INDENT).append("DBMS_SCHEDULER.").append(obj.getCreateProcedure()).append(" (");
		boolean first = true;
		for (String attr : obj.getCreateAttributes()) {
			String value = obj.getAttributeValue(attr);
			if (value == null || value.isEmpty()) {
				continue;
			}
			// The separator depends on whether a value was already written, so skipped attributes
			// leave no stray comma. With no values at all the call reads PROC ();.
			sb.append(first ? "\n" : ",\n").append(INDENT).append(INDENT).append(attr).append(" => ")
					.append(literal(attr, value));
			first = false;
		}
		sb.append(");\n");
		for (String attr : obj.getOtherAttributes()) {
			String value = obj.getAttributeValue(attr);
			if (value != null && !value.isEmpty()) {
				sb.append(setAttribute(obj, attr, value));
			}
		}
		// ENABLE comes after every SET_ATTRIBUTE call, so the object is enabled only once all its
		// attributes are set.
		if (obj.canBeEnabled() && "TRUE".equalsIgnoreCase(obj.getProperty("enabled"))) {
			sb.append(call("ENABLE", obj));
		}
		// The slash line ends the PL/SQL block for script runners, and a blank line follows before
		// the next block.
		sb.append("END;\n/\n\n");
		return sb.toString();
	}

	public static String setAttribute(SchedulerObject obj, String attr, String value) {
		return INDENT + "DBMS_SCHEDULER.SET_ATTRIBUTE(name => " + quote(obj.getLongName()) + ", attribute => "
				+ quote(attr) + ", value => " + literal(attr, value) + ");\n";
	}

	public static String setAttributeNull(SchedulerObject obj, String attr) {
		return INDENT + "DBMS_SCHEDULER.SET_ATTRIBUTE_NULL(name => " + quote(obj.getLongName()) + ", attribute => "
				+ quote(attr) + ");\n";
	}

	public static String call(String procedure, SchedulerObject obj) {
		return INDENT + "DBMS_SCHEDULER." + procedure + "(name => " + quote(obj.getLongName()) + ");\n";
	}

	/**
	 * PL/SQL literal for an attribute value: TRUE/FALSE and numbers bare, dates as
	 * TO_TIMESTAMP_TZ, intervals as TO_DSINTERVAL, logging levels as the package constant, any
	 * other text quoted.
	 */
	public static String literal(String attr, String value) {
		// The checks run in order, so booleans and plain numbers come out bare for any attribute,
		// even a date or interval one. true gives TRUE and 1.5 gives 1.5.
		if ("TRUE".equalsIgnoreCase(value) || "FALSE".equalsIgnoreCase(value)) {
			return value.toUpperCase();
		}
		// Only plain decimals match; 1e3 or +5 go on to the later rules.
		if (value.matches("-?\\d+(\\.\\d+)?")) {
			return value;
		}
		if (LOGGING.contains(attr)) {
			return "DBMS_SCHEDULER.LOGGING_" + value.toUpperCase();
		}
		if (DATES.contains(attr)) {
			try {
				// OffsetDateTime.parse needs ISO text with an offset. Any other text, including a
				// date without an offset, is quoted as it is.
				OffsetDateTime ts = OffsetDateTime.parse(value);
				return "TO_TIMESTAMP_TZ(" + quote(TS.format(ts)) + ", 'YYYY-MM-DD HH24:MI:SS.FF6 TZH:TZM')";
			} catch (DateTimeParseException e) {
				return quote(value);
			}
		}
		if (INTERVALS.contains(attr)) {
			// The text is only trimmed and quoted; the database parses the interval when the block
			// runs.
			return "TO_DSINTERVAL(" + quote(value.trim()) + ")";
		}
		return quote(value);
	}

	public static String quote(String value) {
		// Doubling embedded quotes keeps the value one SQL string: it's becomes 'it''s'.
		return "'" + value.replace("'", "''") + "'";
	}
}
