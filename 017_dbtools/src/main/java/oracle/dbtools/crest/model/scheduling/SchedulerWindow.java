/*
 * Window kind of SchedulerObject with no owner column, so its DDL name is only the quoted window
 * name, yet it can be enabled after creation.
 */
package oracle.dbtools.crest.model.scheduling;

/**
 * SCHEDULER_WINDOW: dictionary view SCHEDULER_WINDOWS, created with DBMS_SCHEDULER.CREATE_WINDOW.
 */
public class SchedulerWindow extends SchedulerObject {

	@Override
	public String getViewSuffix() {
		return "SCHEDULER_WINDOWS";
	}

	@Override
	public String getNameColumn() {
		return "WINDOW_NAME";
	}

	@Override
	public String getObjectType() {
		return "SCHEDULER_WINDOW";
	}

	@Override
	public String getCreateProcedure() {
		return "CREATE_WINDOW";
	}

	@Override
	public String[] getCreateAttributes() {
		// window_name comes first and becomes the quoted name; the other eight attributes are
		// plain properties.
		return new String[] { "window_name", "resource_plan", "schedule_name", "start_date", "repeat_interval", "end_date", "duration", "window_priority", "comments" };
	}

	@Override
	public String[] getOtherAttributes() {
		return new String[] {  };
	}

	@Override
	public boolean hasOwner() {
		return false;
	}

	@Override
	public boolean canBeEnabled() {
		return true;
	}
}
