/*
 * Job kind of SchedulerObject that is owned and can be enabled, with its attributes split between
 * the CREATE_JOB call and later changes.
 */
package oracle.dbtools.crest.model.scheduling;

/**
 * SCHEDULER_JOB: dictionary view SCHEDULER_JOBS, created with DBMS_SCHEDULER.CREATE_JOB.
 */
public class SchedulerJob extends SchedulerObject {

	@Override
	public String getViewSuffix() {
		return "SCHEDULER_JOBS";
	}

	@Override
	public String getNameColumn() {
		return "JOB_NAME";
	}

	@Override
	public String getObjectType() {
		return "SCHEDULER_JOB";
	}

	@Override
	public String getCreateProcedure() {
		return "CREATE_JOB";
	}

	@Override
	public String[] getCreateAttributes() {
		// Fifteen attributes in call order; getAttributeValue swaps only job_name, the first, for
		// the quoted long name.
		return new String[] { "job_name", "job_style", "program_name", "job_type", "job_action", "number_of_arguments", "schedule_name", "start_date", "repeat_interval", "end_date", "job_class", "credential_name", "destination_name", "auto_drop", "comments" };
	}

	@Override
	public String[] getOtherAttributes() {
		// These fourteen are not passed to the create call and are set after it.
		return new String[] { "job_priority", "restartable", "stop_on_window_close", "instance_stickiness", "store_output", "max_runs", "max_failures", "max_run_duration", "schedule_limit", "logging_level", "raise_events", "allow_runs_in_restricted_mode", "fail_on_script_error", "parallel_instances" };
	}

	@Override
	public boolean hasOwner() {
		return true;
	}

	@Override
	public boolean canBeEnabled() {
		return true;
	}
}
