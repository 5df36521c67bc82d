/*
 * Storage design whose RDBMSType name is "Oracle Database 21c"; everything else, including the
 * node factories, is inherited through StorageDesignOraclev12cR2.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v20c;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Storage design for Oracle Database 21c.
 */
public class StorageDesignOraclev20c extends oracle.dbtools.crest.model.design.storage.oracle.v12cr2.StorageDesignOraclev12cR2 {

	public static final String RDBMS_TYPE = "Oracle Database 21c";

	/**
	 * Builds the type with a constructor reference to this class, so the name and the class stay
	 * paired.
	 */
	public StorageDesignOraclev20c(RelationalDesign owner) {
		this(owner, new RDBMSType(RDBMS_TYPE, StorageDesignOraclev20c::new));
	}

	protected StorageDesignOraclev20c(RelationalDesign owner, RDBMSType type) {
		super(owner, type);
	}
}
