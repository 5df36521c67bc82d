/*
 * Program variant of EnabledObjectCompare, which supplies all of its DISABLE and ENABLE ordering
 * unchanged.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import oracle.dbtools.crest.model.scheduling.SchedulerObject;

/**
 * Program compare: an enabled program is disabled while its attributes change.
 */
public class SchedulerProgramCompare extends EnabledObjectCompare {

	public SchedulerProgramCompare(SchedulerObject source, SchedulerObject target) {
		super(source, target);
	}
}
