/*
 * Describes a table cluster as keyed properties passed to put. Counts such as degree, hashKeys and
 * size are ints, most options are text, and the segment and tablespace are linked as objects. The
 * owning user is not a keyed property: setUser routes it to the schema object, as the other owned
 * objects in this package do.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: Cluster.
 */
public class ClusterOracle extends StorageObject {

	public ClusterOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setCache(String value) {
		put("cache", value);
	}

	public void setDegree(int value) {
		put("degree", value);
	}

	public void setHashExpression(String value) {
		put("hashExpression", value);
	}

	public void setHashKeys(int value) {
		put("hashKeys", value);
	}

	public void setIndexed(String value) {
		put("indexed", value);
	}

	public void setParallel(String value) {
		put("parallel", value);
	}

	public void setRowDependency(String value) {
		put("rowDependency", value);
	}

	public void setSegment(SegmentOracle value) {
		put("segment", value);
	}

	public void setSingleTable(String value) {
		put("singleTable", value);
	}

	public void setSize(int value) {
		put("size", value);
	}

	public void setTableSpace(TableSpaceOracle value) {
		put("tableSpace", value);
	}

	public void setUser(UserOracle value) {
		setSchemaObject(value);
	}

}
