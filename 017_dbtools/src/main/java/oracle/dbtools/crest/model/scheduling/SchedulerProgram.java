/*
 * Program kind of SchedulerObject that is owned and can be enabled, with its attributes split
 * between CREATE_PROGRAM and later changes.
 */
package oracle.dbtools.crest.model.scheduling;

/**
 * SCHEDULER_PROGRAM: dictionary view SCHEDULER_PROGRAMS, created with DBMS_SCHEDULER.CREATE_PROGRAM.
 */
public class SchedulerProgram extends SchedulerObject {

	@Override
	public String getViewSuffix() {
		return "SCHEDULER_PROGRAMS";
	}

	@Override
	public String getNameColumn() {
		return "PROGRAM_NAME";
	}

	@Override
	public String getObjectType() {
		return "SCHEDULER_PROGRAM";
	}

	@Override
	public String getCreateProcedure() {
		return "CREATE_PROGRAM";
	}

	@Override
	public String[] getCreateAttributes() {
		// program_name comes first and is replaced by the quoted "OWNER"."NAME" form; the other
		// four are read from properties of the same name.
		return new String[] { "program_name", "program_type", "program_action", "number_of_arguments", "comments" };
	}

	@Override
	public String[] getOtherAttributes() {
		// These are set after creation rather than passed to CREATE_PROGRAM.
		return new String[] { "detached", "priority", "max_runs", "max_failures", "max_run_duration" };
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
