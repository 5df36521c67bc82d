/*
 * Tablespace node that the 10g and 11g factories create. Every setter takes a string, the
 * in-memory and encryption flags included, and passes it to put under a key matching the setter
 * name, such as "dSCompression" for setDSCompression.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * Tablespace with the 10g properties (compression, encryption, in-memory).
 */
public class TableSpaceOraclev10g extends TableSpaceOracle {

	public TableSpaceOraclev10g(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setCompressionType(String value) {
		put("compressionType", value);
	}

	public void setDSCompression(String value) {
		put("dSCompression", value);
	}

	public void setEncrypt(String value) {
		put("encrypt", value);
	}

	public void setFileType(String value) {
		put("fileType", value);
	}

	public void setInMemory(String value) {
		put("inMemory", value);
	}

	public void setInMemoryCompression(String value) {
		put("inMemoryCompression", value);
	}

	public void setInMemoryDistribute(String value) {
		put("inMemoryDistribute", value);
	}

	public void setInMemoryDuplicate(String value) {
		put("inMemoryDuplicate", value);
	}

	public void setInMemoryPriority(String value) {
		put("inMemoryPriority", value);
	}

}
