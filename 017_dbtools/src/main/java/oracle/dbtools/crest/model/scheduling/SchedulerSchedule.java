/*
 * Schedule kind of SchedulerObject. It is owned, so its DDL name carries the owner, but it cannot
 * be enabled, so no enable step follows its creation.
 */
package oracle.dbtools.crest.model.scheduling;

/**
 * SCHEDULER_SCHEDULE: dictionary view SCHEDULER_SCHEDULES, created with DBMS_SCHEDULER.CREATE_SCHEDULE.
 */
public class SchedulerSchedule extends SchedulerObject {

	@Override
	public String getViewSuffix() {
		return "SCHEDULER_SCHEDULES";
	}

	@Override
	public String getNameColumn() {
		return "SCHEDULE_NAME";
	}

	@Override
	public String getObjectType() {
		return "SCHEDULER_SCHEDULE";
	}

	@Override
	public String getCreateProcedure() {
		return "CREATE_SCHEDULE";
	}

	@Override
	public String[] getCreateAttributes() {
		// schedule_name comes first and becomes the long name; the timing attributes come straight
		// from the properties.
		return new String[] { "schedule_name", "start_date", "repeat_interval", "end_date", "comments" };
	}

	@Override
	public String[] getOtherAttributes() {
		return new String[] {  };
	}

	@Override
	public boolean hasOwner() {
		return true;
	}

	@Override
	public boolean canBeEnabled() {
		return false;
	}
}
