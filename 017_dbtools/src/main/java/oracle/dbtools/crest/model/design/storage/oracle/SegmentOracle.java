/*
 * Describes segment storage attributes as keyed properties. Each key copies the setter name with
 * its first letter lowered, so "PCTFree" becomes "pCTFree" and "SCBufferPool" becomes
 * "sCBufferPool"; readers must use those exact spellings. Extent sizes are longs, counts are ints,
 * and max extents and the buffer pool are text.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: Segment.
 */
public class SegmentOracle extends StorageObject {

	public SegmentOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setInitrans(int value) {
		put("initrans", value);
	}

	public void setMaxTrans(int value) {
		put("maxTrans", value);
	}

	public void setPCTFree(int value) {
		put("pCTFree", value);
	}

	public void setPCTUsed(int value) {
		put("pCTUsed", value);
	}

	public void setSCBufferPool(String value) {
		put("sCBufferPool", value);
	}

	public void setSCFreeLists(int value) {
		put("sCFreeLists", value);
	}

	public void setSCFreelistGroups(int value) {
		put("sCFreelistGroups", value);
	}

	public void setSCInitialExtent(long value) {
		put("sCInitialExtent", value);
	}

	public void setSCMaxExtents(String value) {
		put("sCMaxExtents", value);
	}

	public void setSCMinExtents(int value) {
		put("sCMinExtents", value);
	}

	public void setSCNextExtent(long value) {
		put("sCNextExtent", value);
	}

	public void setSCPctIncrease(int value) {
		put("sCPctIncrease", value);
	}

	/** Removes this segment from its set; the flag (also clear references) has no further effect here. */
	public void remove(boolean clearReferences) {
		remove();
	}
}
