/*
 * Window-group kind of SchedulerObject that is unowned and can be enabled; its create call takes a
 * type and a member list that are not stored under their attribute names.
 */
package oracle.dbtools.crest.model.scheduling;

/**
 * SCHEDULER_WINDOW_GROUP: dictionary view SCHEDULER_WINDOW_GROUPS, created with DBMS_SCHEDULER.CREATE_GROUP.
 */
public class SchedulerWindowGroup extends SchedulerObject {

	@Override
	public String getViewSuffix() {
		return "SCHEDULER_WINDOW_GROUPS";
	}

	@Override
	public String getNameColumn() {
		return "WINDOW_GROUP_NAME";
	}

	@Override
	public String getObjectType() {
		return "SCHEDULER_WINDOW_GROUP";
	}

	@Override
	public String getCreateProcedure() {
		return "CREATE_GROUP";
	}

	@Override
	public String[] getCreateAttributes() {
		return new String[] { "group_name", "group_type", "member", "comments" };
	}

	@Override
	public String[] getOtherAttributes() {
		return new String[] {  };
	}

	/** Members are kept comma-separated in the "members" property; the group type is WINDOW. */
	@Override
	public String getAttributeValue(String attr) {
		// This value is a constant, so no property is needed for it.
		if ("group_type".equals(attr)) {
			return "WINDOW";
		}
		if ("member".equals(attr)) {
			// The attribute is called member, but the property is called members, so a plain
			// lookup would read a different key.
			return getProperty("members");
		}
		// group_name, the first create attribute, comes back as the quoted name only, because
		// hasOwner is false.
		return super.getAttributeValue(attr);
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
