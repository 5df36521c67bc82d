/*
 * Keeps a named connection's settings in a concurrent map of plain strings and TextSecret
 * credentials, and acts as a JDBC DataSource by passing URL, driver, JDBC properties and
 * connection creation to a ConnectionCreator. That creator is looked up in a static registry by
 * the "subtype" property. Whenever a property is set, the creator for the subtype stored at that
 * moment decides whether it is kept as a secret. getReference turns the map into a
 * ConnectionReference, encrypting secrets through the reference worker. Builder and builder(name,
 * copy) assemble providers, and getClassLoader finds a loader for a driver class by trying
 * candidates in a fixed order.
 */
package oracle.dbtools.connections.db;

import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.dbtools.connections.ConnectionConstants;
import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.connections.ConnectionReferenceable;
import oracle.dbtools.connections.PathReferencePair;
import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.connections.StringReferencePair;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/** A provider for database connections. Implementations may be created using
 * the associated builder class (see DatabaseProvider.Builder).
 */
public class DatabaseProvider implements ConnectionReferenceable, DataSource, ConnectionConstants {
    /**
     * Supplies the class name written into every reference built by getReference, and the class
     * loader tried in step 4 of getClassLoader.
     */
    static final Class PROVIDER_CLASS = DatabaseProvider.class;
    static final String PROVIDER_CLASSNAME = PROVIDER_CLASS.getName();

    /**
     * Value of this key selects the ConnectionCreator in s_creators; with no match, most lookups
     * here fall back to DefaultConnectionCreator.
     */
    public static final String SUBTYPE_CLASS_REFTYPE = "subtype";
    /**
     * These names are used as keys both in m_properties and in the pairs of a stored
     * ConnectionReference.
     */
    public static final String CUSTOM_URL_CLASS_REFTYPE = "customUrl";
    public static final String DRIVER_CLASS_REFTYPE = "driver";
    public static final String ROLE_CLASS_REFTYPE = "role";
    public static final String SID_CLASS_REFTYPE = "sid";
    public static final String DSN_CLASS_REFTYPE = "dataSourceName";
    @Deprecated
    public static final String INSTANCE_CLASS_REFTYPE = "instanceName";
    public static final String PARAMETERS_CLASS_REFTYPE = "parameters";
    public static final String SERVICENAME_CLASS_REFTYPE = "serviceName";
    public static final String SAVE_PASSWORD_CLASS_REFTYPE = "SavePassword";
    @Deprecated
    public static final String DEPLOY_PASSWORD_CLASS_REFTYPE = "DeployPassword";
    @Deprecated
    public static final String ALL_SCHEMAS_REFTYPE = "allSchemas";

    /**
     * Builder class for the DatabaseProvider. Instances of Builder are
     * obtained via DatabaseProvider.builder.
     * @see oracle.dbtools.connections.db.DatabaseProvider.builder(String)
     */
    public static class Builder {
        /**
         * May be null, since DatabaseProviderStorageFactory.createObject passes null for an empty
         * name.
         */
        private final String name;
        private ReferenceWorker worker;
        /**
         * Plain values and credentials are kept apart until build, which applies every plain value
         * before any credential.
         */
        private final Map<String, String> props = new HashMap<String, String>();
        private final Map<String, TextSecret> creds = new HashMap<String, TextSecret>();
        
        /** Default constructor.
         * 
         * @param name The connection name
         * @see oracle.dbtools.connections.db.DatabaseProvider.builder(String)
         */
        public Builder(String name) {
            this.name = name;
        }
        
        /** Set the referenceWorker to be used for secure properties.
         * 
         * @param worker The reference worker
         * @return The builder
         */
        public Builder worker(ReferenceWorker worker) {
            this.worker = worker;
            return this;
        }
        
        /** Set a property.
         * 
         * @param key The property name
         * @param value The property value
         * @return The builder
         */
        public Builder property(String key, String value) {
            this.props.put(key,  value);
            return this;
        }
        
        /** Set a credential value.
         * 
         * @param key The credential name
         * @param value The credential
         * @return The builder
         */
        public Builder credential(String key, TextSecret value) {
            this.creds.put(key,  value);
            return this;
        }
        
        /** Internal generator for DatabaseProviders.
         *  
         * @return The built DatabaseProvider 
         */
        public DatabaseProvider build() {
            // Because props is a HashMap, its entries are applied in no fixed order. Each
            // setProperty call checks encryption against whatever subtype is already stored.
            // Credentials go in last, so when a key is in both maps the credential is what
            // remains.
            DatabaseProvider provider = new DatabaseProvider(this.name);
            provider.setReferenceWorker(this.worker);
            for (Map.Entry<String, String> e : this.props.entrySet()) {
                provider.setProperty(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, TextSecret> e : this.creds.entrySet()) {
                provider.setCredential(e.getKey(), e.getValue());
            }
            return provider;
        }
    }
    
    /** Convenience method for creating a builder.
     * 
     * @param name The connection name
     * @return An empty builder
     */
    public static Builder builder(String name) {
        return new Builder(name);
    }

    /** Create a builder based on an existing DatabaseProvider object.
     * 
     * @param name The name of the new connection
     * @param copy The provider from which the new connection is to be copied
     * @return A builder initialized to mirror the original connection (with the exceptions that a Builder does not persist)
     */
    public static Builder builder(String name, DatabaseProvider copy) {
        // The copy's worker and every stored value carry over, and only the name changes. The
        // copy's creator, or the default one for an unknown subtype, decides which plain strings
        // turn into credentials.
        Builder builder = new Builder(name);
        builder.worker(copy.getReferenceWorker());
        String subtype = copy.getProperty(SUBTYPE_CLASS_REFTYPE);
        ConnectionCreator cc = getCreatorImpl(subtype, true);
        for (Map.Entry<?,?> entry : copy.m_properties.entrySet()) {
            Object key = entry.getKey();
            if (key instanceof String) {
                Object val = entry.getValue();
                String propName = (String) key;
                // Existing secrets pass through as they are. A plain string flagged by
                // shouldEncrypt is wrapped as a new secret, so the copy never holds it as clear
                // text.
                if (val instanceof TextSecret) {
                    builder.credential(propName, (TextSecret) val);
                } else if (val != null) {
                    String s = String.valueOf(val);
                    if (cc.shouldEncrypt(propName)) {
                        builder.credential(propName, Secrets.instance().of(s.toCharArray(),  true));
                    } else {
                        builder.property(propName, s);
                    }
                }
            }
        }
        return builder;
    }
    
    /**
     * Values are only ever String or TextSecret; because ConcurrentHashMap rejects nulls, setting
     * a null value removes the key instead.
     */
    private final Map<String, Object> m_properties;
    private final String m_name;
    /**
     * May be null; getReference then uses DatabaseProviderHelper's default worker.
     */
    private ReferenceWorker m_worker;
    private PrintWriter m_pw;
    private int m_timeout;

    private DatabaseProvider(String name) {
        m_properties = new ConcurrentHashMap<String, Object>();
        m_name = name;
    }
    
    void setReferenceWorker(ReferenceWorker worker) {
        m_worker = worker;
    }
    
    public String getName() {
        return m_name;
    }

    @Override
    public ConnectionReference getReference() {
        // For each entry: secrets and creator-flagged names that should be saved are encrypted;
        // saved path names become PathReferencePairs; other saved strings are stored as they are.
        // Flagged or secret entries that are not to be saved are left out, but they make the
        // provider be handed to the prompter's cache.
        ConnectionCreator cc = getCreatorImpl(this, true);
        // An explicitly set worker takes precedence over the helper's default; both may be null.
        ReferenceWorker encryptionWorker = m_worker==null?DatabaseProviderHelper.getDefaultWorker():m_worker;
        ConnectionReference.ReferenceBuilder builder = new ConnectionReference.ReferenceBuilder(DatabaseProvider.PROVIDER_CLASSNAME);
        boolean cacheWithPrompter = false;
        for (Map.Entry<String, Object> entry : m_properties.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            boolean isSecret = value instanceof TextSecret;
            boolean enc = isSecret || cc.shouldEncrypt(name);
            boolean save = cc.shouldSave(name,  this);
            if (isSecret || value instanceof String) {
                if (save) {
                    if (enc) {
                        TextSecret pwd =  isSecret?
                            (TextSecret) value:
                            Secrets.instance().of(((String) value).toCharArray(),  true);
                        ReferencePair<?> addr;
                        // With no worker, only the key is written, with a null value, so the
                        // secret itself never reaches the reference.
                        if (encryptionWorker == null) {
                            addr = new StringReferencePair(name, null);
                        } else {
                            addr = encryptionWorker.encrypt(name, pwd, m_name);
                        }
    		            // A worker that cannot encrypt returns null; the entry is logged and left
    		            // out of the reference entirely.
    		            if(addr == null ) {
    		            	getLogger().info(DBAdapterBundle.format("ERROR_NO_ENCRYPTION", name));
    		            	continue; // do not save anything
    		            }
                        builder.addValue(addr);
                    } else if (cc.isPath(name)) {
                        // A path value that does not parse as a URI is logged and dropped rather
                        // than failing the whole reference.
                        try {
                            URI path = new URI((String) value);
                            builder.addValue(new PathReferencePair(name, path));
                        } catch (URISyntaxException e) {
                            getLogger().warning("Invalid path value for property " + name + "(" + value + ")");
                        }
                    } else {
                        builder.addValue(new StringReferencePair(name,  (String) value));
                    }
                } else if (enc && value != null) {
                    cacheWithPrompter = true;
                }
            } else {
                // Only String and TextSecret values are meaningful; anything else is logged and
                // skipped.
                getLogger().warning(m_name + ": invalid value for property " + name);
            }
        }
        // Done once after the loop, however many entries were withheld, and only if a password
        // prompter is registered.
        if (cacheWithPrompter) {
            PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
            if (pp != null) {
                pp.cache(this);
            }
        }
        return builder.build();
    }

    private ReferenceWorker getReferenceWorker() {
        return m_worker;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Each call builds a fresh Properties snapshot, so later property changes never affect a
        // connection already made.
        return getConnection(getProperties());
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // The given user and password override the stored ones in the snapshot only. Properties
        // rejects null values, so a null username or password throws NullPointerException here.
        Properties props = getProperties();
        props.setProperty("user", username);
        props.setProperty("password", password);
        return getConnection(props);
    }
    
    private Connection getConnection(Properties props) throws SQLException {
        // No default creator here, so an unknown subtype makes this call throw an SQLException.
        ConnectionCreator creator = getCreator(this);
        // If the creator wants a password and a prompter is registered, the prompter supplies the
        // connection. Without a prompter, the creator is called with the properties as they are.
        if (creator.shouldPromptForPassword(props)) {
            PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
            if (pp != null) {
                return pp.promptForPassword(this);
            }
        }
        return creator.getConnection(props);
    }

    @Override
    public PrintWriter getLogWriter() {
        return m_pw;
    }

    @Override
    public void setLogWriter(PrintWriter out) {
        m_pw = out;
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return m_timeout;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        m_timeout = seconds;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Reports no wrapped interfaces, and unwrap answers null rather than throwing for any
        // requested type.
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    @Override
    public Logger getParentLogger() {
        return getLogger();
    }
    
    public String getConnectionURL() throws SQLException {
        // Like getConnection, these throw SQLException if the subtype has no registered creator.
        return getCreator(this).getConnectionURL(getProperties());
    }

    public Properties getJDBCProperties() throws SQLException {
        return getCreator(this).getJDBCProperties(getProperties());
    }
    
    public String getDriverClassName() throws SQLException {
        return getCreator(this).getDriverClassName(getProperties());
    }
    
    public boolean shouldPromptForCredentials() {
        // Unlike getCreator, no exception and no default: an unregistered subtype simply yields
        // false.
        ConnectionCreator creator = getCreatorImpl(this, false);
        return creator != null && creator.shouldPromptForPassword(getProperties());
    }
    
    public String getProperty(String name) {
        // Secrets are decoded into a new clear-text String. A missing key, or a value of any other
        // type, gives null.
        Object val = m_properties.get(name);
        String retval;
        if (val instanceof TextSecret) {
            retval = (String) ((TextSecret) val).map((char[] arr) -> new String(arr));
        } else if (val instanceof String) {
            retval = (String) val;
        } else {
            retval = null;
        }
        return retval;
    }

    public Properties getProperties() {
        // Returns a new object with secrets in clear text, so callers such as getConnection(user,
        // password) can change it freely.
        Properties retval = new Properties();
        for (String prop : m_properties.keySet()) {
            String value = this.getProperty(prop);
            if (value != null) {
                retval.setProperty(prop, value);
            }
        }
        return retval;
    }
 
    public void setProperty(String name, String value) {
        // Null removes the key, since the concurrent map cannot store null.
        if (value == null) {
            m_properties.remove(name);
        } else {
            // The creator comes from the subtype stored before this call, so setting the subtype
            // itself is judged by the previous creator.
            ConnectionCreator cc = getCreatorImpl(this, true);
            setPropertyImpl(name, value, cc);
        }
    }
    
    private void setPropertyImpl(String name, String value, ConnectionCreator cc) {
        // Flagged names are always turned into TextSecrets, so getReference later treats them as
        // secrets.
        if (cc.shouldEncrypt(name)) {
            setCredential(name, Secrets.instance().of(value.toCharArray(), true));            
        } else {
            m_properties.put(name,  value);
        }
    }
    
    public void setCredential(String name, TextSecret value) {
        // Null removes the key, the same rule setProperty follows.
        if (value == null) {
            m_properties.remove(name);
        } else {
            m_properties.put(name, value);
        }
    }
    
    /**
     * Does nothing when no password prompter is registered.
     */
    public void disconnect() {
        PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
        if (pp != null) {
            pp.disconnect(this);
        }
    }

    @Override
    public int hashCode() {
        // Uses the properties alone, while equals also compares names. Two providers that differ
        // only by name therefore share a hash code but are not equal.
        return m_properties.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof DatabaseProvider) && equalsImpl((DatabaseProvider) obj);
    }

    private boolean equalsImpl(DatabaseProvider prov) {
        return areEqual(m_name, prov.m_name) && areEqual(m_properties, prov.m_properties);
    }

    /**
     * Map values are compared over the union of both key sets, so a key present on one side only
     * makes its counterpart null. For example, {a=1} against {a=1, b=2} compares 2 with null and
     * gives false.
     */
    private static boolean areEqual(Object o1, Object o2) {
        boolean retval;
        if (o1 == o2) {
            retval = true;
        } else if (o1 != null && o2 != null) {
            if (o1 instanceof Map && o2 instanceof Map) {
                boolean mapsAreEqual = true;
                Map<?,?> map1 = (Map) o1;
                Map<?,?> map2 = (Map) o2;
                Set<Object> allKeys = new HashSet<Object>();
                allKeys.addAll(map1.keySet());
                allKeys.addAll(map2.keySet());
                for (Object key : allKeys) {
                    Object val1 = map1.get(key);
                    Object val2 = map2.get(key);
                    if (!areEqual(val1, val2)) {
                        mapsAreEqual = false;
                        break;
                    }
                }
                retval = mapsAreEqual;
            } else if (o1 instanceof char[] && o2 instanceof char[]) {
                retval = Arrays.equals((char[]) o1, (char[]) o2);
            } else {
                retval = o1.equals(o2);
            }
        } else {
            retval = false;
        }
        return retval;
    }
    
    /**
     * Returns the first loader able to load driverClass, or null if none can. Loading the class is
     * what tests each candidate, so a class may be loaded as a side effect.
     */
    static ClassLoader getClassLoader(String driverClass, ClassLoader creatorClassLoader) {
        ClassLoader cl = null;
        // 1. Ask factory
        if (s_clFactory != null) {
            cl = s_clFactory.getClassLoader(driverClass);
        } 
        // 2. Try creator classloader
        if ((cl == null) && (creatorClassLoader != null)) {
            cl = tryLoad(creatorClassLoader, driverClass);
        }
        // 3. Try thread classloader
        if (cl == null) {
            cl = tryLoad(Thread.currentThread().getContextClassLoader(), driverClass);
        }
        // 4. Try DatabaseProvider classloader
        ClassLoader ourClassLoader = DatabaseProvider.PROVIDER_CLASS.getClassLoader();
        // Skipped when the creator's loader is this class's own loader, because step 2 already
        // tried it.
        if ((cl == null) && (creatorClassLoader != ourClassLoader)) {
            cl = tryLoad(ourClassLoader, driverClass);
        }
        // 5. Try system classloader
        if (cl == null) {
            cl = tryLoad(ClassLoader.getSystemClassLoader(), driverClass);
        }
        return cl;
    }
    
    /**
     * Only ClassNotFoundException is turned into null; any other error thrown by loadClass reaches
     * the caller.
     */
    private static ClassLoader tryLoad(ClassLoader l, String name) {
        if (l == null) {
            return null;
        } else {
            try {
                l.loadClass(name);
                return l;
            } catch (ClassNotFoundException ex) {
                return null;
            }
        }
    }
    
    // Optional factory asked first for the class loader of a driver class.
    private static DatabaseProviderClassLoaderFactory s_clFactory;
    
    /** Set the factory for class loaders.
     * 
     * @param factory The factory to be used. If null, the DatabaseProvider tries in turn
     *                the ConnectionCreator's classloader, the thread context class loader,
     *                its own class loader and the system class loader
     */
    public static void setClassLoaderFactory(DatabaseProviderClassLoaderFactory factory) {
        s_clFactory = factory;
    }
    
    /** Get the creator registered for the named subtype.
     * 
     * @param subtype The name of the subtype
     * @return The creator, or throw an exception if not found.
     * @throws SQLException
     */
    public static ConnectionCreator getCreator(String subtype) throws SQLException {
        // No default creator is used, so a null or unregistered subtype always throws here.
        ConnectionCreator retval = getCreatorImpl(subtype, false);
        if (retval == null) {
            throw new SQLException(DBAdapterBundle.format("ERROR_INVALID_SUBTYPE", subtype));
        } else {
            return retval;
        }
    }
    
    /** Get the creator registered for the subtype of the given DatabaseProvider.
     * 
     * @param dp The DatabaseProvider to check
     * @return The creator, or throw an exception if not found.
     * @throws SQLException
     */
    public static ConnectionCreator getCreator(DatabaseProvider dp) throws SQLException {
        return getCreator(dp.getProperty(SUBTYPE_CLASS_REFTYPE));
    }

    private static ConnectionCreator getCreatorImpl(DatabaseProvider p, boolean useDefault) {
        return getCreatorImpl(p.getProperty(SUBTYPE_CLASS_REFTYPE), useDefault);
    }
    
    /**
     * A lazy entry's Callable runs on every lookup, and its result is not stored back in the
     * registry. If it throws, or returns something other than a ConnectionCreator, the error is
     * logged against the subtype and the result counts as null. With useDefault, null is replaced
     * by DefaultConnectionCreator.
     */
    private static ConnectionCreator getCreatorImpl(String subtype, boolean useDefault) {
        ConnectionCreator retval = null;
        if (subtype != null) {
            Object obj = s_creators.get(subtype);
            if (obj instanceof ConnectionCreator) {            
                retval = (ConnectionCreator) obj;
            } else if (obj instanceof Callable) {
                try {
                    retval = (ConnectionCreator) ((Callable) obj).call();
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, subtype, e);
                }
            }
        }
        if (retval == null && useDefault) {
            retval = DefaultConnectionCreator.getInstance();
        }
        return retval;
    }
    
    /** Register a ConnectionCreator with the provided subtype. 
     *  
     * @param subtype The name of the subtype
     * @param creator The creator. If null, it will remove an existing one.
     */
    public synchronized static void registerConnectionCreator(String subtype, ConnectionCreator creator) {
        // Registration is serialized on the class, while lookups read the concurrent map without
        // taking the lock.
        registerCCImpl(subtype, creator);
    }
    
    /** Lazily register a connection creator. Use this to delay loading the ConnectionCreator
     *  until it is needed.
     * 
     * @param subtype The name of the subtype
     * @param creator The creator generator.
     */
    public synchronized static void registerLazyConnectionCreator(String subtype, Callable<ConnectionCreator> creator) {
        registerCCImpl(subtype, creator);
    }
    
    /**
     * A null value unregisters the subtype. Replacing or removing an existing entry is only logged
     * at FINE level.
     */
    private static void registerCCImpl(String subtype, Object obj) {
        Object removed;
        if (obj == null) {
        	removed = s_creators.remove(subtype);
        } else {
        	removed = s_creators.put(subtype, obj);
        }
        if (removed != null) {
        	getLogger().fine("DB Adapter warning: Replacing connection creator  for subtype " + subtype);
        }
    }
    
    /**
     * Holds either a ready ConnectionCreator or a Callable that produces one, keyed by subtype.
     */
    private static Map<String, Object> s_creators = new ConcurrentHashMap<String, Object>();
    
    private static Logger getLogger() {
        return DatabaseProviderHelper.getLogger();
    }
}
