/*
 * Models the physical design of one relational design for one database type. It owns three proxy
 * sets, for tables, columns and methods. The factories of these sets call overridable methods, so
 * subclasses for a particular database can supply their own proxy classes. It also records whether
 * it has been opened. A nested null variant stands in when no database site applies and carries
 * the messages that explain why.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.datatypes.Method;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;

/**
 * The physical design of a relational design for one database type: the proxies of tables,
 * columns and methods that hold their storage properties.
 */
public class StorageDesign extends DesignObject {

	private final RDBMSType rdbmsType;
	private final ProxySet<RelationalObjectProxy> tableProxySet;
	private final ProxySet<RelationalObjectProxy> columnProxySet;
	private final MethodProxySet methodProxySet;
	private boolean open;

	public StorageDesign(RelationalDesign owner, RDBMSType type) {
		super(owner);
		this.rdbmsType = type;
		// The method references are bound to this instance, so a subclass override is used. The
		// overrides run only later, when a set creates a proxy, not while this constructor runs.
		this.tableProxySet = new ProxySet<RelationalObjectProxy>(this, this::newTableProxy);
		this.columnProxySet = new ProxySet<RelationalObjectProxy>(this, this::newColumnProxy);
		this.methodProxySet = new MethodProxySet(this, this::newMethodProxy);
		// A null type, as NullStorageDesign passes, gives an empty name, and NullStorageDesign
		// then replaces it.
		setName(type == null ? "" : type.getName());
	}

	/** Proxy kinds of the database type; the subclasses make their own. */
	protected RelationalObjectProxy newTableProxy(DesignObject owner) {
		return new RelationalObjectProxy(owner);
	}

	protected RelationalObjectProxy newColumnProxy(DesignObject owner) {
		return new RelationalObjectProxy(owner);
	}

	protected RelationalObjectProxy newMethodProxy(DesignObject owner) {
		return new RelationalObjectProxy(owner);
	}

	@Override
	public DesignObject getDesignPart() {
		return this;
	}

	public RDBMSType getRDBMSType() {
		return rdbmsType;
	}

	public ProxySet<RelationalObjectProxy> getTableProxySet() {
		return tableProxySet;
	}

	public ProxySet<RelationalObjectProxy> getColumnProxySet() {
		return columnProxySet;
	}

	public MethodProxySet getMethodProxySet() {
		return methodProxySet;
	}

	/** Proxy of a type method, created when there is none yet. */
	public RelationalObjectProxy getProxy(Method method) {
		// The lookup goes by the method's object ID, so a second call for the same method returns
		// the proxy made by the first call.
		return methodProxySet.getOrCreateProxy(method);
	}

	public void openStorageDesign() {
		// Only sets the flag, and nothing in this class clears it.
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Stands for a storage design that could not be made; it carries the reasons.
	 */
	public static class NullStorageDesign extends StorageDesign {
		private final List<String> messages = new ArrayList<String>();

		public NullStorageDesign(RelationalDesign owner, String message) {
			// Passes a null type, so getRDBMSType returns null for this design.
			super(owner, null);
			setName("Null storage design");
			messages.add(message);
		}

		public List<String> getMessage() {
			// Returns a read-only view. Only the constructor adds a message, so the list always
			// holds exactly one.
			return Collections.unmodifiableList(messages);
		}
	}
}
