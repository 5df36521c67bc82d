/*
 * Turns compare results into DBMS_SCHEDULER scripts with SchedulerDDLMaker's helpers. A comparison
 * without a target becomes a full create block. Otherwise it becomes one block naming the target
 * object, whose calls run in a fixed order: the before operations, then the attribute changes,
 * then group member additions and removals for window groups, then the after operations. Blocks
 * gather in one buffer read by getContent.
 */
package oracle.dbtools.crest.exports.ddl.scheduling.compare;

import java.util.List;

import oracle.dbtools.crest.exports.ddl.scheduling.SchedulerDDLMaker;
import oracle.dbtools.crest.model.scheduling.SchedulerObject;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerObjectCompare;
import oracle.dbtools.crest.model.scheduling.compare.SchedulerWindowGroupCompare;

/**
 * Writes the DDL that brings the database object (target) to the wanted state (source): the
 * create block when the target is missing, else one block of SET_ATTRIBUTE / SET_ATTRIBUTE_NULL
 * calls for the changed attributes, with enable/disable and group member changes.
 */
public class SchedulerCDDLMaker {

	private final StringBuilder content = new StringBuilder();

	public void generateDDLContent(List<SchedulerObjectCompare> compares) {
		for (SchedulerObjectCompare c : compares) {
			// Null entries and comparisons with no source object produce no output.
			if (c == null || c.getSource() == null) {
				continue;
			}
			if (c.getTarget() == null) {
				content.append(SchedulerDDLMaker.getCreateDDL(c.getSource()));
				continue;
			}
			StringBuilder sb = new StringBuilder();
			SchedulerObject obj = c.getTarget();
			List<String> changed = c.getChangedAttributes();
			for (String op : c.getBeforeChanges()) {
				sb.append(SchedulerDDLMaker.call(op, obj));
			}
			for (String attr : changed) {
				String value = c.getSource().getAttributeValue(attr);
				// A missing or empty wanted value clears the attribute with SET_ATTRIBUTE_NULL
				// instead of passing an empty value. Other values go through literal as in create
				// scripts.
				if (value == null || value.isEmpty()) {
					sb.append(SchedulerDDLMaker.setAttributeNull(obj, attr));
				} else {
					sb.append(SchedulerDDLMaker.setAttribute(obj, attr, value));
				}
			}
			if (c instanceof SchedulerWindowGroupCompare) {
				SchedulerWindowGroupCompare g = (SchedulerWindowGroupCompare) c;
				for (String m : g.getAddedMembers()) {
					// Members are passed as text to quote, so each name is written as a
					// single-quoted literal.
					sb.append(INDENT_ + "DBMS_SCHEDULER.ADD_GROUP_MEMBER(group_name => " + SchedulerDDLMaker.quote(obj.getLongName())
							+ ", member => " + SchedulerDDLMaker.quote(m) + ");\n");
				}
				for (String m : g.getRemovedMembers()) {
					sb.append(INDENT_ + "DBMS_SCHEDULER.REMOVE_GROUP_MEMBER(group_name => " + SchedulerDDLMaker.quote(obj.getLongName())
							+ ", member => " + SchedulerDDLMaker.quote(m) + ");\n");
				}
			}
			for (String op : c.getAfterChanges()) {
				sb.append(SchedulerDDLMaker.call(op, obj));
			}
			// A comparison with no differences leaves sb empty and writes no BEGIN/END block at
			// all.
			if (sb.length() > 0) {
				content.append("BEGIN\n").append(sb).append("END;\n/\n\n");
			}
		}
	}

	/**
	 * The same four spaces as the indent used by the helper calls, so member calls line up with
	 * the other lines of the block.
	 */
	private static final String INDENT_ = "    ";

	public String getContent() {
		return content.toString();
	}
}
