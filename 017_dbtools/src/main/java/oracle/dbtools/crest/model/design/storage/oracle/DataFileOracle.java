/*
 * Describes one data file of a tablespace as keyed properties. Setters and getters meet on the
 * same keys, and each getter picks its reader by type: str for text, num for the int block size
 * and lnum for the long size.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: DataFile.
 */
public class DataFileOracle extends StorageObject {

	public DataFileOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setAutoextend(String value) {
		put("autoextend", value);
	}

	public void setFileName(String value) {
		put("fileName", value);
	}

	public void setMaxSize(String value) {
		put("maxSize", value);
	}

	public void setMaxSizeUnit(String value) {
		put("maxSizeUnit", value);
	}

	public void setMeasureUnit(String value) {
		put("measureUnit", value);
	}

	public void setNextBlockSize(int value) {
		put("nextBlockSize", value);
	}

	public void setNextBlockSizeUnit(String value) {
		put("nextBlockSizeUnit", value);
	}

	/**
	 * Kept as a long and read back by getSize through lnum, whereas maxSize stays text.
	 */
	public void setSize(long value) {
		put("size", value);
	}

	public String getAutoextend() {
		return str("autoextend");
	}

	public String getFileName() {
		return str("fileName");
	}

	public String getMaxSize() {
		return str("maxSize");
	}

	public int getNextBlockSize() {
		return num("nextBlockSize");
	}

	public long getSize() {
		return lnum("size");
	}

	/**
	 * The tablespace link, like the unit settings, has no getter in this class.
	 */
	public void setTableSpace(TableSpaceOracle tableSpace) {
		put("tableSpace", tableSpace);
	}
}
