/*
 * Imports Oracle sequences into the storage design model in two passes. extract runs one prepared
 * query per selected schema against the sequence dictionary view and returns a DBObject for each
 * sequence name it finds. generate then takes the selected DBObjects of type SEQUENCE and queries
 * each sequence's attributes by owner and name. It builds a SequenceOracle in the storage design
 * through setUser and setProperties. The dbaUser flag set at construction picks the DBA or ALL
 * dictionary view for both queries, and an error on one schema or one sequence is logged while the
 * loop moves on.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.util.Closeables;

/**
 * MOHSequenceOracle - Sequence object meta data generator for Oracle
 * (Importer to Oracle repository).
 */
public class MOHSequenceOracle extends AbstractMOHandler {

    /**
     * Object type supported. This information is accessible via getType().
     */
    public static final String OBJECT_TYPE = "SEQUENCE";

    /**
     * Logger
     */
    private static final Logger LOGGER = new Logger(MOHSequenceOracle.class);

    /**
     * When true, both queries read dba_sequences instead of all_sequences; the one-argument
     * constructor leaves it false.
     */
    protected boolean dbaUser = false;
    
    /**
     * Creates a new MOHSequenceOracle.
     */
    public MOHSequenceOracle( AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }
    public MOHSequenceOracle( AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser ) {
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
    	TimeLog.log("Extract Sequence begin");
        PreparedStatement statement = null;
        List list = new ArrayList();
        try
        {
            DBObject dboNext = null;
            for (Iterator it = schemas.iterator(); it.hasNext();)
            {
                dboNext = (DBObject) it.next();
                // Unselected schemas are skipped, so if none is selected no statement is prepared
                // and an empty list is returned.
                if (!dboNext.isSelected())
                    continue;
                // The query is built and prepared on the first selected schema and reused for the
                // rest, with only the owner bind changing; the outer finally closes it.
                if (statement == null)
                {
					// The filter condition, when present, is added as an extra AND on
					// SEQUENCE_NAME; without it the text is e.g. SELECT SEQUENCE_NAME FROM
					// all_sequences WHERE SEQUENCE_OWNER= ? ORDER BY SEQUENCE_NAME.
					String filterCondition = getFilterConditionOracle("SEQUENCE_NAME");
			        StringBuffer buffer = new StringBuffer();
                    buffer.append("SELECT").append(' ');
                    buffer.append("SEQUENCE_NAME").append(' ');
                    buffer.append("FROM").append(' ');
                    buffer.append(dbaUser?"dba_sequences":"all_sequences").append(' ');
                    buffer.append("WHERE").append(' ');
                    buffer.append("SEQUENCE_OWNER").append('=').append(' ').append('?').append(' ');
                    if ( filterCondition != null ) {
                        buffer.append("AND").append(' ').append(filterCondition).append(' ');
                    }
                    buffer.append("ORDER BY").append(' ');
                    buffer.append("SEQUENCE_NAME");

                    String sql = buffer.toString();
                    // With a positive limit the handler rewrites the SQL for pagination before it
                    // is prepared.
                    if (getDbmeHandler().getLimit() > 0) {
                        sql = getDbmeHandler().getPaginatedQuery(sql);
                    }
                    statement = sqlConnection.prepareStatement(sql);
                }
                ResultSet rs = null;
                try
                {
                    statement.setString(1, dboNext.getName());
                    rs = statement.executeQuery();
                    DBObject dboSequence;
                    String sequenceName;
                    if (rs != null)
                    {
                        while (rs.next())
                        {
                            sequenceName = rs.getString(1);
                            // Each row becomes a DBObject whose schema is the owning schema's
                            // name, with its selection state taken from the handler's global
                            // all-selected flag.
                            dboSequence = new DBObject(AbstractDBMExtractionHandler.isAllSelected(),
                                    sequenceName, OBJECT_TYPE, dboNext.getName());
                            list.add(dboSequence);
                        }
                        rs.close();
                    }

                }
                catch (Exception e)
                {
                    // An error on one schema is logged and the loop continues with the next;
                    // sequences already added for earlier schemas stay in the returned list.
                    LOGGER.error("MOHSequenceOracle.extract():", e);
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
    	TimeLog.log("Extract Sequence end");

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
        // Only a StorageDesignOracle is filled; for any other storage design nothing happens, and
        // no objects are counted or marked handled.
        if (getStorageDesign() instanceof StorageDesignOracle)
        {
            StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();
            PreparedStatement statement = null;
            ResultSet rs = null;
            DBObject dbo = null;
            try
            {
                for (int i = 0; i < selectedObjects.size(); i++)
                {
                    dbo = (DBObject) selectedObjects.get(i);
                    // Objects of other types in the shared selection list are left for their own
                    // handlers.
                    if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType()))
                    {
                        try
                        {
                            // Built once and reused for every sequence; SESSION_FLAG is selected
                            // only for a 12c storage design, matching the check in setProperties
                            // that reads that column.
                            if (statement == null)
                            {
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("SELECT").append(' ');
                                buffer.append("MIN_VALUE").append(',');
                                buffer.append("MAX_VALUE").append(',');
                                buffer.append("INCREMENT_BY").append(',');
                                buffer.append("CYCLE_FLAG").append(',');
                                buffer.append("ORDER_FLAG").append(',');
                                buffer.append("CACHE_SIZE").append(',');
                                buffer.append("LAST_NUMBER");
                                if (storageDesign instanceof StorageDesignOraclev12c) {
                                	buffer.append(',').append("SESSION_FLAG");
                                } 
                                buffer.append(' ');
                                buffer.append("FROM").append(' ');
                                buffer.append(dbaUser?"dba_sequences":"all_sequences").append(' ');
                                buffer.append("WHERE").append(' ');
                                buffer.append("SEQUENCE_OWNER").append('=').append('?').append(' ');
                                buffer.append("AND").append(' ');
                                buffer.append("SEQUENCE_NAME").append('=').append('?');

                                statement = sqlConnection.prepareStatement(buffer.toString());
                            }
                            statement.setString(1, dbo.getSchema());
                            statement.setString(2, dbo.getName());
                            rs = statement.executeQuery();
                            if (rs != null)
                            {
                                // Only the first row is used; if no row is returned, no model
                                // object is created, but the object is still counted and marked
                                // handled below.
                                if (rs.next())
                                {
                                    SequenceOracle sequence = storageDesign.getSequenceSet().createSequence();
                                    
                                    setUser(sequence, storageDesign, dbo.getSchema());
                                    
                                    String seqName = dbo.getName();
                                    sequence.setName(seqName);
                                    // A name with lower-case letters, e.g. mySeq, differs from
                                    // MYSEQ and is marked as needing quotes; an all-upper-case
                                    // name is not.
                                    if (!seqName.equals(seqName.toUpperCase()))
                                        sequence.setNameHasQuotes(true);
                                    
                                    setProperties(sequence, rs);
                                    
                                    stampModelObject(sequence, dbo);
                                }
                                rs.close();
                            }
                        }
                        catch (Exception e)
                        {
                            LOGGER.error("MOHSequenceOracle.generate():", e);
                        }
                        finally
                        {
							Closeables.close(rs);
                        }
                        // These run after the inner try, whether the lookup succeeded, found
                        // nothing or threw.
                        importLog.incrementImportedStatements();
                        addToHandledObjects(dbo);
                    }
                }
            }
            finally
            {
				Closeables.close(statement);
            }
        }
    }
    
    private void setUser(SequenceOracle sequence, StorageDesignOracle storageDesign, String userName) {
        // Looks up the owner among the existing model users by name and assigns whatever getByName
        // returns; no user is created here.
        UserOracle user = (UserOracle) storageDesign.getUserSet().getByName(userName);
        sequence.setUser(user);
    }
    
    private void setProperties(SequenceOracle sequence, ResultSet resultSet) throws SQLException
    {
        try
        {
        	// Every column is read by name as a string, so numeric limits keep their exact
        	// dictionary text.
        	String minValue = resultSet.getString("MIN_VALUE");
        	String maxValue = resultSet.getString("MAX_VALUE");
        	String incrementBy = resultSet.getString("INCREMENT_BY");
        	String cycleFlag = resultSet.getString("CYCLE_FLAG");
        	String orderFlag = resultSet.getString("ORDER_FLAG");
        	String cacheSize = resultSet.getString("CACHE_SIZE");
        	String lastNumber = resultSet.getString("LAST_NUMBER");
        	// Stays empty unless the design is 12c, so the session check below cannot match for
        	// older designs.
        	String sessionFlag = "";
        	if (getStorageDesign() instanceof StorageDesignOraclev12c) {
             	sessionFlag = resultSet.getString("SESSION_FLAG");
            }   
        	
            sequence.setMinValue(minValue.trim());
            sequence.setMaxValue(maxValue.trim());
            sequence.setIncrementBy(incrementBy.trim());
            
            // The dictionary flag Y, in any case, maps to the model's YES; any other value gives
            // NO.
            if ("Y".equalsIgnoreCase(cycleFlag.trim()))
                sequence.setCycle("YES");
            else
                sequence.setCycle("NO");
            
            if ("Y".equalsIgnoreCase(orderFlag.trim()))
                sequence.setOrder("YES");
            else
                sequence.setOrder("NO");
            
            // A cache size of 20 parses to 20 and is stored as the text 20; an empty value or 0
            // sets NOCACHE instead. A non-numeric value throws and is handled by the catch below.
            int cacheSizeInt = 0;
            if (StringUtilities.isNotEmpty(cacheSize))
                cacheSizeInt = Integer.parseInt(cacheSize);
            if (cacheSizeInt > 0)
                sequence.setCache(cacheSize);
            else
                sequence.setNoCache("YES");

            if ("Y".equalsIgnoreCase(sessionFlag.trim()))
                sequence.setSession("YES");
            
            // LAST_NUMBER is used as both the last number and the start value, so the modelled
            // sequence starts from the dictionary's current LAST_NUMBER.
            sequence.setLastNumber(lastNumber);
            sequence.setStartWith(lastNumber);
        }
        catch (Exception e)
        {
            // An exception leaves the sequence with only the properties set before it and is just
            // logged, so generate still goes on to stamp the sequence.
            LOGGER.error("MOHSequenceOracle.setProperties()", e);
        }
    }
}
