/*
 * Storage design for 12cR2 that supplies only its own RDBMSType; its node factories come unchanged
 * from StorageDesignOraclev12c and, through it, from StorageDesignOraclev11g.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v12cr2;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Storage design for Oracle Database 12cR2.
 */
public class StorageDesignOraclev12cR2 extends oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c {

	public static final String RDBMS_TYPE = "Oracle Database 12cR2";

	/**
	 * Passes the 12cR2 name and a constructor reference to this class in place of the type 12c
	 * would build.
	 */
	public StorageDesignOraclev12cR2(RelationalDesign owner) {
		this(owner, new RDBMSType(RDBMS_TYPE, StorageDesignOraclev12cR2::new));
	}

	protected StorageDesignOraclev12cR2(RelationalDesign owner, RDBMSType type) {
		super(owner, type);
	}
}
