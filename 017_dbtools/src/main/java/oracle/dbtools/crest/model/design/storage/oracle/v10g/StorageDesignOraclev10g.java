/*
 * Storage design for 10g that picks the concrete node classes. Its overridden factories return 10g
 * classes for tablespaces, temporary tablespaces and data files, and reuse the 9i classes for
 * column and method proxies. A design of another version gets other classes only through its own
 * overrides of these same factory methods.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Storage design for Oracle Database 10g.
 */
public class StorageDesignOraclev10g extends oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle {

	/**
	 * Display name of this RDBMS type; it is also the name given to the RDBMSType built below.
	 */
	public static final String RDBMS_TYPE = "Oracle Database 10g";

	public StorageDesignOraclev10g(RelationalDesign owner) {
		// The public constructor builds its own RDBMSType, pairing this name with a constructor
		// reference to this class, then goes through the protected constructor.
		this(owner, new RDBMSType(RDBMS_TYPE, StorageDesignOraclev10g::new));
	}

	/**
	 * Protected so that subclasses can pass their own RDBMSType and still reach
	 * StorageDesignOracle through this chain.
	 */
	protected StorageDesignOraclev10g(RelationalDesign owner, RDBMSType type) {
		super(owner, type);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle newTableSpaceOracle(DesignObject owner) {
		return new oracle.dbtools.crest.model.design.storage.oracle.v10g.TableSpaceOraclev10g(owner);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle newTemporaryTablespaceOracle(DesignObject owner) {
		return new oracle.dbtools.crest.model.design.storage.oracle.v10g.TemporaryTablespaceOraclev10g(owner);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.RelationalObjectProxy newColumnProxy(DesignObject owner) {
		return new oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i(owner);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.RelationalObjectProxy newMethodProxy(DesignObject owner) {
		return new oracle.dbtools.crest.model.design.storage.oracle.v9i.MethodProxyOraclev9i(owner);
	}

	@Override
	protected oracle.dbtools.crest.model.design.storage.oracle.DataFileOracle newDataFileOracle(DesignObject owner) {
		// Pairs with newTemporaryTablespaceOracle above, because
		// DataFileOraclev10g.setTemporaryTablespace accepts only the TemporaryTablespaceOraclev10g
		// objects that it returns.
		return new DataFileOraclev10g(owner);
	}
}
