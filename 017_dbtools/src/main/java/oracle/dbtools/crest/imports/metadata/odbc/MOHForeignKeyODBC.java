/*
 * Looks up the foreign keys a table imports through driver metadata. It first puts the table's
 * schema value in the argument the handler's schemaBased flag selects, schema or catalog. If that
 * call throws SQLException, the other position is tried, and any exception there is swallowed. The
 * result is null when both attempts fail.
 */
package oracle.dbtools.crest.imports.metadata.odbc;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.MOHForeignKey;
import oracle.dbtools.crest.model.design.relational.Table;

public class MOHForeignKeyODBC extends MOHForeignKey
{
  public MOHForeignKeyODBC(AbstractDBMExtractionHandler dbmeHandler)
  {
    super(dbmeHandler);
  }

  @Override
  protected ResultSet getImportedKeys(DatabaseMetaData dbmd, Table table) throws SQLException
  {
    ResultSet rs = null;
    // try the schema or catalog form first, then the other one
    if (getDbmeHandler().isSchemaBased()) {
      try {
        rs = dbmd.getImportedKeys(null, table.getSchema(), table.getName());
      } catch (SQLException e) {
        try {
          rs = dbmd.getImportedKeys(table.getSchema(), null, table.getName());
        } catch (Exception e1) {
          // ignore, rs stays null
        }
      }
    } else {
      try {
        rs = dbmd.getImportedKeys(table.getSchema(), null, table.getName());
      } catch (SQLException e) {
        try {
          rs = dbmd.getImportedKeys(null, table.getSchema(), table.getName());
        } catch (Exception e1) {
          // ignore, rs stays null
        }
      }
    }
    return rs;
  }

}
