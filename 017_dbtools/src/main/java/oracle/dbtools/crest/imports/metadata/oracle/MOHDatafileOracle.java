/*
 * When dbaUser is set, imports the data files and temp files of every tablespace already in the
 * Oracle storage design. getTablespaces gathers the permanent, temporary and undo tablespaces.
 * generate queries dba_temp_files or dba_data_files for each tablespace by name and builds a
 * DataFileOracle per row with its size, maximum size, autoextend setting and increment.
 * assignToTablespace then links each file to its tablespace according to the design's version.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.DataFileOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.DataFileOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TemporaryTablespaceOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.DataFileOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TemporaryTablespaceOraclev9i;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHDatafileOracle extends AbstractMOHandler {
    public static final String OBJECT_TYPE = "DATAFILE";
    private static final Logger LOGGER = new Logger(MOHDatafileOracle.class);
    /**
     * Without this flag, generate imports nothing and only writes its timing entries.
     */
    protected boolean dbaUser = false;

    public MOHDatafileOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }
    public MOHDatafileOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;  
    }
    
    @Override
	public String getType() {
        return OBJECT_TYPE;
    }

    public void generate(Connection sqlConnection, final List selectedObjects, ImportLogger importLog) throws SQLException {
    	TimeLog.log("Data File begin");
    	if (dbaUser){
			// Two statements, one per view; each is prepared the first time a tablespace of its
			// kind is seen, and both are closed together at the end.
			PreparedStatement statement = null;
			PreparedStatement tstatement = null;
			try {
				Iterator it = getTablespaces().iterator();
				while (it.hasNext()) {
					StorageObject sto = (StorageObject)it.next();
					ResultSet rs = null;
					try{

						// Temporary tablespaces read dba_temp_files; all others read
						// dba_data_files.
						if (sto instanceof TemporaryTablespaceOracle) {
							if (tstatement == null) {
								StringBuffer buffer;
								buffer = new StringBuffer();
								buffer.append("SELECT").append(' ');
								buffer.append("FILE_NAME").append(',');
								buffer.append("TABLESPACE_NAME").append(',');
								buffer.append("BYTES").append(',');
								buffer.append("AUTOEXTENSIBLE").append(',');
								buffer.append("MAXBYTES").append(',');
								buffer.append("INCREMENT_BY").append(' ');
								buffer.append("FROM").append(' ');
								buffer.append("dba_temp_files").append(' ');
								buffer.append("WHERE").append(' ');
								buffer.append("TABLESPACE_NAME").append(' ');
								buffer.append('=').append(' ').append('?').append(' ');
								buffer.append("ORDER BY").append(' ');
								buffer.append("relative_fno").append(',');
								buffer.append("TABLESPACE_NAME");
								String sql = buffer.toString();
								tstatement = sqlConnection.prepareStatement(sql);
							}
							try {
								tstatement.setString(1, sto.getName());
								rs = tstatement.executeQuery();
							}catch(Exception se){
								if (se.getMessage().startsWith("ORA-00942"))
									LOGGER.error("MOHDatafileOracle.generate(): current connection user has no SELECT privilege on dba_temp_files");
								else
									LOGGER.error("MOHDatafileOracle.generate():", se);
							}
						}else{
							if (statement == null) {
								StringBuffer buffer;
								buffer = new StringBuffer();
								buffer.append("SELECT").append(' ');
								buffer.append("FILE_NAME").append(',');
								buffer.append("TABLESPACE_NAME").append(',');
								buffer.append("BYTES").append(',');
								buffer.append("AUTOEXTENSIBLE").append(',');
								buffer.append("MAXBYTES").append(',');
								buffer.append("INCREMENT_BY").append(' ');
								buffer.append("FROM").append(' ');
								buffer.append("dba_data_files").append(' ');
								buffer.append("WHERE").append(' ');
								buffer.append("TABLESPACE_NAME").append(' ');
								buffer.append('=').append(' ').append('?').append(' ');
								buffer.append("ORDER BY").append(' ');
								buffer.append("relative_fno").append(',');
								buffer.append("TABLESPACE_NAME");
								String sql = buffer.toString();
								statement = sqlConnection.prepareStatement(sql);
							}
							try{
								statement.setString(1, sto.getName());
								rs = statement.executeQuery();
							}catch(Exception se){
								if (se.getMessage().startsWith("ORA-00942"))
									LOGGER.error("MOHDatafileOracle.generate(): current connection user has no SELECT privilege on dba_data_files");
								else
									LOGGER.error("MOHDatafileOracle.generate():", se);
							}
						}                        
						StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
						if (rs != null) {
							long bytes;
							while (rs.next()) {
								String fileName = rs.getString("FILE_NAME");
								String sBytes = rs.getString("BYTES");
								try{
									// An unparsable BYTES value is logged and replaced by 1024.
									bytes = Long.parseLong(sBytes);
								}catch (Exception e1){
									LOGGER.error("MOHDatafileOracle.generate(): Error parsing \"BYTES\" - " + sBytes);
									bytes = 1024;
								}
								String autoextensible = rs.getString("AUTOEXTENSIBLE");
								String maxBytes = rs.getString("MAXBYTES");
								int incrementBy = rs.getInt("INCREMENT_BY");
								String tsName = rs.getString("TABLESPACE_NAME");

								// The data file is created in the design's set before its
								// tablespace is known, and assignToTablespace may remove it again.
								DataFileOracle dataFile = storage.getDataFileSet().createDataFile();

								dataFile.setFileName(fileName);
								// The model name is the last path segment while the full path
								// stays as the file name; for example, /u01/oradata/users01.dbf
								// gives users01.dbf.
								try{
									File file = new File(fileName);
									dataFile.setName(file.getName());
								}catch(Exception e){
									dataFile.setName(fileName);
								}
								stampModelObject(dataFile, "", fileName); //$NON-NLS-1$

								// Sizes divisible by 1024 are stored in K; for example, 104857600
								// bytes gives 102400 K. Others, such as 1000 bytes, keep the byte
								// count with an empty unit.
								if ((bytes % 1024) == 0){
									dataFile.setSize(bytes / 1024);
									dataFile.setMeasureUnit("K");
								}else{
									dataFile.setSize(bytes);
									dataFile.setMeasureUnit("");
								}
							// A null MAXBYTES stores -1, and a value equal to the literal below
							// leaves the maximum unset. Any other value is divided by 1024 into K;
							// for example, 2097152 gives 2048.0. A non-numeric value is ignored.
							if (maxBytes == null)
								dataFile.setMaxSize("-1");
							else{
								if (!maxBytes.equalsIgnoreCase("34359721984")){
									try{
										double maxSize = Double.parseDouble(maxBytes);
										dataFile.setMaxSize(String.valueOf(maxSize / 1024));
										dataFile.setMaxSizeUnit("K");
									}catch(Exception e){}
								}
							}
								// Values other than YES or NO leave autoextend unset.
								if ("YES".equalsIgnoreCase(autoextensible))
									dataFile.setAutoextend("ON");
								else if ("NO".equalsIgnoreCase(autoextensible))
									dataFile.setAutoextend("OFF");
								// INCREMENT_BY is multiplied by 8 and recorded in K; for example,
								// 128 gives 1024 K. A NULL INCREMENT_BY reads as 0.
								dataFile.setNextBlockSize(incrementBy * 8);
								dataFile.setNextBlockSizeUnit("K");

								assignToTablespace(dataFile, tsName, sto);
							}
							rs.close();
						}
					}finally{
						Closeables.close(rs);                            
					}
				}				
			}finally{
				Closeables.close(new PreparedStatement[]{statement, tstatement});
			}                
    	}
		TimeLog.log("Data File end");
    }
    
    /**
     * Links a data file to its tablespace. A TableSpaceOracle is linked directly whatever the
     * version. In a v9i design, a temporary tablespace copies the file's name, size, next size,
     * maximum size and autoextend onto itself, and the data file is removed; undo tablespaces are
     * linked. In a v10g design, temporary and undo tablespaces are linked directly. Any other
     * combination leaves the file unlinked.
     */
    private void assignToTablespace(DataFileOracle df, String tsName, StorageObject sto){
        StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
        
        if (sto instanceof TableSpaceOracle)
			df.setTableSpace((TableSpaceOracle)sto);
		else if (storage instanceof StorageDesignOraclev9i) {
			if (sto instanceof TemporaryTablespaceOracle){
				((DataFileOraclev9i)df).setTemporaryTablespace((TemporaryTablespaceOraclev9i)sto);
				TemporaryTablespaceOraclev9i tbls = (TemporaryTablespaceOraclev9i)sto;
				tbls.setFilename(df.getFileName());
				tbls.setSize(df.getSize());
				tbls.setNextBlockSize(df.getNextBlockSize());
				tbls.setMaxSize(df.getMaxSize());
				tbls.setAutoextend(df.getAutoextend());
				df.remove();
			}
			else if (sto instanceof UndoTablespaceOracle)
				((DataFileOraclev9i)df).setUndoTablespace((UndoTablespaceOracle)sto);
        } else if (storage instanceof StorageDesignOraclev10g) {
			if (sto instanceof TemporaryTablespaceOracle)
				((DataFileOraclev10g)df).setTemporaryTablespace((TemporaryTablespaceOraclev10g)sto);
			else if (sto instanceof UndoTablespaceOracle)
				((DataFileOraclev10g)df).setUndoTablespace((UndoTablespaceOracle)sto);
		}		
    }
    
    /**
     * Collects every tablespace into one new list: permanent first, then temporary, then undo.
     * This fixes the order in which files are imported.
     */
    private List getTablespaces(){
    	List list = new ArrayList();
		StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
		storage.getTableSpaceSet().addAllElementsTo(list);
		storage.getTemporaryTablespaceSet().addAllElementsTo(list);
		storage.getUndoTablespaceSet().addAllElementsTo(list);
		return list;
    }
}
