/*
 * Reads an Oracle connection's version and its access to the DBA views, then builds and caches the
 * list of metadata object handlers that an import runs through, picking the 8/9 list or the
 * 10g-and-later list by major version. init must run first, since the DBA probe result is passed
 * into every handler when a list is built. Each list is built once on first request. While it is
 * built, the shared table, tablespace, directory and incomplete-type handler fields are filled,
 * and the table, materialized view, tablespace and directory lookups below rely on those fields.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBMOConstants;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.v10g.MOHBitmapIndexesv10g;
import oracle.dbtools.crest.imports.metadata.oracle.v10g.MOHUndoTableSpaceOraclev10g;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHContextOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHExternalTableOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHRoleOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHTableOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHTypeIncompleteOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHTypeOraclev9i;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHUndoTableSpaceOraclev9i;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSSiteSet;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v12cr2.StorageDesignOraclev12cR2;
import oracle.dbtools.crest.model.design.storage.oracle.v20c.StorageDesignOraclev20c;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.util.Closeables;

/**
 * Builds the metadata object handlers for each version of Oracle
 * and generates designs from an Oracle database.
 */
public class DBMExtractionHandlerOracle 
    extends AbstractDBMExtractionHandler
    implements DBMOConstants {
    /** 
     * Lists of MetaObjectHandler objects, built lazily per database generation
     */
    private List<AbstractMOHandler> mohObjectsv9i = null;
    /**
     * Built by getMOHObjectsv10g for major versions other than 8 and 9; stays null until first
     * requested.
     */
    private List<AbstractMOHandler> mohObjectsv10g = null;
    /**
     * Defined true if the DBA views could be read without error
     */
    public boolean dbaUser = false;
    /** Directory handler default null 
     * 
     */
    private MOHDirectoryOracle directoryHandler;
    /** Table handler default null 
     * 
     */
    private MOHTableOracle tableHandler;
    /**
     * Tablespace handler set while a handler list is built, and reused by getTablespaces and
     * getNonSchemaObjects; null until then.
     */
    private MOHTableSpaceOracle tableSpaceHandlerOracle;
    /** Incomplete type handler default null 
    *
    */
    private MOHTypeIncompleteOraclev9i mohTypeIncompleteOraclev9i;

    /** Release (minor version) 
     * 
     */
    int release = 0;
    /** Major version 
     * 
     */
    int version = 11;
    /** Full version = version + release/10
     * 
     */
    double dbVersion = 11.0;

    /**
     * @param design
     */
    public DBMExtractionHandlerOracle(Design design) {
        super(design);
    }

    /**
     * The parent init runs first. Then the DBA probe runs, so that handlers built later by
     * getMOHObjects receive its result.
     */
    public void init(Connection connection) {
        super.init(connection);
        setDBAUser(connection);
		initVersion( connection);
    }
    /**
     * Make a call to determine the version details of database
     * @param conn
     */
    protected void initVersion(final Connection conn) {
        // A WITH clause that declares PL/SQL functions, so the DBMS_DB_VERSION constants can be
        // read in a plain SELECT from dual without creating any stored object.
        String sql = "with\n"+
"function ver return number is\n"+
"begin\n"+
" return dbms_db_version.version;\n"+
"end;\n"+
"function rel return number is\n"+
"begin \n"+
" return dbms_db_version.release;\n"+
"end;\n"+
"select ver version , rel release from dual";
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareStatement(sql);
            rs = statement.executeQuery();
            if (rs != null && rs.next()) {
                // read version and release
                version = rs.getInt(1);
                release = rs.getInt(2);
                // For example, version 19 and release 3 give 19 + 3/10.0 = 19.3.
                dbVersion = version + (release / 10.0);
                if(release == 0) {
                    // read second level of version from the product version string
                    // when release is reported as zero
                    String ver = conn.getMetaData().getDatabaseProductVersion();
                    // For example, with version 12 the text "Version 12." is searched for. A match
                    // at the very start of the string is ignored because ind must be greater than
                    // 0.
                    int ind = ver.indexOf("Version "+version+".");
                    if(ind > 0) {
                        // Adding 8 skips the eight characters of "Version ", so rel starts at the
                        // number. From "12.2.0.1.0", parts[1] is "2" and dbVersion becomes 12.0 +
                        // 0.2 = 12.2.
                        String rel = ver.substring(ind+8);
                        String[] parts = rel.split("\\.");
                        if(parts.length > 1) {
                            // A non-numeric part makes Integer.valueOf throw. The catch below
                            // absorbs it, leaving dbVersion at version + release/10.
                            dbVersion = dbVersion + (Integer.valueOf(parts[1])) / 10.0;
                        }
                    }                    
                }
                rs.close();
            }
        }

        catch (Throwable e) {}
        finally {
            Closeables.close(rs, statement);
        }
    }
    public int getRelease() {
        return release;
    }
    public int getVersion() {
        return version;
    }
    public double getDBVersion() {
        return dbVersion;
    }
    /**
     * This method defines if logon user can read the DBA views
     */
    public void setDBAUser(final Connection conn) {
        if (conn != null) {
            PreparedStatement statement = null;
            ResultSet rs = null;
            try {
                StringBuffer buffer = new StringBuffer();
                buffer.append("SELECT").append(' ');
                buffer.append("COUNT").append('(').append('*').append(')');
                buffer.append(' ').append("FROM");
                buffer.append(' ').append("dba_users");
                // Only whether the query runs matters; the count is never read.
                statement = conn.prepareStatement(buffer.toString());
                rs = statement.executeQuery();
                // Closes the first statement before its variables are reused for the second query.
                Closeables.close(rs, statement);
                //If the DBA Users could be read, look another DBA Table
                buffer = new StringBuffer();
                buffer.append("SELECT").append(' ');
                buffer.append("COUNT").append('(').append('*').append(')');
                buffer.append(' ').append("FROM");
                buffer.append(' ').append("dba_all_tables");
                statement = conn.prepareStatement(buffer.toString());
                rs = statement.executeQuery();
                // Reached only if both dba_users and dba_all_tables could be queried. A failure on
                // either query lands in a catch and sets false.
                dbaUser = true;
            } catch (SQLException se) {
                dbaUser = false;
            } catch (Exception ex) {
                dbaUser = false;
            } finally {
                Closeables.close(rs, statement);
            }
        }

    }
 
    /**
     * Currently always returns false
     */
    public static boolean isDBAUser(final Connection conn) {
        boolean isDBA = false;
        return isDBA;
    }
    /**
     * The schema list comes from the parent class, and then the DBA probe is repeated. The new
     * value only affects handler lists that have not yet been built.
     */
    public List getSchemas(final Connection conn) 
            throws SQLException {
        List list = super.getSchemas(conn);
        //Reset DBAUSer status
        setDBAUser(conn);
        return list;
    }
    /**
     * Return List of Object Handler Base
     * @return
     */
    public List getMOHObjects() {
        // Switches on the inherited dbMajorVersion, not on the version field read by initVersion.
        // Major versions 8 and 9 get the 9i list, and every other value, including versions below
        // 8, gets the 10g list.
        switch (dbMajorVersion) {
            case 8 :
            case 9 :
                return getMOHObjectsv9i();
            default :
            {
                return getMOHObjectsv10g();
            }
        }
    }

    /**
     * Builds the object handlers used for Oracle 8 and 9
     * @return List of Objects Handlers
     */
    private List getMOHObjectsv9i() {
        // Built only once. Calling either builder also overwrites the shared handler fields, so
        // the list built most recently decides what the getters return.
        if (this.mohObjectsv9i == null) {
            this.mohObjectsv9i = new ArrayList<AbstractMOHandler>();
            // Every handler receives the dbaUser value current at this moment.
            tableSpaceHandlerOracle = new MOHTableSpaceOracle(this,dbaUser);
            this.mohObjectsv9i.add(tableSpaceHandlerOracle);
            this.mohObjectsv9i.add(new MOHTempTableSpaceOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHUndoTableSpaceOraclev9i(this,dbaUser));
            this.mohObjectsv9i.add(new MOHDatafileOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHRoleOraclev9i(this,dbaUser));
            this.mohObjectsv9i.add(new MOHUserOracle(this,dbaUser));
            mohTypeIncompleteOraclev9i = new MOHTypeIncompleteOraclev9i(this,dbaUser);
            this.mohObjectsv9i.add(mohTypeIncompleteOraclev9i);
            this.mohObjectsv9i.add(new MOHTypeOraclev9i(this,dbaUser));
            this.mohObjectsv9i.add(new MOHCollectionTypeOracle(this,dbaUser));
            directoryHandler = new MOHDirectoryOracle(this,dbaUser);
            this.mohObjectsv9i.add(directoryHandler);
            this.mohObjectsv9i.add(new MOHSequenceOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHContextOraclev9i(this,dbaUser));
            this.mohObjectsv9i.add(new MOHClusterOracle(this,dbaUser));
            // The view and table handlers are linked to each other
            MOHViewOracle viewHandler = new MOHViewOracle(this);
            tableHandler = new MOHTableOraclev9i(this,dbaUser);
            viewHandler.setTableHandlerOracle(tableHandler);
            tableHandler.setViewHandlerOracle(viewHandler);
            // Order of View and Table is view, then table
            this.mohObjectsv9i.add(viewHandler);
            this.mohObjectsv9i.add(tableHandler);
            // External table before index handler
            this.mohObjectsv9i.add(new MOHExternalTableOraclev9i(this,dbaUser));
            //10g index on table special case
            MOHBitmapIndexesv10g bitmapJoinIndexeHandler = new MOHBitmapIndexesv10g(this,dbaUser);
            // The table handler keeps a reference to the bitmap join index handler, which is also
            // run as its own list entry right after the external tables.
            tableHandler.setBitmapJoinIndexHandler(bitmapJoinIndexeHandler);
            this.mohObjectsv9i.add(bitmapJoinIndexeHandler);
            this.mohObjectsv9i.add(new MOHObjectColumnsOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHMViewLog(this,dbaUser));
            this.mohObjectsv9i.add(new MOHProcedureOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHDimensionOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHSynonymOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHDBLinksOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHPackageOracle(this,dbaUser));
            this.mohObjectsv9i.add(new MOHFunctionOracle(this,dbaUser));
        }
        return this.mohObjectsv9i;
    }

    /**
     * Builds the object handlers used for Oracle 10g and later
     * @return List of Objects Handlers
     */
    private List getMOHObjectsv10g() {
        // Same order as the 9i list, except for the 10g undo tablespace handler and two extra
        // handlers appended at the end.
        if (this.mohObjectsv10g == null) {
            this.mohObjectsv10g = new ArrayList<AbstractMOHandler>();
            // Replaces any tablespace handler left by an earlier 9i build, so
            // getTableSpaceHandlerOracle then returns this instance.
            tableSpaceHandlerOracle = new MOHTableSpaceOracle(this,dbaUser);
            this.mohObjectsv10g.add(tableSpaceHandlerOracle);
            this.mohObjectsv10g.add(new MOHTempTableSpaceOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHUndoTableSpaceOraclev10g(this,dbaUser));
            this.mohObjectsv10g.add(new MOHDatafileOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHRoleOraclev9i(this,dbaUser));
            this.mohObjectsv10g.add(new MOHUserOracle(this,dbaUser));
            mohTypeIncompleteOraclev9i = new MOHTypeIncompleteOraclev9i(this,dbaUser);
            this.mohObjectsv10g.add(mohTypeIncompleteOraclev9i);
            this.mohObjectsv10g.add(new MOHTypeOraclev9i(this,dbaUser));
            this.mohObjectsv10g.add(new MOHCollectionTypeOracle(this,dbaUser));
            directoryHandler = new MOHDirectoryOracle(this,dbaUser);
            this.mohObjectsv10g.add(directoryHandler);

            this.mohObjectsv10g.add(new MOHSequenceOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHContextOraclev9i(this,dbaUser));
            this.mohObjectsv10g.add(new MOHClusterOracle(this,dbaUser));
            // The view and table handlers are linked to each other
            MOHViewOracle viewHandler = new MOHViewOracle(this);
            tableHandler = new MOHTableOraclev9i(this,dbaUser);
            viewHandler.setTableHandlerOracle(tableHandler);
            tableHandler.setViewHandlerOracle(viewHandler);
            // Order of View and Table is view, then table
            this.mohObjectsv10g.add(viewHandler);
            this.mohObjectsv10g.add(tableHandler);
            this.mohObjectsv10g.add(new MOHExternalTableOraclev9i(this,dbaUser));
            //10g index on table special case
            MOHBitmapIndexesv10g bitmapJoinIndexeHandler = new MOHBitmapIndexesv10g(this,dbaUser);
            tableHandler.setBitmapJoinIndexHandler(bitmapJoinIndexeHandler);
            this.mohObjectsv10g.add(bitmapJoinIndexeHandler);
            this.mohObjectsv10g.add(new MOHObjectColumnsOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHMViewLog(this,dbaUser));
            this.mohObjectsv10g.add(new MOHProcedureOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHDimensionOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHSynonymOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHDBLinksOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHPackageOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHFunctionOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHSensitiveTypeOracle(this,dbaUser));
            this.mohObjectsv10g.add(new MOHTSDPPolicyOracle(this,dbaUser));
        }
        return this.mohObjectsv10g;
    }

    /**
     * Reads the container id from the session's USERENV context. Returns 0 when no row comes back;
     * SQL errors go to the caller, and try-with-resources closes the statement and result set.
     */
    public static int getContainerID(final Connection conn) throws SQLException {
        String sql = "select SYS_CONTEXT('USERENV', 'CON_ID') ID FROM DUAL";
        try (PreparedStatement ps = conn.prepareStatement(sql);
                ResultSet rs = ps.executeQuery(); ) {
            if (rs != null && rs.next()) {
                return rs.getInt(1);
            }
        
        }
        return 0;
    }
    public RDBMSSite getRDBMSSite() {
        RDBMSSiteSet rdbmsSiteSet = getDesign().getRDBMSSiteSet();
        // Maps the major version to a storage design type. Major version 12 with minor version 2
        // or higher maps to 12cR2. Major 20, 21 and every unlisted value, such as 19, 23 or
        // anything below 8, fall back to the 20c type.
        switch (dbMajorVersion) {
            case 8 :
            case 9 :
                return rdbmsSiteSet.get(StorageDesignOraclev9i.RDBMS_TYPE);
            case 10 :
                return rdbmsSiteSet.get(StorageDesignOraclev10g.RDBMS_TYPE);
            case 11 :
                return rdbmsSiteSet.get(StorageDesignOraclev11g.RDBMS_TYPE);
            case 12 :
                if(dbMinorVersion < 2) {
                    return rdbmsSiteSet.get(StorageDesignOraclev12c.RDBMS_TYPE);
                }
                return rdbmsSiteSet.get(StorageDesignOraclev12cR2.RDBMS_TYPE);
            case 20 :
            case 21 : 
                return rdbmsSiteSet.get(StorageDesignOraclev20c.RDBMS_TYPE);
            default :
                return rdbmsSiteSet.get(StorageDesignOraclev20c.RDBMS_TYPE);
        }
    }
    public void generateDesign(final Connection conn, 
            final List selectedObjects, final ImportLogger importLog) 
            throws SQLException {
        // Returns without generating anything when isNullStorageDesign accepts the relational
        // design's storage design.
        if (isNullStorageDesign(getDesign().getRelationalDesign().getStorageDesign()))
            return;
        super.generateDesign(conn, selectedObjects, importLog);
        
    }
    /**
     * Return Directory Handler.
     * This handler is used to retrieve directories
     * @return Directory Handler defined in MetaObjectHandler.MOHDirectoryOracle.
     */
    public MOHDirectoryOracle getDirectoryHandler() {
        // Null until a handler list has been built through getMOHObjects.
        return directoryHandler;
    }
    /**
     * Return Table Handler.
     * This handler is used to retrieve Tables and Tables Related SQL
     * @return Table Handler defined in MetaObjectHandler.MOHTableOracle.
     */
    public MOHTableOracle getTableHandler() {
        // Holds the table handler of the most recently built list, or null if none has been built.
        return tableHandler;
    }
    /**
     * Return Incomplete Type Handler.
     * This handler is used to retrieve Incomplete UDT,
     * @return Incomplete Type Handler defined in MetaObjectHandler.MOHTypeIncompleteOraclev9i.
     */
    public MOHTypeIncompleteOraclev9i getMOHTypeIncompleteOraclev9i() {
        // Null until getMOHObjects has built a list.
        return mohTypeIncompleteOraclev9i;
    }
    /**
     * Extract Materialized Views in schemas
     * @param conn Valid SQL Connection
     * @param schemas List of schemas to analysed
     * @return List of Materialized Views metadatas as List of DBObjects
     * @throws SQLException
     */
    public List getMViews(final Connection conn, final List schemas) throws SQLException {
        List<DBObject> list  = new ArrayList<DBObject>();
        // A null connection gives an empty mutable list, and the handler is never consulted.
        if (conn != null) {
            // Called only for its side effect: it makes sure a list, and with it tableHandler,
            // exists before the table handler is read.
            this.getMOHObjects();
            // the table handler extracts the materialized views
            MOHTableOracle moHandler = this.getTableHandler();
            List extracted = moHandler.getMViews(conn, schemas);
            // Only DBObject entries are copied; any other element the handler returns is dropped.
            for(Object obj : extracted) {
                if (obj instanceof DBObject) {
                    list.add((DBObject)obj);
                }
            }
        }
        return list;
    }

    /**
     * Works the same way as getMViews, but asks the table handler for tables.
     */
    public List getTables(final Connection conn, List schemas) throws SQLException {
        List<DBObject> list  = new ArrayList<DBObject>();
        if (conn != null) {
            // Builds the handler list if needed, so that tableHandler is set before it is used.
            this.getMOHObjects();
            // the table handler extracts the tables
            MOHTableOracle moHandler = this.getTableHandler();
            List extracted = moHandler.getTables(conn, schemas);
            for(Object obj : extracted) {
                if (obj instanceof DBObject) {
                    list.add((DBObject)obj);
                }
            }
        }
        return list;
    }
    /**
     * Return Tablespace Handler.
     * This handler is used to retrieve Tablespaces
     * @return Tablespace Handler defined in MetaObjectHandler.MOHTableSpaceOracle.
     */
    public MOHTableSpaceOracle getTableSpaceHandlerOracle() {
        return tableSpaceHandlerOracle;
    }
    /*
     * Extract Tablespace metadata
     * @param conn Valid SQL Connection
     * @return List of Tablespace metadatas as List of DBObjects
     * @throws SQLException
     */
    public List<DBObject> getTablespaces(final Connection conn) throws SQLException { 
        // Stays null for a null connection or when the handler returns null. Both cases end in the
        // shared immutable empty list, so callers must not add to the result.
        List<DBObject> list  = null;
        if (conn != null) {
            // Builds the handler list if needed, so that tableSpaceHandlerOracle is set before it
            // is used.
            this.getMOHObjects();
            MOHTableSpaceOracle moHandler = this.getTableSpaceHandlerOracle();
            list = moHandler.getTablespaces(conn);
        }
        if(list != null) {
            return list;
        }
        return Collections.EMPTY_LIST;
    }
    public List<DBObject> getNonSchemaObjects(final Connection conn, final String type) throws SQLException {
        List<DBObject> list  = null;
        if (conn != null) {
            this.getMOHObjects();
            // The type name is matched without regard to case. Any type other than TABLESPACE or
            // DIRECTORY leaves list null, which yields the immutable empty list.
            if("TABLESPACE".equalsIgnoreCase(type)) {
                MOHTableSpaceOracle moHandler = this.getTableSpaceHandlerOracle();
                list = moHandler.getTablespaces(conn);
            } else if("DIRECTORY".equalsIgnoreCase(type)) {
                MOHDirectoryOracle moHandler = this.getDirectoryHandler();
                // Uses the directory handler set while the handler list was built by the call
                // above.
                list = moHandler.getDirectories(conn);
            }
        }
        if(list != null) {
            return list;
        }
        return Collections.EMPTY_LIST;
    }
}
