/*
 * Job-class kind of SchedulerObject with no owner column that cannot be enabled, so its DDL name
 * is only "NAME" and no enable step follows its creation.
 */
package oracle.dbtools.crest.model.scheduling;

/**
 * SCHEDULER_JOB_CLASS: dictionary view SCHEDULER_JOB_CLASSES, created with DBMS_SCHEDULER.CREATE_JOB_CLASS.
 */
public class SchedulerJobClass extends SchedulerObject {

	@Override
	public String getViewSuffix() {
		return "SCHEDULER_JOB_CLASSES";
	}

	@Override
	public String getNameColumn() {
		return "JOB_CLASS_NAME";
	}

	@Override
	public String getObjectType() {
		return "SCHEDULER_JOB_CLASS";
	}

	@Override
	public String getCreateProcedure() {
		return "CREATE_JOB_CLASS";
	}

	@Override
	public String[] getCreateAttributes() {
		// job_class_name comes first and is replaced by the quoted name alone, even when an owner
		// property is present.
		return new String[] { "job_class_name", "resource_consumer_group", "service", "logging_level", "log_history", "comments" };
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
		return false;
	}
}
