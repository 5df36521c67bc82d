/*
 * Holds a source (wanted) and a target (database) Scheduler object, fixed at construction, and
 * works out what differs between them. getChangedAttributes does the value comparison. Subclasses
 * override getBeforeChanges and getAfterChanges to wrap those changes with extra statements, and
 * the base returns empty lists for both.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.crest.model.scheduling.SchedulerObject;

/**
 * Pairs the wanted state of a Scheduler object (source) with the object in the database
 * (target) and lists the attributes whose values differ.
 */
public class SchedulerObjectCompare {

	protected final SchedulerObject source;
	protected final SchedulerObject target;

	public SchedulerObjectCompare(SchedulerObject source, SchedulerObject target) {
		this.source = source;
		this.target = target;
	}

	public SchedulerObject getSource() {
		return source;
	}

	public SchedulerObject getTarget() {
		return target;
	}

	/**
	 * Attributes, but the name attribute, whose source value differs from the target value; both
	 * objects must be present.
	 */
	public List<String> getChangedAttributes() {
		List<String> res = new ArrayList<String>();
		// The linked set removes attributes named in both arrays and keeps the order they were
		// first seen, so each attribute appears at most once in the result.
		Set<String> attrs = new LinkedHashSet<String>();
		String[] create = source.getCreateAttributes();
		// Starts at index 1, so the first create attribute is never compared; an array of length 0
		// or 1 adds nothing.
		for (int i = 1; i < create.length; i++) {
			attrs.add(create[i]);
		}
		for (String a : source.getOtherAttributes()) {
			attrs.add(a);
		}
		for (String attr : attrs) {
			// Both sides pass through blankToNull, so an empty string and a missing value count as
			// the same value and are not reported.
			if (!Objects.equals(blankToNull(source.getAttributeValue(attr)), blankToNull(target.getAttributeValue(attr)))) {
				res.add(attr);
			}
		}
		return res;
	}

	/** Whether the enabled state differs between source and target. */
	public boolean isEnabledChanged() {
		return source.canBeEnabled()
				&& isEnabled(source) != isEnabled(target);
	}

	static boolean isEnabled(SchedulerObject obj) {
		// Only a case-insensitive TRUE counts; null or any other value reads as disabled.
		return "TRUE".equalsIgnoreCase(obj.getProperty("enabled"));
	}

	/** Statements run before the attribute changes; none by default. */
	public List<String> getBeforeChanges() {
		return new ArrayList<String>();
	}

	/** Statements run after the attribute changes; none by default. */
	public List<String> getAfterChanges() {
		return new ArrayList<String>();
	}

	static String blankToNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}
}
