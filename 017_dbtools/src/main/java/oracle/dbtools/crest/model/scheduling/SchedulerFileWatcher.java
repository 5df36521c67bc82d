/*
 * File-watcher kind of SchedulerObject that is owned, can be enabled and has no attributes set
 * after creation.
 */
package oracle.dbtools.crest.model.scheduling;

/**
 * SCHEDULER_FILE_WATCHER: dictionary view SCHEDULER_FILE_WATCHERS, created with DBMS_SCHEDULER.CREATE_FILE_WATCHER.
 */
public class SchedulerFileWatcher extends SchedulerObject {

	@Override
	public String getViewSuffix() {
		return "SCHEDULER_FILE_WATCHERS";
	}

	@Override
	public String getNameColumn() {
		return "FILE_WATCHER_NAME";
	}

	@Override
	public String getObjectType() {
		return "SCHEDULER_FILE_WATCHER";
	}

	@Override
	public String getCreateProcedure() {
		return "CREATE_FILE_WATCHER";
	}

	@Override
	public String[] getCreateAttributes() {
		// The attributes are in create-call order; file_watcher_name comes first and is replaced
		// by the long name, so owner A and name W give "A"."W".
		return new String[] { "file_watcher_name", "directory_path", "file_name", "credential_name", "destination", "min_file_size", "steady_state_duration", "comments" };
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
		return true;
	}
}
