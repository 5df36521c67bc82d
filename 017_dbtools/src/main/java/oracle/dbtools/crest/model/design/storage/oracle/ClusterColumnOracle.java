/*
 * Holds one column of a table cluster: each setter hands its value to put under a key spelled like
 * the property, such as "dataType", so any reader must use those same keys.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: ClusterColumn.
 */
public class ClusterColumnOracle extends StorageObject {

	public ClusterColumnOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setCluster(ClusterOracle value) {
		put("cluster", value);
	}

	public void setDataType(String value) {
		put("dataType", value);
	}

	public void setLengthPrecision(String value) {
		put("lengthPrecision", value);
	}

	public void setPosition(int value) {
		put("position", value);
	}

	public void setScale(int value) {
		put("scale", value);
	}

}
