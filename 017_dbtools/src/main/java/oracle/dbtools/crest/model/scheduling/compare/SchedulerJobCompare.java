/*
 * Job variant of EnabledObjectCompare, which supplies all of its DISABLE and ENABLE ordering
 * unchanged.
 */
package oracle.dbtools.crest.model.scheduling.compare;

import oracle.dbtools.crest.model.scheduling.SchedulerObject;

/**
 * Job compare: an enabled job is disabled while its attributes change.
 */
public class SchedulerJobCompare extends EnabledObjectCompare {

	public SchedulerJobCompare(SchedulerObject source, SchedulerObject target) {
		super(source, target);
	}
}
