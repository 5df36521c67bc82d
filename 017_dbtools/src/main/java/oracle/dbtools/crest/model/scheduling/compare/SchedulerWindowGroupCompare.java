/*
 * Compares window groups, whose members are reported as set differences rather than as a changed
 * attribute. getAddedMembers and getRemovedMembers each parse the comma-separated members property
 * of both sides. getChangedAttributes hides member and group_type, and no statements run before
 * the changes.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.scheduling.SchedulerObject;

/**
 * Window group compare: members are changed with ADD_GROUP_MEMBER and REMOVE_GROUP_MEMBER
 * rather than as an attribute.
 */
public class SchedulerWindowGroupCompare extends SchedulerObjectCompare {

	public SchedulerWindowGroupCompare(SchedulerObject source, SchedulerObject target) {
		super(source, target);
	}

	@Override
	public List<String> getChangedAttributes() {
		List<String> res = super.getChangedAttributes();
		// List.remove(Object) drops the first match only and ignores names that are absent.
		res.remove("member");
		res.remove("group_type");
		return res;
	}

	public Set<String> getAddedMembers() {
		Set<String> res = members(source);
		res.removeAll(members(target));
		return res;
	}

	public Set<String> getRemovedMembers() {
		Set<String> res = members(target);
		res.removeAll(members(source));
		return res;
	}

	static Set<String> members(SchedulerObject obj) {
		Set<String> res = new LinkedHashSet<String>();
		String m = obj.getProperty("members");
		if (m != null) {
			for (String s : m.split(",")) {
				// Entries are trimmed and blank ones skipped, so "a, ,b" gives {a, b}; a null
				// property gives an empty set.
				if (!s.trim().isEmpty()) {
					res.add(s.trim());
				}
			}
		}
		return res;
	}

	@Override
	public List<String> getBeforeChanges() {
		return new ArrayList<String>();
	}
}
