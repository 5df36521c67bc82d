/*
 * Drives metadata import over generic drivers. getSchemas reads the driver metadata, stores the
 * product name and versions that getRDBMSSite later maps to a storage site, and sets the
 * schemaBased flag. That flag tells whether the source's containers are schemas or catalogs. The
 * table, foreign key and view handlers returned by getMOHObjects read it to decide which metadata
 * argument carries a container name. generateDesign runs the inherited import only when the
 * relational design's storage design is not the null one.
 */
package oracle.dbtools.crest.imports.metadata.odbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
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

/**
 *
 * DBMI client class
 *
 */
public final class DBMExtractionHandlerODBC extends AbstractDBMExtractionHandler
{
  private static final String DB_NAME_UDB = "UDB";
  private static final String DB_NAME_ORACLE = "ORACLE";
  private static final String DB_NAME_SQL_SERVER = "SQL SERVER";
  
  /**
   * Built on the first getMOHObjects call and reused, so later calls return the same handler
   * instances.
   */
  private List mohObjects = null;
    
  public DBMExtractionHandlerODBC(Design design)
  {
    super(design);
  }

  @Override
  public List getSchemas(Connection conn) throws SQLException {    
    boolean schemaInTable = false;
    List list = new ArrayList();
    if (conn != null) {
      DatabaseMetaData dbmd = conn.getMetaData();
      // Only the schema term, the support flag and the product values are used from these calls. A
      // Throwable is printed and otherwise ignored; if it occurs before the flag is assigned,
      // schemaInTable stays false and the catalog-first path runs.
      try {
        dbmd.isCatalogAtStart();
        String sch = dbmd.getSchemaTerm();
        // A driver whose term for containers is "schema" is treated as supporting schemas without
        // asking supportsSchemasInTableDefinitions.
        if ("schema".equalsIgnoreCase(sch))   {
          schemaInTable = true;
        } else {
          schemaInTable = dbmd.supportsSchemasInTableDefinitions();
        }
        dbmd.getCatalogTerm(); 
        dbProductName = dbmd.getDatabaseProductName();
        dbProductVersion = dbmd.getDatabaseProductVersion();
        dbMajorVersion = dbmd.getDatabaseMajorVersion();
      } catch (Throwable throwable ) {
        System.out.println(throwable.getMessage());
      }
      ResultSet resultSet = null;
      boolean isFirst = true;
      if (schemaInTable) {
        // check for schema first ResultSet metaData
        try {
             resultSet = dbmd.getSchemas();
             // If getSchemas has no rows, catalogs are listed instead. When it has rows, the
             // cursor already sits on the first one, so isFirst is cleared and that row is read
             // before the while loop.
             if (!resultSet.next()) {
              // check for catalog    
              resultSet = dbmd.getCatalogs();
              setSchemaBased(false);
             } else {
              isFirst = false;
              setSchemaBased(true);
             }
        } catch (SQLException ex) {
          // When getSchemas throws, the exception is dropped and catalogs are listed instead.
          if (resultSet != null) {
              resultSet.close();
          }
          // try catalogs instead
          resultSet = dbmd.getCatalogs();
          setSchemaBased(false);
        }
        // the result set may carry the catalog as a second column
        int colnum = 1;
        try {
          // If the column count cannot be read, colnum stays 1 and no catalog is set on the
          // entries.
          colnum = resultSet.getMetaData().getColumnCount();
        } catch (Exception e) {
            //Check ResultSet after called next method throws the exception,this exception can be ignored.
        }
              if (isSchemaBased()) {
                if (!isFirst) {
                  String schema = resultSet.getString(1);
                     DBObject dbo = new DBObject(false, schema);
                     if (colnum>1) {
                      String catalog = resultSet.getString(2);
                      dbo.setCatalog(catalog);
                     }    
                    list.add(dbo);
                }
                while (resultSet.next()) {
                   String schema = resultSet.getString(1);
                   DBObject dbo = new DBObject(false, schema);

                   if(colnum > 1) {
                    String catalog = resultSet.getString(2);
                    dbo.setCatalog(catalog);
                   }                    
                  list.add(dbo);
                } 
              } else {
                // In catalog mode the first column of each row becomes an entry's name, and no
                // catalog is set.
                if (!isFirst) {
                  String schema = resultSet.getString(1);
                    DBObject dbo = new DBObject(false, schema);
                    list.add(dbo);
                }
                while (resultSet.next()) {
                  String schema = resultSet.getString(1);               
                    DBObject dbo = new DBObject(false, schema);
                    list.add(dbo);
                }
              }              
              resultSet.close();
      } else {
              // Without schema support the order is reversed. Catalogs are tried first, and
              // getSchemas is used when there are none or when getCatalogs throws.
              try {   // ODBC 
                // check for catalogs
                resultSet = dbmd.getCatalogs();
                // check for a non-schema based result
                if (!resultSet.next()) {
                  resultSet = dbmd.getSchemas();
                  setSchemaBased(true);
                } else {
                  isFirst = false;
                  setSchemaBased(false);
                }
              } catch (SQLException ex) {
                if (resultSet != null) {
                  resultSet.close();
                }
                resultSet = dbmd.getSchemas();
                setSchemaBased(true);
              }
              // Same handling of the pre-read first row as the schema path. Only column 1 is read
              // here.
              if (!isFirst) {
                String schema = resultSet.getString(1);
                  DBObject dbo = new DBObject(false, schema);
                  list.add(dbo);
              }
              while (resultSet.next()) {
                  String schema = resultSet.getString(1);
                    DBObject dbo = new DBObject(false, schema);
                    list.add(dbo);
              }
              resultSet.close();
      }
    }
    return list;
  }

  @Override
  public List getMOHObjects() {
    if (mohObjects == null) {
      mohObjects = new ArrayList();
      mohObjects.add(new MOHTableODBC(this));
      mohObjects.add(new MOHForeignKeyODBC(this));
      mohObjects.add(new MOHViewODBC(this));
    }
    return mohObjects;
  }

  @Override
  public RDBMSSite getRDBMSSite() {
    
    // An unset major version of -1 is taken from the product version text up to the first dot; for
    // example, "11.2.0" gives 11. Text that does not parse as an integer leaves it at -1.
    if (dbMajorVersion == -1) {
      String version;
      if (dbProductVersion.indexOf('.')>-1) {
        version = dbProductVersion.substring(0, dbProductVersion.indexOf('.'));
      } else {
        version = dbProductVersion;
      }        
      try { 
        dbMajorVersion = Integer.parseInt(version); 
      } catch (Exception e) {
        // ignore
      }
    }
    RDBMSSiteSet rdbmsSiteSet = getDesign().getRDBMSSiteSet();
    // Only names containing one of these three literals are mapped by major version: 8 and 9 give
    // v9i, 10 gives v10g, 11 gives v11g, 12 gives v12c when the minor version is below 2 and
    // v12cR2 otherwise, and 20 or 21 give v20c. Any other product name gets v12cR2.
    if (dbProductName .toUpperCase().indexOf(DB_NAME_ORACLE) > -1 || dbProductName .toUpperCase().indexOf("HIVE")>-1 || dbProductName .toUpperCase().indexOf("IMPALA")>-1) {
      switch (dbMajorVersion) {
        case 8:
        case 9:
          return rdbmsSiteSet.get(StorageDesignOraclev9i.RDBMS_TYPE);
        case 10:
          return rdbmsSiteSet.get(StorageDesignOraclev10g.RDBMS_TYPE);
        case 11: 
          return rdbmsSiteSet.get(StorageDesignOraclev11g.RDBMS_TYPE);
        case 12:
          if (dbMinorVersion < 2) {
            return rdbmsSiteSet.get(StorageDesignOraclev12c.RDBMS_TYPE);
          } else {
            return rdbmsSiteSet.get(StorageDesignOraclev12cR2.RDBMS_TYPE);
          }
        case 20:
        case 21:        
            return rdbmsSiteSet.get(StorageDesignOraclev20c.RDBMS_TYPE);
        default:
        {
          // Other major versions, including -1, fall back to v12c for the two non-ORACLE names and
          // to v11g for ORACLE.
          if (dbProductName .toUpperCase().indexOf("HIVE")>-1 || dbProductName.toUpperCase().indexOf("IMPALA")>-1) {
            return rdbmsSiteSet.get(StorageDesignOraclev12c.RDBMS_TYPE);
          } else {
            return rdbmsSiteSet.get(StorageDesignOraclev11g.RDBMS_TYPE);
          }
        }
      }
    } else {
      return rdbmsSiteSet.get(StorageDesignOraclev12cR2.RDBMS_TYPE);
    }
  }
  
  @Override
  public void generateDesign(Connection conn, List selectedObjects, ImportLogger importLog) throws SQLException 
  {
    // only generate when a storage design is present
    if (!isNullStorageDesign(getDesign().getRelationalDesign().getStorageDesign())) {
      super.generateDesign(conn, selectedObjects, importLog);
    }
  }
}
