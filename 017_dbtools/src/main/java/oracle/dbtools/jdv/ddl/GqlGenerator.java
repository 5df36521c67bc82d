package oracle.dbtools.jdv.ddl;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.jdv.model.JDVConstants;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.mle_js.ExpNode;

public class GqlGenerator implements JDVConstants {
  /**
  * @param json - handled transient json definition (Json Relational Duality View model)
  * @param includeSchema
  * includeSchema indicates if schema owner must be included into declaration of GQL query
  * @param queryOnly indicates that query has to be generated only, it's usable for MLE modules
  * @return GraphQL query definition from view supported metadata
  */
  public static String getGQLQuery(String json, boolean includeSchema, boolean queryOnly){
    JDVView view = getView(json);
    return getGQLQuery(view, includeSchema, queryOnly);
  }

  /**
  * @param view - json relational duality view
  * @param includeSchema
  * includeSchema indicates if schema owner must be included into declaration of GQL query
  * @param queryOnly indicates that query has to be generated only, it's usable for MLE modules
  * @return GraphQL query definition from view supported metadata
  */
  public static String getGQLQuery(JDVView view, boolean includeSchema, boolean queryOnly){
    // Indentation starts at depth 0 for the root table; each nested level adds one tab.
    ExpNode.StringAdd res = new ExpNode.StringAdd();
    addTable(view.getDefinition(), 0, res, includeSchema, queryOnly);

    return res.toString();
  }

  /**
   * Generate GQL query definition starting from the rootTable
   * 
   * @param rootTable
   * @param includeSchema
   * indicates if schema owner must be included into declaration of GQL query
   * 
   * @param queryOnly
   *          indicates that query has to be generated only, it's usable for MLE modules
   */
  public static String getGQLQueryOnRoot(JDVElement rootTable, boolean includeSchema,
      boolean queryOnly) {
    ExpNode.StringAdd res = new ExpNode.StringAdd();
    addTable(rootTable, 0, res, includeSchema, queryOnly);

    return res.toString();
  }

	/**
  * @param json - handled transient json definition (Json Relational Duality View model)
  * @param update indicates whether ddl statement should contain "CREATE OR REPLACE" or "CREATE"
  * @param includeSchema
  * @return JDV definition from view supported metadata
	 */
  public static String getViewDefinition(String json, boolean update, boolean includeSchema){
		return getViewDefinition(json, update, includeSchema, false, false); 
	}

	/**
  * @param json - handled transient json definition (Json Relational Duality View model)
  * @param update indicates whether ddl statement should contain "CREATE OR REPLACE" or "CREATE"
  * @param includeSchema
  * <p>Indicates whether schema owner should be added as explicit prefix to the name on each place where
  * it's included
  * @param queryOnly indicates that result shouldn't contain "CREATE..." part
  * @param checkMixedCase indicates if mixed case of names should be explicitly applied with double quotes
  * @return JDV definition from view supported metadata
  */
  public static String getViewDefinition(String json, boolean update, boolean includeSchema, boolean queryOnly, boolean checkMixedCase){
    JDVView view = getView(json);

    return getViewDefinition(view, update, includeSchema, queryOnly, checkMixedCase);
  }

	/**
  * @param view - json relational duality view
  * @param update indicates whether ddl statement should contain "CREATE OR REPLACE" or "CREATE"
  * @param includeSchema
  * <p>Indicates whether schema owner should be added as explicit prefix to the name on each place where
  * it's included
  * @return JDV definition from view supported metadata
	 */
	public static String getViewDefinition(JDVView view, boolean update, boolean includeSchema) {
		return getViewDefinition(view, update, includeSchema, false, false);
	}

	/**
   * @param view - json relational duality view
   * @param update indicates whether ddl statement should contain "CREATE OR REPLACE" or "CREATE"
   * @param includeSchema
   *          <p>
   *          Indicates whether schema owner should be added as explicit prefix to the name on each
   *          place where it's included
   * @param queryOnly
   *          {@code true} indicates that result shouldn't contain "CREATE..." part and what we will
   *          have on output is the script of a SQL query with SELECT ... GRAPHQL script. It can be
   *          used for MLE modules in JDV definition processing
   * @param checkMixedCase indicates if mixed case of names should be explicitly applied with double quotes
   * @return JDV definition from view supported metadata
	 */
  public static String getViewDefinition(JDVView view, boolean update, boolean includeSchema, boolean queryOnly, boolean checkMixedCase) {
     
	  // The view owner is applied to the tables before generation, because addTable compares each
	  // table's owner with the view owner to decide on the schema prefix.
	  view.applyViewOwnerToTables();
	  
	  if (!queryOnly) { // return view creation script preceded by gql query
	  
		  return getCreatePart(view,update,includeSchema,checkMixedCase) + "\n"
			          + getGQLQuery(view, includeSchema, queryOnly) + "\n;"
			          + (view.hasCommentInRdbmsDefined()? ("\n\n" + SqlGenerator.getCommentDDL(view,checkMixedCase)) : "");
		      
	  } else { // return GQL query wrapped in sql select statement
		  
		  // The GraphQL text is embedded in a SQL string literal; addTable doubles single quotes
		  // in filters for this case.
		  return "SELECT * from GRAPHQL('" + getGQLQuery(view, includeSchema, queryOnly) + "')\n;";		  
	  }
  }

  private static String getCreatePart(JDVView view, boolean update, boolean includeSchema, boolean checkMixedCase) {
  	
	String res = "CREATE";
	  
	if (update){
		res = res + " OR REPLACE";
	}
	
  res = res + " FORCE";
  
   // A missing editionable value means EDITIONABLE.
   if (getBoolean(view.getEditionable(), true)) { // true by default
     res = res + " EDITIONABLE";
   } else {
     res = res + " NONEDITIONABLE";
   }

   res = res + " JSON RELATIONAL DUALITY VIEW ";
   
   if (includeSchema && view.getView_owner() != null) {
     res = res + getName(view.getView_owner()) + ".";
   }
   res = res + getName(view.getView_name(), checkMixedCase);
   res = res + "\n AS ";
  
   return res;
 }

  private static void addTable(JDVElement table, int position, ExpNode.StringAdd res, boolean includeSchema, boolean queryOnly){

	  String tableName = StringUtils.unQuote(table.getName());
    String key = getKey(table.getJson_key_name());
    // The schema prefix is written when requested, or when the table belongs to a schema other
    // than the view's.
    boolean addSchema = includeSchema || (table.getTable_owner() != null && !table.getTable_owner().equals(table.getView_owner()));
	
    boolean unnested = getBoolean(table.getUnnested(), false);
	  
    // An unnested table is written with its bare name and @unnest; neither a key nor a schema
    // prefix is emitted for it.
    if (!unnested) {
      if (key != null && !key.isEmpty()) {
        res.addTabs(key, position);
        res.addText(((addSchema)? (getName(table.getTable_owner()) + ".") : "") +
        getName(tableName));
      } else {
        res.addTabs(((addSchema)? (getName(table.getTable_owner()) + ".") : "") +
        getName(tableName), position);
      }
    } else {
        res.addTabs(getName(tableName), position);
       res.addText(" @unnest");
    }
	
    if (!queryOnly) { // annotations are not generated for a plain query
      // Check defaults to true, so only an explicit false produces @nocheck. Insert, update and
      // delete default to false.
      if (!getBoolean(table.getCheck(), true)) { // true by default
        res.addText(" @nocheck");
      }

      if (getBoolean(table.getAllow_insert(), false)) {
        res.addText(" @insert");
      }

      if (getBoolean(table.getAllow_update(), false)) {
        res.addText(" @update");
      }

      if (getBoolean(table.getAllow_delete(), false)) {
        res.addText(" @delete");
      }
    }
   
    String filter = table.getTableFilter();
    if (filter != null) {
    	
      // Double quotes are stripped from non-GraphQL filters because the filter is placed inside a
      // double-quoted sql argument.
      if (!table.isGqlTablefilter()) {
        filter = removeDoubleQuotes(filter);
      }
      
      if (queryOnly) { // when it's query, the sql filtering expression should have double single quotes as it goes into query as input string value
    	  filter = replaceSingleQuote(filter);
      }
    }
    
    if (filter != null && !filter.isEmpty()) {
      res.addNL_Tabs("@where (sql: \"" + filter + "\")", position + 1);
    }
      
	if (table.getFkColumns() != null) {

		// The link is omitted only for an unnested table with one-to-one cardinality.
		if (!unnested || !table.isOneToOneCardinality() ) {
			res.addNL_Tabs(" @link (to : [" + table.getFkColumns() + "])", position + 2);
		}

    } else if (table.getOther_FkColumns() != null) {
      res.addNL_Tabs(" @link (from : [" + table.getOther_FkColumns() + "])", position + 2);
    } 

    res.addText(" {");
    addElements(table, getName(tableName), table.getElements(), position, res, includeSchema, queryOnly);
    res.addNL_Tabs("}", position);
  }  
  
  public static String replaceSingleQuote(String input) {
	  // Doubles each single quote, so O'Brien becomes O''Brien, for embedding in a SQL literal.
	  return input.replaceAll("\\'","\\'\\'");
  }
  
  public static String removeDoubleQuotes(String input) {
	  
      String ch = "\"";

 	   String res = input; 
 	   // One replace already removes every occurrence, so the loop ends after a single pass.
 	   while(res.indexOf('\"') > -1) {
 		   res = res.replace(ch, "");
 	   }
 	   return res;
    }

  private static void addColumn(JDVElement element, int position, ExpNode.StringAdd res, JDVElement table, boolean queryOnly){
	  
	  boolean tableCheck = getBoolean(table.getCheck(), true);
	  boolean tableUpdate = getBoolean(table.getAllow_update(), false);
	  
    String key = getKey(element.getJson_key_name());
    if (key != null && !key.isEmpty() && !element.isFlexColumn()) {
      res.addTabs(key, position);
      res.addText(getName(element.getColumn_name()));
    } else {
      res.addTabs(getName(element.getColumn_name()), position);
    }

    String withClause = ""; // annotations appended after the column name
    String check = null;
    if (!queryOnly) {
    	
    	// Primary key columns never get a check annotation.
    	if (!element.isPkColumn()) { // check clause is not applicable to Pk id key
    	
		    check = element.getCheck();
		    if (check != null) {
		      if ("false".equalsIgnoreCase(check)) {
		    	// Column annotations are written only where they differ from the table's setting,
		    	// since the column inherits it otherwise.
		    	if (tableCheck) withClause = " @nocheck"; // redundant when the table already has nocheck
		      } else {
			      if (!tableCheck) withClause = " @check";
			    }
		    }
    }
    
    String update = element.getAllow_update();
    if (update != null) {
      if ("false".equalsIgnoreCase(update)) {
        if (tableUpdate) withClause = withClause + " @noupdate";
      } else {
	      if (!tableUpdate) withClause = withClause + " @update";
	    }
    }
    }

    if (getBoolean(element.getIs_flex_col(), false) ) {
    	
      // Appends "(conflict: X)" only for a known resolution; otherwise @flex is written alone.
      withClause = withClause + " @flex " + getFlexConflictResolution(element);
    }

    if (!withClause.isEmpty()){
      res.addText(withClause);
    }

  }
  
	private static Set<String> conflicts = new HashSet<String>();
	
	static {
		conflicts.add("KEEP_NESTED");
		conflicts.add("IGNORE");
		conflicts.add("ARRAY");
		conflicts.add("ERROR");
	}

  private static String getFlexConflictResolution(JDVElement element) {
    
	if (getBoolean(element.getIs_flex_col(), false)) {
		
    	String choice = element.getConflictResolutionOnFlex();
    	if (choice != null) choice = choice.toUpperCase(Locale.ROOT);
    	if (conflicts.contains(choice)) return "(conflict: " + choice + ")";
    	
    }
    return "";
  }

  private static void addElements(JDVElement table, String tableName, List<JDVElement> list, int position, ExpNode.StringAdd res, boolean includeSchema, boolean queryOnly){
    // Tracks the nest keys already emitted so that each nest group is written once, where its
    // first column appears.
    Set<String> addedNested = new HashSet<String>();
    Map<String, List<JDVElement>> nested = createNestingMap(list);
    for(JDVElement el : list){
      if(!el.isTable()) {
        if (el.getNestedKey() != null && !el.getNestedKey().isEmpty()){
          // The check uses the column's nest key, which addNestedColumns records for the group,
          // so later members of an emitted group are skipped.
          if(!addedNested.contains(el.getNestedKey())) {
            addNestedColumns(tableName, el.getNestedKey() ,nested ,addedNested , position+1, res, table, queryOnly);
            addedNested.add(el.getNestedKey());
          }
        } else {
          res.addNL();
          addColumn(el, position + 1, res, table, queryOnly);
        }
      } else {
        res.addNL();
        addTable(el, position + 1, res, includeSchema, queryOnly);
      }
    }
  }

  private static void addNestedColumns(String tableName, String nestedKey , Map<String, List<JDVElement>> nested, Set<String> addedNested, int position, ExpNode.StringAdd res, JDVElement table, boolean queryOnly) {

    String key = getKey(nestedKey);
    List<JDVElement> list = nested.get(nestedKey);
    // Nothing is written when the nest key is empty or has no columns.
    if(key != null && !key.isEmpty() && list != null && list.size() > 0){
      res.addNL_Tabs(key, position);
      res.addText(tableName).addText(" @nest {");
      for (JDVElement el: list){
        res.addNL();
        addColumn(el, position+1, res, table, queryOnly);

        addedNested.add(nestedKey);
      }
      res.addNL_Tabs("}", position);
    }
  }

  private static Map<String, List<JDVElement>> createNestingMap(List<JDVElement> list){
    Map<String, List<JDVElement>> map = new HashMap<String, List<JDVElement>>();
    for(JDVElement el : list) {
      if (el.getNestedKey() != null && !el.getNestedKey().isEmpty()) {
        List<JDVElement> nested = map.get(el.getNestedKey());
        if (nested == null) {
          nested = new ArrayList<JDVElement>();
          map.put(el.getNestedKey(), nested);
        }
        nested.add(el);
      }
    }
    return map;
  }

  private static boolean getBoolean(String value, boolean defValue){
    if (value == null) {
      return defValue;
    } 
    // Accepts "true" or "1" in any case; any other non-null value is false.
    return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value);
  }
 
  private static String getName(String name) {
	  return getName(name, false);
  }
	
private static String getName(String name, boolean checkMixedCase) {
    // A valid identifier is lowercased, unless mixed-case checking is on and the name is mixed
    // case. Any other name is wrapped in double quotes unless it is already quoted.
    if (Quoting.isValidIdentifier(name) && (!checkMixedCase || !Quoting.isMixedCase(name))) {
      return name.toLowerCase(Locale.ROOT);
    } else {
    	if (!Quoting.isQuoted(name)) {
	      return "\"" + name + "\"";
	    }
      return name;
    }
  }

  private static String getKey(String key) {
    if (key != null && !key.isEmpty()) {
      // A non-empty key becomes a "key : " prefix; otherwise an empty string is returned.
      return key + " : ";
    }
    return "";
  }

  /**
  * @param json
  * @return JsonObject
  * created from json definition
  */
  public static JsonObject getJSON(String json){
    InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    return Json.createReader(stream).readObject();

  }

  /**
  * @param json
  * @return JDVView
  * created from json definition
  */
  public static JDVView getView(String json){

    JDVView view = new JDVView();
    JSONToPropertiesObject transformer = new JSONToPropertiesObject();

    transformer.transformToObject(view, json);
    return view;

  }
}
