/*
 * Temporary tablespace of a 9i design that keeps its file name, size, growth and autoextend
 * settings on itself, with mixed value types: size is a long, nextBlockSize an int, and maxSize
 * and autoextend are strings.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;

/**
 * Temporary tablespace of a 9i design; it holds its file settings itself.
 */
public class TemporaryTablespaceOraclev9i extends TemporaryTablespaceOracle {

	public TemporaryTablespaceOraclev9i(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setFilename(String name) {
		put("filename", name);
	}

	public void setSize(long size) {
		put("size", size);
	}

	public void setNextBlockSize(int size) {
		put("nextBlockSize", size);
	}

	public void setMaxSize(String size) {
		put("maxSize", size);
	}

	public void setAutoextend(String autoextend) {
		put("autoextend", autoextend);
	}
}
