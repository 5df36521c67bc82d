/*
 * Holds the Oracle physical model of one relational design: one set per kind of storage object,
 * each built in the constructor and reached through a getter, plus two static name checks that
 * need no instance. Sets that create objects call back into protected factory methods of this
 * class, so a subclass picks the concrete kind of bitmap join index, cluster, context, role and
 * the rest by overriding one method. The base design's table and column proxy hooks are overridden
 * here. The name checks rest on a shape pattern and two fixed uppercase word sets, compared after
 * uppercasing with Locale.ROOT.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.ProxySet;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageSet;

/**
 * Physical (storage) model for the Oracle database: tablespaces, data files, users, roles,
 * sequences, synonyms, clusters, PL/SQL units and the storage proxies of tables, columns, indexes
 * and types. The version subclasses choose the kinds of some objects.
 */
public class StorageDesignOracle extends StorageDesign {

	/**
	 * Matches the whole name: one ASCII letter, then up to 127 more letters, digits, _, $ or #, so
	 * lengths run from 1 to 128. Only ASCII letters count, so a name with an accented letter
	 * fails, and so does an empty string.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]{0,127}");

	/** Reserved words that can't be used as unquoted identifiers. */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("ACCESS", "ADD", "ALL", "ALTER",
			"AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR", "CHECK", "CLUSTER", "COLUMN", "COMMENT",
			"COMPRESS", "CONNECT", "CREATE", "CURRENT", "DATE", "DECIMAL", "DEFAULT", "DELETE", "DESC", "DISTINCT",
			"DROP", "ELSE", "EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM", "GRANT", "GROUP", "HAVING",
			"IDENTIFIED", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INITIAL", "INSERT", "INTEGER", "INTERSECT", "INTO",
			"IS", "LEVEL", "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MLSLABEL", "MODE", "MODIFY", "NOAUDIT",
			"NOCOMPRESS", "NOT", "NOWAIT", "NULL", "NUMBER", "OF", "OFFLINE", "ON", "ONLINE", "OPTION", "OR", "ORDER",
			"PCTFREE", "PRIOR", "PUBLIC", "RAW", "RENAME", "RESOURCE", "REVOKE", "ROW", "ROWID", "ROWNUM", "ROWS",
			"SELECT", "SESSION", "SET", "SHARE", "SIZE", "SMALLINT", "START", "SUCCESSFUL", "SYNONYM", "SYSDATE",
			"TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION", "UNIQUE", "UPDATE", "USER", "VALIDATE", "VALUES",
			"VARCHAR", "VARCHAR2", "VIEW", "WHENEVER", "WHERE", "WITH"));

	/** Roles the database creates itself; they are not imported. */
	private static final Set<String> SEEDED_ROLES = new HashSet<String>(Arrays.asList("CONNECT", "RESOURCE", "DBA",
			"SELECT_CATALOG_ROLE", "EXECUTE_CATALOG_ROLE", "EXP_FULL_DATABASE", "IMP_FULL_DATABASE", "PUBLIC",
			"AQ_ADMINISTRATOR_ROLE", "AQ_USER_ROLE", "SCHEDULER_ADMIN", "RECOVERY_CATALOG_OWNER", "AUDIT_ADMIN",
			"AUDIT_VIEWER", "DATAPUMP_EXP_FULL_DATABASE", "DATAPUMP_IMP_FULL_DATABASE", "GATHER_SYSTEM_STATISTICS",
			"LOGSTDBY_ADMINISTRATOR", "OEM_MONITOR", "SODA_APP", "DB_DEVELOPER_ROLE"));

	/**
	 * All these fields are final and set once in the constructor, so the getters return the same
	 * instances for the life of the design, and callers may hold on to them.
	 */
	private final StorageSet<BitmapJoinIndexOracle> bitmapJoinIndexSet;
	private final StorageSet<ClusterColumnOracle> clusterColumnSet;
	private final StorageSet<ClusterIndexOracle> clusterIndexSet;
	private final StorageSet<ClusterOracle> clusterSet;
	private final StorageSet<StorageObject> contextSet;
	private final StorageSet<DataFileOracle> dataFileSet;
	private final StorageSet<DirectoryOracle> directorySet;
	private final StorageSet<FunctionOracle> functionSet;
	private final StorageSet<PackageOracle> packageSet;
	private final StorageSet<SegmentOracle> segmentSet;
	private final StorageSet<SequenceOracle> sequenceSet;
	private final StorageSet<SynonymOracle> synonymSet;
	private final StorageSet<TableSpaceOracle> tableSpaceSet;
	private final StorageSet<TemporaryTablespaceOracle> temporaryTablespaceSet;
	private final StorageSet<UndoTablespaceOracle> undoTablespaceSet;
	private final StorageSet<UserOracle> userSet;
	private final ProxySet<CollectionTypeProxyOracle> collectionTypeProxySet;
	private final ProxySet<IndexProxyOracle> indexProxySet;
	private final ProxySet<MethodParamProxyOracle> methodParamProxySet;
	private final StructuredTypeProxySetOracle structuredTypeProxySet;
	private final RoleSetOracle roleSet;
	private final StorageSet<ProcedureOracle> procedureSet;
	private final StorageSet<StorageObject> ddlObjectSet;

	/**
	 * Every set is built with this design as its owner. Sets given this::newX call the overridable
	 * factory methods when they create objects, so a version subclass changes kinds by overriding
	 * those methods.
	 */
	public StorageDesignOracle(RelationalDesign owner, RDBMSType type) {
		super(owner, type);
		bitmapJoinIndexSet = new StorageSet<BitmapJoinIndexOracle>(this, this::newBitmapJoinIndexOracle);
		clusterColumnSet = new StorageSet<ClusterColumnOracle>(this, this::newClusterColumnOracle);
		clusterIndexSet = new StorageSet<ClusterIndexOracle>(this, this::newClusterIndexOracle);
		clusterSet = new StorageSet<ClusterOracle>(this, this::newClusterOracle);
		// Typed by the base class because newContext may return any StorageObject kind; callers
		// that need the v9i type must cast.
		contextSet = new StorageSet<StorageObject>(this, this::newContext);
		dataFileSet = new StorageSet<DataFileOracle>(this, this::newDataFileOracle);
		directorySet = new StorageSet<DirectoryOracle>(this, this::newDirectoryOracle);
		functionSet = new StorageSet<FunctionOracle>(this, this::newFunctionOracle);
		packageSet = new StorageSet<PackageOracle>(this, this::newPackageOracle);
		segmentSet = new StorageSet<SegmentOracle>(this, this::newSegmentOracle);
		sequenceSet = new StorageSet<SequenceOracle>(this, this::newSequenceOracle);
		synonymSet = new StorageSet<SynonymOracle>(this, this::newSynonymOracle);
		tableSpaceSet = new StorageSet<TableSpaceOracle>(this, this::newTableSpaceOracle);
		temporaryTablespaceSet = new StorageSet<TemporaryTablespaceOracle>(this, this::newTemporaryTablespaceOracle);
		undoTablespaceSet = new StorageSet<UndoTablespaceOracle>(this, this::newUndoTablespaceOracle);
		userSet = new StorageSet<UserOracle>(this, this::newUserOracle);
		// Proxy sets take constructor references, so overriding a method here never changes their
		// kinds.
		collectionTypeProxySet = new ProxySet<CollectionTypeProxyOracle>(this, CollectionTypeProxyOracle::new);
		indexProxySet = new ProxySet<IndexProxyOracle>(this, IndexProxyOracle::new);
		methodParamProxySet = new ProxySet<MethodParamProxyOracle>(this, MethodParamProxyOracle::new);
		// Its own class supplies the StructuredTypeProxyOracle factory, so none is passed here.
		structuredTypeProxySet = new StructuredTypeProxySetOracle(this);
		// Uses newRole rather than a constructor, so the role kind follows any override.
		roleSet = new RoleSetOracle(this, this::newRole);
		// Unlike the other StorageObject sets, procedures use the constructor directly, so a
		// subclass cannot change their kind by overriding.
		procedureSet = new StorageSet<ProcedureOracle>(this, ProcedureOracle::new);
		// Plain StorageObject instances: the DDL-only objects get no Oracle-specific class.
		ddlObjectSet = new StorageSet<StorageObject>(this, StorageObject::new);
	}

	// kinds of objects; the version subclasses return their own kinds

	protected BitmapJoinIndexOracle newBitmapJoinIndexOracle(DesignObject owner) {
		return new BitmapJoinIndexOracle(owner);
	}

	protected ClusterColumnOracle newClusterColumnOracle(DesignObject owner) {
		return new ClusterColumnOracle(owner);
	}

	protected ClusterIndexOracle newClusterIndexOracle(DesignObject owner) {
		return new ClusterIndexOracle(owner);
	}

	protected ClusterOracle newClusterOracle(DesignObject owner) {
		return new ClusterOracle(owner);
	}

	protected DataFileOracle newDataFileOracle(DesignObject owner) {
		return new DataFileOracle(owner);
	}

	protected DirectoryOracle newDirectoryOracle(DesignObject owner) {
		return new DirectoryOracle(owner);
	}

	protected FunctionOracle newFunctionOracle(DesignObject owner) {
		return new FunctionOracle(owner);
	}

	protected PackageOracle newPackageOracle(DesignObject owner) {
		return new PackageOracle(owner);
	}

	protected SegmentOracle newSegmentOracle(DesignObject owner) {
		return new SegmentOracle(owner);
	}

	protected SequenceOracle newSequenceOracle(DesignObject owner) {
		return new SequenceOracle(owner);
	}

	/**
	 * The base design already returns the v9i context kind here.
	 */
	protected StorageObject newContext(DesignObject owner) {
		return new oracle.dbtools.crest.model.design.storage.oracle.v9i.ContextOraclev9i(owner);
	}

	protected SynonymOracle newSynonymOracle(DesignObject owner) {
		return new SynonymOracle(owner);
	}

	protected TableSpaceOracle newTableSpaceOracle(DesignObject owner) {
		return new TableSpaceOracle(owner);
	}

	protected TemporaryTablespaceOracle newTemporaryTablespaceOracle(DesignObject owner) {
		return new TemporaryTablespaceOracle(owner);
	}

	protected UndoTablespaceOracle newUndoTablespaceOracle(DesignObject owner) {
		return new UndoTablespaceOracle(owner);
	}

	protected UserOracle newUserOracle(DesignObject owner) {
		return new UserOracle(owner);
	}

	/**
	 * Defaults to the v9i role class, like newContext; an override must still return a RoleOracle
	 * to fit RoleSetOracle.
	 */
	protected RoleOracle newRole(DesignObject owner) {
		return new oracle.dbtools.crest.model.design.storage.oracle.v9i.RoleOraclev9i(owner);
	}

	/**
	 * Overrides the base design's hook so the table proxies it builds are TableProxyOracle, whose
	 * getObject returns a Table.
	 */
	@Override
	protected RelationalObjectProxy newTableProxy(DesignObject owner) {
		return new TableProxyOracle(owner);
	}

	/**
	 * Same hook for columns, giving ColumnProxyOracle.
	 */
	@Override
	protected RelationalObjectProxy newColumnProxy(DesignObject owner) {
		return new ColumnProxyOracle(owner);
	}

	/**
	 * These getters return the live sets, not copies, so changes made through them change the
	 * design.
	 */
	public StorageSet<BitmapJoinIndexOracle> getBitmapJoinIndexSet() {
		return bitmapJoinIndexSet;
	}

	public StorageSet<ClusterColumnOracle> getClusterColumnSet() {
		return clusterColumnSet;
	}

	public StorageSet<ClusterIndexOracle> getClusterIndexSet() {
		return clusterIndexSet;
	}

	public StorageSet<ClusterOracle> getClusterSet() {
		return clusterSet;
	}

	public StorageSet<StorageObject> getContextSet() {
		return contextSet;
	}

	public StorageSet<DataFileOracle> getDataFileSet() {
		return dataFileSet;
	}

	public StorageSet<DirectoryOracle> getDirectorySet() {
		return directorySet;
	}

	public StorageSet<FunctionOracle> getFunctionSet() {
		return functionSet;
	}

	public StorageSet<PackageOracle> getPackageSet() {
		return packageSet;
	}

	public StorageSet<SegmentOracle> getSegmentSet() {
		return segmentSet;
	}

	public StorageSet<SequenceOracle> getSequenceSet() {
		return sequenceSet;
	}

	public StorageSet<SynonymOracle> getSynonymSet() {
		return synonymSet;
	}

	public StorageSet<TableSpaceOracle> getTableSpaceSet() {
		return tableSpaceSet;
	}

	public StorageSet<TemporaryTablespaceOracle> getTemporaryTablespaceSet() {
		return temporaryTablespaceSet;
	}

	public StorageSet<UndoTablespaceOracle> getUndoTablespaceSet() {
		return undoTablespaceSet;
	}

	public StorageSet<UserOracle> getUserSet() {
		return userSet;
	}

	public ProxySet<CollectionTypeProxyOracle> getCollectionTypeProxySet() {
		return collectionTypeProxySet;
	}

	public ProxySet<IndexProxyOracle> getIndexProxySet() {
		return indexProxySet;
	}

	public ProxySet<MethodParamProxyOracle> getMethodParamProxySet() {
		return methodParamProxySet;
	}

	/**
	 * Typed as the subclass so callers reach getByLongName without casting.
	 */
	public StructuredTypeProxySetOracle getStructuredTypeProxySet() {
		return structuredTypeProxySet;
	}

	public StorageSet<ProcedureOracle> getProcedureSet() {
		return procedureSet;
	}

	/** Objects kept as their DDL text only (dimensions, materialized view logs, policies). */
	public StorageSet<StorageObject> getDDLObjectSet() {
		return ddlObjectSet;
	}

	public RoleSetOracle getRoleSet() {
		return roleSet;
	}

	/**
	 * Case-insensitive: "dba" uppercases to DBA and counts as seeded. Locale.ROOT keeps the
	 * uppercasing independent of the default locale, and a null name gives false.
	 */
	public static boolean isSeededRole(String name) {
		return name != null && SEEDED_ROLES.contains(name.toUpperCase(Locale.ROOT));
	}

	/**
	 * True when the name can stand unquoted: a letter, then letters, digits, _, $ or #, at most 128
	 * characters, and not a reserved word.
	 */
	public static boolean isValidIdentifier(String name) {
		// Checks null, then shape, then reserved words, each short-circuiting. For example,
		// "emp_1" matches and EMP_1 is not reserved, so it is valid; "1emp" fails on its first
		// character; "select" matches the pattern but SELECT is reserved, so it is not valid; a
		// 129-character name breaks the {0,127} bound.
		return name != null && IDENTIFIER.matcher(name).matches() && !RESERVED.contains(name.toUpperCase(Locale.ROOT));
	}
}
