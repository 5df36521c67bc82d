/*
 * Chain kind of SchedulerObject. It has an owner, so its DDL name is "OWNER"."NAME", and it takes
 * the disable-then-enable step.
 */
package oracle.dbtools.crest.model.scheduling;

/**
 * SCHEDULER_CHAIN: dictionary view SCHEDULER_CHAINS, created with DBMS_SCHEDULER.CREATE_CHAIN.
 */
public class SchedulerChain extends SchedulerObject {

	@Override
	public String getViewSuffix() {
		return "SCHEDULER_CHAINS";
	}

	@Override
	public String getNameColumn() {
		return "CHAIN_NAME";
	}

	@Override
	public String getObjectType() {
		return "SCHEDULER_CHAIN";
	}

	@Override
	public String getCreateProcedure() {
		return "CREATE_CHAIN";
	}

	@Override
	public String[] getCreateAttributes() {
		// chain_name comes first, so getAttributeValue returns the quoted long name for it instead
		// of the raw property.
		return new String[] { "chain_name", "rule_set_name", "evaluation_interval", "comments" };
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
