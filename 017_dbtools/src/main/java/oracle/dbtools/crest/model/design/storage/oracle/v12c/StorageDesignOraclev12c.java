/*
 * Storage design for 12c that differs from 11g only in its RDBMSType; every node factory is
 * inherited from StorageDesignOraclev11g.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v12c;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Storage design for Oracle Database 12c.
 */
public class StorageDesignOraclev12c extends oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g {

	public static final String RDBMS_TYPE = "Oracle Database 12c";

	/**
	 * The type carries the 12c name and a constructor reference to this class.
	 */
	public StorageDesignOraclev12c(RelationalDesign owner) {
		this(owner, new RDBMSType(RDBMS_TYPE, StorageDesignOraclev12c::new));
	}

	protected StorageDesignOraclev12c(RelationalDesign owner, RDBMSType type) {
		super(owner, type);
	}
}
