/*
 * Storage design for 9i that chooses the 9i classes for data files, temporary tablespaces, column
 * proxies and method proxies. It leaves newTableSpaceOracle to StorageDesignOracle, whereas 10g
 * supplies TableSpaceOraclev10g.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Storage design for Oracle Database 9i.
 */
public class StorageDesignOraclev9i extends oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle {

	public static final String RDBMS_TYPE = "Oracle Database 9i";

	/**
	 * Builds an RDBMSType with the 9i name and a constructor reference to this class.
	 */
	public StorageDesignOraclev9i(RelationalDesign owner) {
		this(owner, new RDBMSType(RDBMS_TYPE, StorageDesignOraclev9i::new));
	}

	protected StorageDesignOraclev9i(RelationalDesign owner, RDBMSType type) {
		super(owner, type);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.oracle.DataFileOracle newDataFileOracle(DesignObject owner) {
		// Pairs with newTemporaryTablespaceOracle below, because
		// DataFileOraclev9i.setTemporaryTablespace accepts only the TemporaryTablespaceOraclev9i
		// objects it returns.
		return new DataFileOraclev9i(owner);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle newTemporaryTablespaceOracle(DesignObject owner) {
		return new TemporaryTablespaceOraclev9i(owner);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.RelationalObjectProxy newColumnProxy(DesignObject owner) {
		return new ColumnProxyOraclev9i(owner);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.RelationalObjectProxy newMethodProxy(DesignObject owner) {
		return new MethodProxyOraclev9i(owner);
	}
}
