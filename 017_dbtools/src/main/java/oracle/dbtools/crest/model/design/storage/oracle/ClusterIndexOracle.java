/*
 * Describes the index on a cluster, linking it to the cluster, segment and tablespace objects by
 * reference. Unlike those links, the owning user goes to the schema object rather than a keyed
 * property.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: ClusterIndex.
 */
public class ClusterIndexOracle extends StorageObject {

	public ClusterIndexOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setCluster(ClusterOracle value) {
		put("cluster", value);
	}

	public void setLogging(String value) {
		put("logging", value);
	}

	public void setSegment(SegmentOracle value) {
		put("segment", value);
	}

	public void setTableSpace(TableSpaceOracle value) {
		put("tableSpace", value);
	}

	public void setUser(UserOracle value) {
		setSchemaObject(value);
	}

}
