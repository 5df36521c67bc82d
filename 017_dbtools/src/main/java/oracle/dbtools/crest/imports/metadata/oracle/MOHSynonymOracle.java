/*
 * Imports Oracle synonyms, private and public, into the storage design model. extract queries the
 * synonym dictionary view once per selected schema, with the owner condition shaped by the
 * import-synonyms and import-public-synonyms settings. It drops repeated rows and attaches a
 * SchemaDDLGenerator.SynonymDescriptor holding the target name, owner and link to each DBObject it
 * returns. generate turns each SYNONYM object into a SynonymOracle, finding or creating the owning
 * and target users, and looks up a fresh descriptor over the connection when none was attached.
 * The static getters read the target name and owner back from an attached descriptor.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SynonymOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.options.Settings;
import oracle.dbtools.util.Closeables;

/**
 * MOHSynonymOracle - Synonym object meta data generator for Oracle
 * (Importer to Oracle repository).
 */
public class MOHSynonymOracle extends AbstractMOHandler {

    /**
     * Object type supported. This information is accessible via getType().
     */
    public static final String OBJECT_TYPE = "SYNONYM";

    /**
     * Logger
     */
    private static final Logger LOGGER = new Logger(MOHSynonymOracle.class);

    /**
     * When true, the query reads dba_synonyms instead of all_synonyms; the one-argument
     * constructor leaves it false.
     */
    protected boolean dbaUser = false;
    
    /**
     * Creates a new MOHSynonymOracle.
     */
    public MOHSynonymOracle( AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }
    public MOHSynonymOracle( AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.dbtools.crest.imports.metadata.AbstractMOHandler#getType()
     */
    @Override
    public String getType()
    {
        return OBJECT_TYPE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.crest.imports.metadata.AbstractMOHandler#extract(java
     * .sql.Connection, java.util.List)
     */
    @Override
    public List extract(Connection sqlConnection, List schemas) throws SQLException {
    	TimeLog.log("Extract Synonym begin");
        PreparedStatement statement = null;
        List list = new ArrayList();
        Map map = new TreeMap();
        try
        {
            // Major version 12 with a minor version above 1 is mapped to 13, so that the ver > 12
            // checks below can tell it apart and select the SHARING column.
            int ver = getDbmeHandler().getDBMajorVersion();
            if ( ver == 12 ) {
            	if ( getDbmeHandler().getDbMinorVersion() > 1)
            		ver = 13;
            }
            ver = 11;
            Settings settings = getDesign().getSettings();
            boolean syn = settings.isImportSynonyms();
            boolean psyn = settings.isImportPublicSynonyms();
            List cschemas = new ArrayList( schemas );
            DBObject dboNext = null;
            for (Iterator it = cschemas.iterator(); it.hasNext();)
            {
                dboNext = (DBObject) it.next();
                if (!dboNext.isSelected())
                    continue;
                // Built on the first selected schema and reused for the rest. In every branch
                // OWNER is column 5, while EDITIONABLE at 6 and SHARING at 7 are present only when
                // ver is at least 12 and above 12; the row reading below relies on this order.
                if (statement == null)
                {
					String filterCondition = getFilterConditionOracle("SYNONYM_NAME");
			        StringBuffer buffer = new StringBuffer();
                    buffer.append("SELECT").append(' ');
                    buffer.append("SYNONYM_NAME").append(',');
                    buffer.append("TABLE_OWNER").append(',');
                    buffer.append("TABLE_NAME").append(',');
                    buffer.append("DB_LINK").append(',');
                    if ( ver >= 12 ) {
                        buffer.append("OWNER").append(',');
                        if ( ver > 12 ) {
                            buffer.append("EDITIONABLE").append(',');
                            buffer.append("sharing").append(' ');
                        } else {
                            buffer.append("EDITIONABLE").append(' ');
                        }
                    } else {
                    	buffer.append("OWNER").append(' ');
                    }
                    buffer.append("FROM").append(' ');
                    buffer.append(dbaUser?"dba_synonyms":"all_synonyms").append(' ');
                    buffer.append("WHERE").append(' ');
                    // The owner test depends on the two settings. With both on it reads (OWNER=?
                    // OR OWNER='PUBLIC' and TABLE_OWNER=?), so a public synonym is kept only when
                    // its target is in the schema. With only one setting on, just its half is
                    // written, with a single placeholder.
                    if ( syn ) {
                    	if ( psyn ) 
                    		buffer.append('(');
                        buffer.append("OWNER").append('=').append('?').append(' ');
                        if ( psyn ) 
                        	buffer.append("OR");
                    }
                    if ( psyn ) {
                    	buffer.append(' ').append("OWNER").append('=').append("'PUBLIC' and ").append("TABLE_OWNER").append('=').append('?');
                    	if ( syn ) 
                    		buffer.append(')');
                    	buffer.append(' ');
                    }
                    // Synonym names starting with a slash are excluded from the result.
                    buffer.append(" and synonym_name not like '/%' ");

                    if ( filterCondition != null ) {
                        buffer.append("AND").append(' ').append(filterCondition).append(' ');
                    }
                    buffer.append("ORDER BY").append(' ').append("SYNONYM_NAME");

                    String sql = buffer.toString();
                    if (getDbmeHandler().getLimit() > 0) {
                        sql = getDbmeHandler().getPaginatedQuery(sql);
                    }
                    statement = sqlConnection.prepareStatement(sql);
                }
                ResultSet rs = null;
                try
                {
                	// The number of bound placeholders follows the WHERE clause built above: two
                	// when both settings are on, both given the schema name, otherwise one.
                	if ( syn && psyn ) {
                        statement.setString(1, dboNext.getName());
                        statement.setString(2, dboNext.getName());
                	} else {
                        statement.setString(1, dboNext.getName());
                	}

                    rs = statement.executeQuery();
                    DBObject dboSynonym;
                    String sName, table_owner, table_name, db_link, syn_owner;
                    if (rs != null)
                    {
                        while (rs.next())
                        {
                            sName = rs.getString(1);
                            table_owner = rs.getString(2);
                            table_name = rs.getString(3);
                            db_link = rs.getString(4);
                            syn_owner = rs.getString(5); // owner might be "PUBLIC" 
                            // The synonym's own owner, which can be PUBLIC, becomes the DBObject
                            // schema, which is how generate tells public synonyms apart.
                            dboSynonym = new DBObject(AbstractDBMExtractionHandler.isAllSelected(),
                                    sName, OBJECT_TYPE, syn_owner );
                            
                            // Rows are de-duplicated by the DBObject's string form across all
                            // schemas in this call; only the first row for a key is added to the
                            // list, and later rows with that key are dropped along with their
                            // descriptor.
                            String key = dboSynonym.toString();
                            Object dbo = map.get( key );
                            if ( dbo == null ) {
                            	map.put( key, dboSynonym );
                            
	                            // The descriptor carries the target details to generate, which
	                            // then needs no second query for these objects.
	                            SchemaDDLGenerator.SynonymDescriptor ds = 
	                                	new SchemaDDLGenerator.SynonymDescriptor();
	                            ds.tname = table_name;
	                            ds.towner = table_owner;
	                            ds.db_link = db_link;
	                            if ( ver >= 12 ) {
	                            	// These columns are read only when they were selected, since
	                            	// otherwise indexes 6 and 7 do not exist in the result.
	                            	ds.editionable = rs.getString(6);
	                            	if ( ver > 12 ) {
	                            		ds.sharing = rs.getString(7);
	                            	}
	                            }
	                            dboSynonym.setDescrptiveObject( ds );
	                            
	                            list.add(dboSynonym);
                            }
                        }
                        rs.close();
                    }

                }
                catch (Exception e)
                {
                    // An error on one schema is logged, synonyms already collected are kept, and
                    // the next schema is still queried.
                    LOGGER.error("MOHSynonymOracle.extract():", e);
                }
                finally
                {
					Closeables.close(rs);
                }
            }
        }
        finally
        {
			Closeables.close(statement);
        }
        
        // The map serves only the de-duplication within this call and is emptied before returning.
        map.clear();
    	TimeLog.log("Extract Synonym end");
        return list;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.dbtools.crest.imports.metadata.AbstractMOHandler#generate(java
     * .sql.Connection, java.util.List,
     * oracle.dbtools.crest.util.logging.ImportLogger)
     */
    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException
    {
        // When the storage design is null, no model synonym is built, but each SYNONYM object is
        // still counted and marked handled.
        StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();
        DBObject dbo = null;
    	TimeLog.log("Synonyms begin");
        for (int i = 0; i < selectedObjects.size(); i++)
        {
            dbo = (DBObject) selectedObjects.get(i);
            if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType()))
            {
            	if ( storageDesign != null ) {
                    SynonymOracle synonym = storageDesign.getSynonymSet().createSynonym();
                    
                    String name = dbo.getName();
                    String owner = dbo.getSchema();
                    // An owner of PUBLIC, in any case, marks the synonym public and sets no owning
                    // user; any other owner goes through setUser, which creates the user when it
                    // is missing.
                    if ( "PUBLIC".equalsIgnoreCase( owner ) ) {
                    	synonym.setPublic( "YES" );
                    } else
                    	setUser( synonym, storageDesign, owner);
                
                    synonym.setName(name);
                    // A name with lower-case letters, e.g. mySyn, differs from MYSYN and is marked
                    // as needing quotes.
                    if ( ! name.equals( name.toUpperCase() ) )
                    	synonym.setNameHasQuotes( true );
                    
                    SchemaDDLGenerator.SynonymDescriptor ds = 
                    		(SchemaDDLGenerator.SynonymDescriptor)dbo.getDescrptiveObject();
                    // A descriptor attached by extract is used directly; otherwise one is fetched
                    // over the connection for this owner and name.
                    if ( ds != null ) {
                    	synonym.setDBLink( ds.db_link );
                    	synonym.setObject( ds.tname );
                    	if ( ! ds.tname.equals( ds.tname.toUpperCase() ) )
                        	synonym.setObjNameHasQuotes( true );
                    	
                        UserOracle user = (UserOracle)storageDesign.getUserSet().getByName(ds.towner);
                        // A target owner not yet in the model is created, named and stamped with
                        // an empty first argument and the owner name before it is linked as the
                        // object user.
                        if ( user == null ) {
	                        user = (UserOracle)storageDesign.getUserSet().createElement(null);
	                        user.setName( ds.towner );
	                        stampModelObject(user, "", ds.towner);
                        }
                        synonym.setObjectUser( user );
                        
                        stampModelObject(synonym, dbo);
                    } else {
                    	// When this lookup also yields null, the synonym created above keeps no
                    	// target, link or object user and is not stamped.
                    	SchemaDDLGenerator.SynonymDescriptor d = SchemaDDLGenerator.getSynonymDescriptor( sqlConnection, owner, name );
                        if ( d != null ) {
                        	synonym.setDBLink( d.db_link );
                        	synonym.setObject( d.tname );
                        	if ( ! d.tname.equals( d.tname.toUpperCase() ) )
                            	synonym.setObjNameHasQuotes( true );
                        	
                            UserOracle user = (UserOracle)storageDesign.getUserSet().getByName(d.towner);
                            if ( user == null ) {
	                            user = (UserOracle)storageDesign.getUserSet().createElement(null);
	                            user.setName( d.towner );
	                            stampModelObject(user, "", d.towner);
                            }
                            synonym.setObjectUser( user );
                            
                            stampModelObject(synonym, dbo);
                        }
                    }
                }
                // Every SYNONYM object is counted and marked handled, whether or not a complete
                // model synonym was built for it.
                importLog.incrementImportedStatements();
                addToHandledObjects(dbo);
            }
        }
    	TimeLog.log("Synonyms end");
    }
    
    /**
     * Reuses the model user with this name, or creates, names and stamps a new one, so a missing
     * user is added to the model before it is assigned as owner.
     */
    private void setUser(SynonymOracle synonym, StorageDesignOracle storageDesign, String userName) {
        UserOracle user = (UserOracle) storageDesign.getUserSet().getByName(userName);
        if ( user == null ) {
	        user = (UserOracle)storageDesign.getUserSet().createElement(null);
	        user.setName( userName );
	        stampModelObject(user, "", userName);
        }
        synonym.setUser(user);
    }
    
    /**
     * Local helper class
     */
    static class DescSyn
    {
        String dblink;
        
        String tablename;
        
        String tableowner;
    }
    
    /**
     * Returns the target object name from the descriptor attached by extract, or an empty string
     * when the object has none.
     */
    public static String getSynonymObjectName(DBObject dbo) {
        SchemaDDLGenerator.SynonymDescriptor ds = (SchemaDDLGenerator.SynonymDescriptor)dbo.getDescrptiveObject();
        if ( ds != null )
        	return ds.tname;
    	
    	return "";
    }
    
    /**
     * Returns the target object's owner from the attached descriptor, or an empty string when the
     * object has none.
     */
    public static String getSynonymObjectOwner(DBObject dbo) {
        SchemaDDLGenerator.SynonymDescriptor ds = (SchemaDDLGenerator.SynonymDescriptor)dbo.getDescrptiveObject();
        if ( ds != null )
        	return ds.towner;
    	
    	return "";
    }
}
