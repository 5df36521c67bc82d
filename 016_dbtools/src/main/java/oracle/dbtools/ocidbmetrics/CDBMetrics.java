/*
 * Supplies the metric queries and grant script for monitoring a container database. FILES names
 * SQL resources read from the classpath folder /oracle/dbtools/ocidbmetrics/cdb/, and TABLES lists
 * the dictionary tables and views those queries read. getSetupScript turns TABLES into statements
 * that create a user and grant it read access. getSQL rewrites the two x$ table names so that a
 * non-SYS user reads them through the sys.x_ views.
 */
package oracle.dbtools.ocidbmetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CDBMetrics extends DBMetrics {
  
  final static private String[] FILES= {
      "ActiveSession.sql",
      "ActiveSessionHistory.sql",
      "ArchiveDest.sql",
      "ArchiveDestStatus.sql",
      "BackupDatafile.sql",
      "BackupRedolog.sql",
      "BackupSet.sql",
      "Containers.sql",
      "DBGAlertText.sql",
      "Database.sql",
      "DatabaseBlockCorruption.sql",
      "Datafile.sql",
      "DatafileHeader.sql",
      "EventMetric.sql",
      "ExtentMonitor.sql",
      "FailedRedef.sql",
      "HealthCheck.sql",
      "LogHistory.sql",
      "LogstdbyProgress.sql",
      "Osstat.sql",
      "Parameter.sql",
      "PdbSavedStates.sql",
      "RecoveryAreaUsage.sql",
      "RecoveryFileDest.sql",
      "ResourceLimit.sql",
      "RsrcMgrMetric.sql",
      "Services.sql",
      "Session.sql",
      "SqlPerf.sql",
      "Sqlstats.sql",
      "Switchover.sql",
      "Sysmetric.sql",
      "Tablespaces.sql",
      "TempFiles.sql",
      
 };
  
  final static private String[] TABLES= {
      "cdb_data_files",
      "cdb_free_space",
      "cdb_pdb_saved_states",
      "cdb_services",
      "cdb_tablespaces",
      "cdb_temp_files",
      "cdb_temp_free_space",
      "dba_hist_snapshot",
      "dba_logstdby_progress",
      "dba_pdbs",
      "v$active_services",
      "v$active_session_history",
      "v$archive_dest",
      "v$archive_dest_status",
      "v$backup_datafile",
      "v$backup_piece_details",
      "v$backup_redolog",
      "v$backup_set",
      "v$containers",
      "v$database",
      "v$database_block_corruption",
      "v$datafile",
      "v$datafile_header",
      "v$event_name",
      "v$eventmetric",
      "v$instance",
      "v$log_history",
      "v$osstat",
      "v$parameter",
      "v$recovery_area_usage",
      "v$recovery_file_dest",
      "v$resource_limit",
      "v$rsrcmgrmetric",
      "v$session",
      "v$sql",
      "v$sqlstats",
      "v$sysmetric",
      "v$system_parameter",
      "x$dbgalertext",
      "x$ksuse",
      
 };

  
  public String[] getFiles() {
    return FILES;
  }

  public String[] getTables() {
    return TABLES;
  }

  /**
   * A null username yields the placeholder [username]. Each v$ name is granted as v_$, so
   * v$session becomes v_$session. Each x$ table gets a drop, a create and a grant of a view named
   * x_ plus the rest of the name, so x$ksuse becomes x_ksuse. Every other table is granted under
   * its own name. Lines end in CRLF.
   */
  public String getSetupScript(String username) {
	String user=(username==null?"[username]":username);
    StringBuilder ret=new StringBuilder();
    ret.append("create user "+user+" identified by <passwd>;\r\n");
    ret.append("grant connect to "+user+";\r\n");
    for (String tab: TABLES) {
    	if (tab.startsWith("v$")) {
        ret.append("grant select on "+tab.replace("v$","v_$")+" to "+user+";\r\n");
    	} else if (tab.startsWith("x$")) {
    		ret.append("drop view x_"+tab.substring(2)+" ;\r\n");
    		ret.append("create view x_"+tab.substring(2)+" as select * from "+tab+";\r\n");
    		ret.append("grant select on  x_"+tab.substring(2)+" to  "+user+";\r\n");
      } else {
        ret.append("grant select on "+tab+" to "+user+";\r\n");
      }
    }
    return ret.toString();
  }
  
  
  /**
   * Returns one query text per FILES entry, in the same order.
   */
  public List<String> getALLSQL(String username) throws IOException {
    List<String> ret=new ArrayList<String>();
    for (String file:FILES) {
      ret.add(getSQL(username,file));
    }
    return ret;
  }


  /**
   * Reads the resource bytes and decodes them with the platform default charset. The check for sys
   * ignores case, so SYS keeps the raw x$ names. replaceAll takes a regex, which is why the dollar
   * sign is escaped.
   */
  public String getSQL(String username, String fileName) throws IOException {
    InputStream sqlInStream = this.getClass().getResourceAsStream("/oracle/dbtools/ocidbmetrics/cdb/"+fileName);
    String sql=new String(sqlInStream.readAllBytes());
    if (!username.equalsIgnoreCase("sys")) {
    	sql=sql.replaceAll("x\\$dbgalertext", "sys.x_dbgalertext");
    	sql=sql.replaceAll("x\\$ksuse", "sys.x_ksuse");
    }
    return sql;
  }
  
  public static void main(String[] args) {
	  CDBMetrics cdb=new CDBMetrics();
	  System.out.println(cdb.getSetupScript("C##MONITOR"));
  }
}
