/*
 * Describes a permanent tablespace as keyed properties: extent settings with the DS prefix (longs
 * for the initial and next sizes), extent management with an EM uniform size, logging, status and
 * contents. Each key lowers the first letter of its setter name, as in "dSInitialExtent" and
 * "eMUniformSize", and readers must spell them the same way.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: TableSpace.
 */
public class TableSpaceOracle extends StorageObject {

	public TableSpaceOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setContents(String value) {
		put("contents", value);
	}

	public void setDSInitialExtent(long value) {
		put("dSInitialExtent", value);
	}

	public void setDSMaxExtents(String value) {
		put("dSMaxExtents", value);
	}

	public void setDSMinExtents(int value) {
		put("dSMinExtents", value);
	}

	public void setDSNextExtent(long value) {
		put("dSNextExtent", value);
	}

	public void setDSPctIncrease(int value) {
		put("dSPctIncrease", value);
	}

	public void setEMLocalSubtype(String value) {
		put("eMLocalSubtype", value);
	}

	public void setEMUniformSize(int value) {
		put("eMUniformSize", value);
	}

	public void setExtentManagement(String value) {
		put("extentManagement", value);
	}

	public void setLogging(String value) {
		put("logging", value);
	}

	public void setMinExtLen(int value) {
		put("minExtLen", value);
	}

	public void setStatus(String value) {
		put("status", value);
	}

}
