/*
 * Decides the DISABLE and ENABLE statements around attribute changes for objects that must not be
 * enabled while they change. getBeforeChanges disables an enabled target when any attribute
 * differs. getAfterChanges repeats that test to learn whether the object was disabled first, then
 * re-enables it when the source wants it enabled.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.scheduling.SchedulerObject;

/**
 * Compare for objects that must be disabled while attributes such as the action or type change:
 * when the target is enabled and attributes change, DISABLE comes first and, when the source
 * stays enabled, ENABLE after.
 */
public abstract class EnabledObjectCompare extends SchedulerObjectCompare {

	protected EnabledObjectCompare(SchedulerObject source, SchedulerObject target) {
		super(source, target);
	}

	@Override
	public List<String> getBeforeChanges() {
		List<String> res = new ArrayList<String>();
		if (isEnabled(target) && !getChangedAttributes().isEmpty()) {
			res.add("DISABLE");
		}
		return res;
	}

	@Override
	public List<String> getAfterChanges() {
		List<String> res = new ArrayList<String>();
		boolean disabledFirst = isEnabled(target) && !getChangedAttributes().isEmpty();
		// Example: source and target both enabled with a changed action gives DISABLE before and
		// ENABLE after. An enabled source, a disabled target and no changes give only ENABLE
		// after.
		if (isEnabled(source) && (disabledFirst || !isEnabled(target))) {
			res.add("ENABLE");
		} else if (!isEnabled(source) && isEnabled(target) && !disabledFirst) {
			res.add("DISABLE");
		}
		return res;
	}
}
