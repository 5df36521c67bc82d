package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;

/**
 * This class encapsulates an alias.
 */
public class Alias {

    private String name = null;
	private String desc = null;
    /**
     * Both constructors depend on this field. The first constructor replaces it with the caller's
     * object, which may be null. The second keeps this instance and fills it through initQueries.
     */
    private ObjectQueries queries = new ObjectQueries(null);
    private boolean _nullDefaults=false;
	private boolean _predefined=false;
	private String _group=null;
    
    // Alias tracer logger...
    protected static Logger LOGGER = Logger.getLogger(Alias.class.getName());

	public static final String GROUP_SYSTEM = "system";
	public static final String GROUP_REPORT = "report";
	public static final String GROUP_PSQL = "psql";
	public static final String GROUP_DEFAULT = "default";
	/**
	 * Only declared here. This class never reads it.
	 */
	public static final String MINVERSION = "8";
    
    /**
     * Constructs a new instance of Alias
     * @param aliasName  The alias name
     * @param description The alias description
     * @param preBuiltQueries The queries for the alias
     * @param group The group the alias belongs to
     * @param nullDefaults Whether null defaults apply
     */
    public Alias( String aliasName, String description, ObjectQueries preBuiltQueries,String group,boolean nullDefaults) {
        name = aliasName;
		desc = description;
		queries = preBuiltQueries;
        _group=group;
        this._nullDefaults=nullDefaults;
}
    
    public Alias( String aliasName, Query query, String description,String group,boolean nullDefaults) {
        name = aliasName;
        desc = description;
        _group=group;
        this._nullDefaults=nullDefaults;
        queries.initQueries(query);
    }

    /**
     * Returns the name of the alias.
     * @return the name of the alias.
     */
    public String getName() {
        return name;
    }

	public String getDesc() {
		return desc;
	}

	public ObjectQueries getQueries() { 
		return queries;
	}

	/**
	 * Returns null when there are no queries or none matches the connection. Callers must handle
	 * the missing-SQL case.
	 */
	public String getQuery(ConnectionIdentifier id) { 
    	String result = null;

    	if (queries != null) {
			Query q = queries.getQuery(id);

			if (q != null) {
				result = q.getSql();
			}
    	}
		return result;
	}
	
	/**
	 * Same lookup keyed by database version instead of connection. Returns null when nothing
	 * matches.
	 */
	public String getQuery(Version version) {
		String result = null;

		if (queries != null) {
			Query q = queries.getQuery(version);

			if (q != null) {
				result = q.getSql();
			}
		}
		return result;
	}
    
	/**
	 * Matching ignores case, so "SYSTEM" and "System" both count as predefined. A null group
	 * returns false, because equalsIgnoreCase(null) is false.
	 */
	public static boolean isPredefinedGroup(String group){
		return GROUP_DEFAULT.equalsIgnoreCase(group) || GROUP_SYSTEM.equalsIgnoreCase(group) ||GROUP_PSQL.equalsIgnoreCase(group) ||GROUP_REPORT.equalsIgnoreCase(group);
	}

	public boolean isNullDefaults() {
		return _nullDefaults;
	}  
	
	public boolean isPredefined() {
		return _predefined;
	}

	/**
	 * The flag can only be turned on; no method clears it once set.
	 */
	public void setPredefined() {
		this._predefined = true;
	}

	public String getGroup() {
		return _group;
	}
    
}
