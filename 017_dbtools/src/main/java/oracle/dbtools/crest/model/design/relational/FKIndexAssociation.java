/*
 * Links the foreign-key index of a child table to the key it references, and derives properties
 * from both. The mandatory flag comes from the local columns, and the referred table and key names
 * come from the remote key. These derived values are not kept up to date on their own, so the
 * reset methods must run again after columns or keys change. The JSON form adds the local column
 * names to the inherited content.
 */
package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * A foreign key: the local FK index of the child table and the referenced primary or unique key.
 */
public class FKIndexAssociation extends DesignObject {

	private final Index localFKIndex;
	private final Index remoteKey;

	public FKIndexAssociation(Table table, Index localFKIndex, Index remoteKey) {
		super(table);
		this.localFKIndex = localFKIndex;
		this.remoteKey = remoteKey;
	}

	public Index getLocalFKIndex() {
		return localFKIndex;
	}

	public Index getRemoteKey() {
		return remoteKey;
	}

	public String getDeleteRule() {
		return str("deleteRule");
	}

	public void setDeleteRule(String rule) {
		put("deleteRule", rule);
	}

	public boolean isMandatory() {
		return flag("mandatory");
	}

	/** The foreign key is mandatory when all its columns are. */
	public void resetMandatoryUsingColumns() {
		Column[] cols = localFKIndex.getElements();
		// An index with no columns is never mandatory. For example, columns [mandatory, optional]
		// give false, [mandatory, mandatory] give true and [] gives false.
		boolean mandatory = cols.length > 0;
		for (Column c : cols) {
			mandatory &= c.isMandatory();
		}
		put("mandatory", mandatory);
	}

	/** Records the referenced table and key for the relationship line. */
	public void resetEdgeParams() {
		// Without a remote key nothing is written, so any earlier values stay.
		if (remoteKey != null) {
			Table t = remoteKey.getTable();
			// With schema "HR" and table "EMP" this records "HR.EMP", and a null schema records
			// just "EMP".
			put("referredTable", (t.getSchema() == null ? "" : t.getSchema() + ".") + t.getName());
			put("referredKey", remoteKey.getName());
		}
	}

	@Override
	public Map<String, Object> getJSONContent() {
		Map<String, Object> res = super.getJSONContent();
		List<String> names = new ArrayList<String>();
		// Column names follow the order of the local index columns.
		for (Column c : localFKIndex.getElements()) {
			names.add(c.getName());
		}
		res.put("columns", names);
		return res;
	}
}
