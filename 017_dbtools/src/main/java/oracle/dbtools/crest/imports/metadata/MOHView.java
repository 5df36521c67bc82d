/*
 * Imports database views into the relational design in two phases. extract lists the views of each
 * selected schema as DBObject entries, and generate turns each selected entry of type VIEW into a
 * TableView with one view element per column. The catalog lookups go through the overridable
 * getTables and getColumns, so subclasses can change how the metadata is queried. View text comes
 * either from parsing "describe formatted" output or from information_schema.views through
 * getViewDefinition. That method shares two prepared statements with generate, which resets them
 * at the start and closes them in its finally block.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

/**
 * DBMI MOH Views
 *
 */
public class MOHView extends AbstractMOHandler
{
  /**
   * Query for a view definition by name and schema. getViewDefinition creates it on first use, and
   * it is reused for the rest of one generate call.
   */
  PreparedStatement viewDefSt;
  /**
   * The same query without the schema filter, used when the DBObject has no schema.
   */
  PreparedStatement nullSchemaSt;
  public static final String OBJECT_TYPE = "VIEW";

  public MOHView(AbstractDBMExtractionHandler dbmeHandler)
  {
    super(dbmeHandler);
  }

  @Override
  public String getType() {
    return OBJECT_TYPE;
  }  

  /**
   * Can be overridden if necessary.
   * If all is true then the dbo.getName() supplies the schema name.
   * @param dbmd
   * @param dbo
   * @param all
   * @return the result set
   * @throws SQLException
   */
  protected ResultSet getTables(DatabaseMetaData dbmd, DBObject dbo, boolean all) throws SQLException
  {
    // With all set, dbo stands for a schema, and every view and virtual view in it is listed
    // through the "%" name pattern. Otherwise dbo is one view, and its name passes through
    // MOHTable.escapePattern before it is used as the name pattern.
    if (all) {
      return dbmd.getTables(null, dbo.getName(), "%", new String[]{"VIEW", "VIRTUAL_VIEW"});
    } else {
      return dbmd.getTables(null, dbo.getSchema(), MOHTable.escapePattern(dbmd, dbo.getName()), new String[]{"VIEW", "VIRTUAL_VIEW"});
    }    
  }
  
  /**
   * Can be overridden if necessary.
   * @param dbmd
   * @param dboTableView
   * @return the ResultSet
   * @throws SQLException
   */
  protected ResultSet getColumns(DatabaseMetaData dbmd, DBObject dboTableView) throws SQLException {
    // generate reads column 4 of each row as the column name. The "%" pattern asks for every
    // column of the view.
    return dbmd.getColumns(null, dboTableView.getSchema(), MOHTable.escapePattern(dbmd, dboTableView.getName()), "%");
  }

  @Override
  public List extract(Connection sqlConnection, List schemas) throws Exception
  {
    List list = new ArrayList();
    DatabaseMetaData dbmd = sqlConnection.getMetaData();
    for (Iterator it = schemas.iterator(); it.hasNext();) {
      DBObject dboNext = (DBObject) it.next();
       // Unselected schemas are skipped. Each selected one is queried in all mode, so its name
       // acts as the schema pattern.
       if (dboNext.isSelected()) {
        try (ResultSet rs = getTables(dbmd, dboNext, true)) {
          while (rs.next()) {
            String objName = rs.getString("TABLE_NAME");
            // Column 2 of a getTables row is the schema, and drivers without schemas return null
            // there. For example, a view with a null schema listed under entry SALES is recorded
            // with schema SALES.
            String schema = rs.getString(2);
            if (schema == null) {
              schema = dboNext.getName();
            }
            DBObject dbo = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), objName, OBJECT_TYPE, schema);
            list.add(dbo);
          }
          rs.close();
        }
      }
    }
    return list;
  }
  
  @Override
  public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog)  throws SQLException
  {
    // Cleared so that getViewDefinition prepares new statements on this connection instead of
    // reusing ones from an earlier call.
    viewDefSt = null;
    nullSchemaSt = null;
    try {
      // The first view handled by the generic branch always tries information_schema. Later views
      // try it only while isSupportInformation_Schema reports that it worked.
      boolean first = true;
      DatabaseMetaData dbmd = sqlConnection.getMetaData();
      String dbProductName = dbmd.getDatabaseProductName().toUpperCase();
      String syntaxProvider = null;
      // Picks the first DB_SYNTAX_PROVIDERS entry that the upper-cased product name starts with.
      // If none matches it stays null, and no syntax provider is set on any view.
      for (int i = 0; i < AbstractView.DB_SYNTAX_PROVIDERS.length; i++) {
        if (dbProductName.startsWith(AbstractView.DB_SYNTAX_PROVIDERS[i].toUpperCase())) {
          syntaxProvider = AbstractView.DB_SYNTAX_PROVIDERS[i];
          break;
        }
      }
      for (int i = 0; i < selectedObjects.size(); i++) {
        DBObject dboTableView = (DBObject) selectedObjects.get(i);
        // Entries of other types in the shared selection are skipped and not counted in the import
        // log.
        if (OBJECT_TYPE.equalsIgnoreCase(dboTableView.getType())) {
          // This is an equality test, not a prefix test, so only a product name equal to this
          // literal, ignoring case, takes the describe formatted path.
          if ("Hive".equalsIgnoreCase(dbProductName)) {
            // Hive: read columns and view text from "describe formatted"
            Statement stmt = sqlConnection.createStatement();
            String sql = "describe formatted "+ dboTableView.getName();
            // col turns on at the "# col_name" header row, and empty flips on each blank first
            // cell while col is on. Column rows are read only while both are true, so the first
            // blank row opens the column block and the second blank row ends it.
            boolean col  = false;
            boolean empty = false;
            try (ResultSet rs = stmt.executeQuery(sql)) {
              if (rs != null) {
                boolean defStarted = false;
                // create table view parent for elements
                TableView tableView = this.getDesign().getRelationalDesign().getTableViewSet().createTableView(null);
                tableView.setSchema(dboTableView.getSchema());
                tableView.setName(dboTableView.getName());
                while (rs.next()) {
                  String val = rs.getString(1);
                  if ("# col_name".equals(val.trim())) {
                    col = true;
                  } else if (col && (val == null || "".equals(val.trim()))) {
                    empty = !empty;
                    if (!empty) {
                      col = false;
                    }
                  } else if (col && empty) {
                    // create the view element for this column row
                    String col_name = val.trim();
                    // The second cell of a column row holds the data type. This branch stores it;
                    // the generic branch below does not.
                    String dataType = rs.getString(2);
                    AbstractViewElement cvExp = tableView.createViewElement(tableView.getDesignPart());
                    cvExp.setName(col_name);
                    cvExp.setHeaderAlias(col_name);
                    stampModelObject(cvExp, tableView.getName(),col_name);
                    cvExp.setDesign(tableView.getDesign());
                    cvExp.setAlias(col_name);
                    cvExp.setDataType(dataType);
                    cvExp.setContainer(tableView);
                    tableView.add(cvExp);
                  } else if ("View Original Text:".equals(val.trim())) {
                    String usql = rs.getString(2);
                    tableView.setUserDefined(true);
                    tableView.setUserDefinedSQL(parseAsSelect(usql));
                    defStarted = true;
                  } else if ("View Expanded Text:".equals(val.trim())) {
                    // don't add the View Expanded Text
                    defStarted = false;
                  } else if (defStarted) {
                    // continuation lines of the original view text
                    String usql = tableView.getUserDefinedSQL();
                    tableView.setUserDefined(true);
                    // Each continuation re-parses the whole accumulated text with parseAsSelect,
                    // then appends a newline and the row's first cell.
                    tableView.setUserDefinedSQL(parseAsSelect(usql) +"\n" + val);
                  }
                }
                rs.close();
              }
            }
          } else {
            // Looks up this single view, so a TableView is built only when the view is found. A
            // missing view builds nothing but is still counted in the import log below.
            try (ResultSet rs = getTables(dbmd, dboTableView, false)) {
              if (rs != null) {
                if (rs.next()) {
                  TableView tableView = this.getDesign().getRelationalDesign().getTableViewSet().createTableView(null);
                  tableView.setSchema(dboTableView.getSchema());
                  tableView.setName(dboTableView.getName());
                  stampModelObject(tableView, dboTableView);
                  if (first || isSupportInformation_Schema()) {
                    first = false;
                    getViewDefinition(sqlConnection, tableView, dboTableView);
                    // The syntax provider is set only when the user-defined SQL is not the empty
                    // string, that is, after a definition row was read.
                    if (syntaxProvider != null && !"".equals(tableView.getUserDefinedSQL())) {
                      tableView.setSyntaxProvider(syntaxProvider);
                    }
                  }             
                  try (ResultSet rsc = getColumns(dbmd, dboTableView)) {
                    if (rsc != null) {
                      while (rsc.next()) {
                        // Column 4 is the column name. No data type is copied in this branch.
                        String col_name = rsc.getString(4);
                        AbstractViewElement cvExp = tableView.createViewElement(tableView.getDesignPart());
                        cvExp.setName(col_name);
                        cvExp.setHeaderAlias(col_name);
                        stampModelObject(cvExp, tableView.getName(),col_name);
                        cvExp.setDesign(tableView.getDesign());
                        cvExp.setAlias(col_name);
                        cvExp.setContainer(tableView);
                        tableView.add(cvExp);
                      }
                      rsc.close();
                    }
                  }
                }
             }
             if (rs != null) {
               rs.close();
             }
            }
          }
          importLog.incrementImportedStatements();
        }
      }
    } finally {
      // Closes whichever shared statements getViewDefinition created, including when a view
      // throws.
      Closeables.close(viewDefSt, nullSchemaSt);
    }
  }
  
  /**
   * If the text after AS is in brackets, unwrap it; else return the text unchanged.
   * @param userDef
   * @return String
   */
  private String parseAsSelect(String userDef) {
    // The text is split around AS with the Token helpers. The bracketed content is kept and
    // rejoined with " AS " only when both sides are non-empty and the part after AS starts with
    // "(". Any other text is returned as given.
    String beforeAs = Token.getStringBefore2(userDef, "AS");
    String afterAs = Token.getStringAfter(userDef, "AS");
    if(!"".equals(beforeAs) && !"".equals(afterAs) && afterAs.startsWith("(") ) {
      afterAs = Token.getValBetweenBrackets(afterAs);
      return beforeAs + " AS " + afterAs;
    } else {
      return userDef;
    }
  }
  
  /**
   * Reads the view definition from information_schema.views and records whether it is supported.
   * @param sqlConnection
   * @param tableView
   * @param dbo
   */
  private void getViewDefinition(Connection sqlConnection, TableView tableView, DBObject dbo) {
    ResultSet rs = null;
    try {
      // A non-empty schema selects the two-parameter query. A null or empty schema matches on the
      // view name alone, and only the first returned row is used.
      if (dbo.getSchema() != null && !"".equals(dbo.getSchema())) {
        // Prepared once per generate call and then rebound for each view.
        if (viewDefSt == null) {
          String query = "select view_definition from information_schema.views where table_name = ? and table_schema = ?";
          viewDefSt = sqlConnection.prepareStatement(query);
        }
        viewDefSt.setString(1, dbo.getName());
        viewDefSt.setString(2, dbo.getSchema());
        rs = viewDefSt.executeQuery();
      } else {
        if (nullSchemaSt == null) {
          String query = "select view_definition from information_schema.views where table_name = ?";
          nullSchemaSt = sqlConnection.prepareStatement(query);
        }
        nullSchemaSt.setString(1, dbo.getName());
        rs = nullSchemaSt.executeQuery();
      }
      if (rs != null) {
        if (rs.next()) {
          String view_def = rs.getString(1);
          // The stored definition is rebuilt as CREATE VIEW, the view name, a newline, AS and the
          // unwrapped body from the first row.
          String definition = "CREATE VIEW "+ tableView.getName();
          tableView.setUserDefinedSQL(definition + " \nAS \n" + parseAsSelect(view_def));
          tableView.setUserDefined(true);
        }
        rs.close();
      }
      // Reached once the query ran, even if no row matched, so later views keep using
      // information_schema.
      setSupportInformation_Schema(true);
    } catch (SQLException e) {
      // Any SQL failure marks information_schema as unsupported, so generate stops trying it for
      // later views. This view keeps its columns but gets no definition.
      setSupportInformation_Schema(false);
      Logger.error(e);
    } finally {
      Closeables.close(rs);
    }
  }

}
