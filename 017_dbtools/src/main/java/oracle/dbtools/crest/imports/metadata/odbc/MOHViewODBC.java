/*
 * Overrides the view and column lookups of MOHView for generic drivers, choosing whether a
 * container name goes into the catalog or the schema argument. Unlike the base class, names are
 * passed without pattern escaping. A SQLException from the first getTables form is retried with
 * the container in the schema argument, and a failure there propagates.
 */
package oracle.dbtools.crest.imports.metadata.odbc;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.MOHView;

public class MOHViewODBC extends MOHView
{

  public MOHViewODBC(AbstractDBMExtractionHandler dbmeHandler)
  {
    super(dbmeHandler);
  }

  @Override
  protected ResultSet getTables(DatabaseMetaData dbmd, DBObject dbo, boolean all) throws SQLException
  {
    ResultSet rs = null;
    // on failure fall back to the schema based lookup
    if (getDbmeHandler().isSchemaBased()) {
      try {
        if (all) {
          // The schema-based branch passes a null name pattern in all mode, while its fallback
          // passes "%". For a single view it first passes the entry's schema as the catalog, and
          // moves it to the schema argument only after a SQLException.
          rs = dbmd.getTables(null, dbo.getName(), null, new String[]{"VIEW", "VIRTUAL_VIEW"});
        } else {
          rs = dbmd.getTables(dbo.getSchema(), null, dbo.getName(), new String[]{"VIEW", "VIRTUAL_VIEW"});
        } 
      } catch (SQLException e) {
        if (all) {
          rs = dbmd.getTables(null, dbo.getName(), "%", new String[]{"VIEW", "VIRTUAL_VIEW"});
        } else {
          rs = dbmd.getTables(null, dbo.getSchema(), dbo.getName(), new String[]{"VIEW", "VIRTUAL_VIEW"});
        } 
      }
    } else {
      try {
        if (all) {
          // Catalog-based sources take the entry's name as the catalog in all mode.
          rs = dbmd.getTables(dbo.getName(), null, null, new String[]{"VIEW", "VIRTUAL_VIEW"});
        } else {
          rs = dbmd.getTables(dbo.getSchema(), null, dbo.getName(), new String[]{"VIEW", "VIRTUAL_VIEW"});
        } 
      } catch (SQLException e) {
        if (all) {
          rs = dbmd.getTables(null, dbo.getName(), "%", new String[]{"VIEW", "VIRTUAL_VIEW"});
        } else {
          rs = dbmd.getTables(null, dbo.getSchema(), dbo.getName(), new String[]{"VIEW", "VIRTUAL_VIEW"});
        } 
      }
    }
    return rs;
  }

  @Override
  protected ResultSet getColumns(DatabaseMetaData dbmd, DBObject dboTableView) throws SQLException
  {
    ResultSet rs;

    try {
      // Any exception from the first call leads to the catalog form. For a catalog-based source
      // this repeats the same call.
      if (getDbmeHandler().isSchemaBased()) {
        rs = dbmd.getColumns(null, dboTableView.getSchema(), dboTableView.getName(), "%");
      } else {
        rs = dbmd.getColumns(dboTableView.getSchema(), null, dboTableView.getName(), "%");
      }
    } catch (Exception e) {
      rs = dbmd.getColumns(dboTableView.getSchema(), null, dboTableView.getName(), "%");
    }

    return rs;
  }

}
