/*
 * Produces JSON text in two ways. Lists of design tables or other design objects are streamed to a
 * Writer by the JSON transformer registered for each class, with a fixed set of property names
 * left out. A duality-view element tree is rendered as JSON Schema text by recursive descent.
 * addTable writes each table as an object or an array of objects, and addElements writes its
 * columns, nested column groups and child tables in list order, each child table recursing back
 * into addTable. Indent depth and the per-level order number are passed down as arguments.
 */
package oracle.dbtools.jdv.dbimport;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.metadata.JSONObjToStreamTransformer;
import oracle.dbtools.crest.model.metadata.MDTransformationManager;
import oracle.dbtools.crest.model.metadata.XMLTransformationManager;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.mle_js.ExpNode;

public class Transform {
	/**
	 * Property names withheld from the JSON output, merged with the transformer's own skip list in
	 * getExcludeProperties; as a set, repeated names count once.
	 */
	static Collection<String> exclude = new HashSet<String>();
	static String PHYS_PROPS = "physicalProperties";
	static{
		exclude.add(PHYS_PROPS);
		exclude.add("class");         
		exclude.add("sourceObjSchema");
        exclude.add("sourceObjName");
        exclude.add("allowTypeSubstitution");
        exclude.add("typeID");
        exclude.add("dwhType");    
        exclude.add("abbreviation");
        exclude.add("oidIsPK");
        exclude.add("spatialTable");
        exclude.add("userDefinedOid");
        exclude.add("onPrebuiltTable");
        exclude.add("tableSpace");
        exclude.add("logging");
        exclude.add("organization");
        exclude.add("oracleLogTable");
        exclude.add("rowArchival");
        exclude.add("partitioned");
        exclude.add("impliedFKeys");
        exclude.add("materializedQueryTable");
        exclude.add("partitioned");
        exclude.add("blockChainTable");             
        exclude.add("blockChainDatFormatVersion");
        exclude.add("blockChainHashAlgorithm");
        exclude.add("rowDeleteretentionDays");
        exclude.add("rowDeleteretentionLock");
        exclude.add("tableDropRetentionDays");
        exclude.add("formulaDesc");
        exclude.add("sourceType");         
        exclude.add("allowSubtypeSubstitution");         
        exclude.add("use");         
        exclude.add("reference");         
        exclude.add("restrictedTypeSubstitution");         
        exclude.add("defaultValue");         
        exclude.add("constraintValue");         
        exclude.add("defaultOnNull");         
        exclude.add("computed");         
        exclude.add("maskingType");         
        exclude.add("previousColumn");         
        exclude.add("autoIncrementColumn");         
        exclude.add("identityColumn");         
        exclude.add("autoIncrementMinValue");         
        exclude.add("autoIncrementMaxValue");         
        exclude.add("nncDeferrable");         
        exclude.add("nncInitiallyImediate");         
        exclude.add("nncEnable");   
        exclude.add("nncValidate");         
        exclude.add("checkDeferrable");         
        exclude.add("checkInitiallyImediate");         
        exclude.add("checkEnable");         
        exclude.add("listOfRanges");         
        exclude.add("checkValidate");         
        exclude.add("jsonColumn");         
        exclude.add("jsonDataGuide");         
        exclude.add("nestedColumns");         
        exclude.add("constraintName");         
        exclude.add("notNullConstraintName");         
        exclude.add("fkElement");         
        exclude.add("autoIncrementCache");
        exclude.add("oidKey");
        exclude.add("dimensionsNumber");
        exclude.add("geodetic");
        exclude.add("indexExpression");
        exclude.add("isSurrogateKey");
        exclude.add("constraintDeferrable");
        exclude.add("constraintInitiallyImediate");
        exclude.add("constraintEnable");
        exclude.add("constraintRely");
        exclude.add("constraintValidate");
        exclude.add("bitmapIndex"); 
        exclude.add("proxyProperties");
        exclude.add("indexType");
        exclude.add("indexDomainParameters");
        exclude.add("containerLongName");
        exclude.add("deleteRule");
        exclude.add("transferable");
        exclude.add("rely");
        exclude.add("skipFKIndex");

        exclude.add("tableCheckConstraints");  
        exclude.add("validTimeDimensions"); 
        exclude.add("spatialDefinitions"); 
        exclude.add("identiyColumn");
	}
    /**
     * Returns null when no transformers are registered for the class or its object-to-JSON
     * transformer is not a JSONObjToStreamTransformer.
     */
    static JSONObjToStreamTransformer getToJsonTransformer( Class clazz){
 	   MDTransformationManager trMan = XMLTransformationManager.getInstance().getMDTransformationManager();
 	   MDTransformationManager.TrObjects trs = trMan.getTransformersFor(clazz);
 	   if(trs == null || trs.getFromObjectToJsonStreamTransformer() ==  null 
 			   || !( trs.getFromObjectToJsonStreamTransformer() instanceof JSONObjToStreamTransformer)
 			  ){
 		   return null;
 	   }
       return (JSONObjToStreamTransformer)trs.getFromObjectToJsonStreamTransformer(); 
    }

    /**
     * Builds a new list on every call, so the loops below fetch a fresh copy for each object.
     */
    static List<String> getExcludeProperties(){
        List<String> res = new ArrayList<String>( JSONObjToStreamTransformer.POPERTIES_TO_SKIP);
 	   res.addAll(exclude);
        return res;
    }
 	/**
 	 * Writes {"propName":[...]} with one entry per table. A transformer must be registered for
 	 * Table whenever the list is non-empty, since tr is used without a null check. The first flag
 	 * is true only for the first table.
 	 */
 	public static void transformFromListOfObjects(List<Table> list,
 			String propName, Writer sb, boolean processExternals) throws IOException {
        sb.write("{\""+propName+"\":[");
        boolean first=true;
        JSONObjToStreamTransformer tr = getToJsonTransformer(Table.class);
        for (Table table : list) {
        	tr.transformFromObject(table, null, sb, processExternals, true, getExcludeProperties(),first);
        	first = false;
        }
        sb.write("]}");
 		
 	}	
	public static void transformListOfTablesToJSON_Array(
			Collection<Table> list,
 			Writer sb, boolean processExternals) throws IOException {
        sb.write("[");
        boolean first=true;
        JSONObjToStreamTransformer tr = getToJsonTransformer(Table.class);
        for (Table table : list) {
        	tr.transformFromObject(table, null, sb, processExternals, true, getExcludeProperties(),first);
        	first = false;
        }
        sb.write("]");
		
	}
	/**
	 * Looks up the transformer per object class, so different design object types can share one
	 * array; an object whose class has no transformer writes nothing.
	 */
	public static void transformObjectsToJSON_Array(
			Collection<DesignObject> list,
			Writer sb, boolean processExternals) throws IOException {
        sb.write("[");
        boolean first = true;
        for (DesignObject obj : list) {
            JSONObjToStreamTransformer tr = getToJsonTransformer(obj.getClass());
            if (tr != null) {
                tr.transformFromObject(obj, null, sb, processExternals, true, getExcludeProperties(), first);
            }
        	first = false;
        }
        sb.write("]");
	}
	/**
	 * An empty collection returns "[]" directly without looking up a transformer; otherwise the
	 * tables are written to a StringWriter with external processing off.
	 */
	public static String getUsedTablesAsJSONArray(Collection<Table> list) throws IOException {
		if(list.size()>0) {
		  try(StringWriter sw = new StringWriter();){
			transformListOfTablesToJSON_Array(list, sw, false);
	    	String res = sw.toString();
	    	return res;			  
		  }
		}
		return "[]";
	}
	
	/**
	 * The root starts at indent 0 with order 0, so it gets no order entry; its key is empty when
	 * its JSON alias is null or empty, leaving a bare opening brace.
	 */
	public static String rootToJsonSchema(JDVElement dvRoot) {
	  // depth-first traversal of the view tree
	  ExpNode.StringAdd res = new ExpNode.StringAdd();
	  addTable(dvRoot,0,res,0);
	  return res.toString();
	}
	
	/**
	 * A table becomes a single object when it is the root, has other FK columns, or has a
	 * singleton relationship. Any other child becomes an array whose items are objects, so its
	 * elements sit two levels deeper, inside items and then properties.
	 */
	static void addTable(JDVElement table,int position,ExpNode.StringAdd res, int order) {
	  String key = table.getJsonAlias();
	  res.addNL_Tabs(getKey(key) + "{",position);
	  if(table.isRootTable() || table.getOther_FkColumns()!= null || "singleton".equalsIgnoreCase(table.getRelationship())) {
	   addObjectIntro(position+1,res,order);
	   addElements(table,table.getTable_name(),table.getElements(),position+1,res);
	   addObjectEnd(table,position,res) ;
	  }else {
		addArrayIntro(position+1,res,order);
		addElements(table,table.getName(),table.getElements(),position+2,res);
		addArrayEnd(table,position,res);
	   	  
	  }

	}
	static void addObjectIntro(int position,ExpNode.StringAdd res,int order) {
	    res.addNL_Tabs("\"type\": \"object\",",position);
	    if(order>0) {
	      res.addNL_Tabs("\"order\": " + order + ",",position);
	    }		  
	    res.addNL_Tabs("\"properties\": {",position);
	}
	/**
	 * Closes properties one level in, adds required after a comma when the table has one, then
	 * closes the object; the required text is inserted as-is, so it must already be JSON.
	 */
	static void addObjectEnd(JDVElement table,int position,ExpNode.StringAdd res) {
	    res.addNL_Tabs("}",position+1);
	    if(table.getRequired() != null) {
	  	  res.addText(",");
	  	  res.addNL_Tabs( "\"required\": "+table.getRequired(),position+1);
	    }		  
	    res.addNL_Tabs("}",position);	
	}
	static void addObjectEnd(int position,ExpNode.StringAdd res) {
	    res.addNL_Tabs("}",position+1);
	    res.addNL_Tabs("}",position);	
	}	
	/**
	 * Opens three levels that addArrayEnd closes in reverse: the array schema, its items object
	 * and that object's properties.
	 */
	static void addArrayIntro(int position,ExpNode.StringAdd res,int order) {
	    res.addNL_Tabs("\"type\": \"array\",",position);
	    if(order>0) {
	      res.addNL_Tabs("\"order\": " + order + ",",position);
	    }		  
	    res.addNL_Tabs("\"items\": {",position);
	    res.addNL_Tabs("\"type\": \"object\",",position+1);
	    res.addNL_Tabs("\"properties\": {",position+1);
	}	
	/**
	 * Required belongs to the items object, so it is written at position+2 before items closes.
	 */
	static void addArrayEnd(JDVElement table,int position, ExpNode.StringAdd res) {
	    res.addNL_Tabs("}",position+2);
	    if(table.getRequired() != null) {
	  	  res.addText(",");
	  	  res.addNL_Tabs( "\"required\": "+table.getRequired(),position+2);
	    }		  
	    res.addNL_Tabs("}",position+1);
	    res.addNL_Tabs("}",position);
	}		
	static void addPropertiesAlias(int position,ExpNode.StringAdd res) {
	    res.addNL_Tabs("\"properties\": {",position);
	}
	/**
	 * The order counter numbers every element that reaches a column, group or child table,
	 * starting at 1. A plain column that addColumn skips still uses up its number and leaves first
	 * unchanged: for [flexCol, a, b], a gets order 2 and no leading comma, and b gets order 3.
	 */
	private static void addElements(JDVElement table,String tableName,List<JDVElement> list, int position, ExpNode.StringAdd res) {
		Set<String> addedNested = new HashSet<String>();
		Map<String, List<JDVElement>> nested = createNestingMap(list);
		boolean first = true;
		int order = 0;
		for(final JDVElement el:list) {
			if(el.isTable() == false) {
				if(el.getNestedKey() != null && el.getNestedKey().isEmpty() == false) {
					// A nested group is written once, at its first member; later members with the
					// same nest key are skipped.
					if(addedNested.contains(el.getNestedKey()) == false) {
					    if(first == false) {
					    	res.addText(",");
					    }
					    order++;
					    addNestedColumns(tableName,el.getNestedKey(),nested,addedNested,position+1,res,table,order);
					    addedNested.add(el.getNestedKey());
					}
				}else {
					order++;
				    if(addColumn(el,position+1,res,table,order,first) == false) {
				    	continue;
				    }
				}
			}else {
			    // Child tables take their comma here, since addTable writes none, and recurse one
			    // level deeper with the next order number.
			    if(first == false) {
			    	res.addText(",");
			    }		
			    order++;
			    addTable(el,position+1,res,order);
			}
		    first = false;
		}
	}
	
	/**
	 * Writes nothing and returns false when there is no key or the element is a flex column.
	 * Otherwise it writes a leading comma unless first, then the property object, and returns
	 * true.
	 */
	private static boolean addColumn(JDVElement element, int position, ExpNode.StringAdd res, JDVElement table, int order, boolean first) {
		String key = getKey (element.getJsonAlias());
		if(key == null || key.isEmpty() || element.isFlexColumn()) {  // flex columns are not part of the schema
			return false;
		}
		    if(first == false) {
		    	res.addText(",");
		    }		
			res.addNL_Tabs(key + "{",position);
			String type = element.getData_type();
			// Every type that getJSONType maps also has an extended type, so this branch covers
			// those plus DATE and TIMESTAMP. VARCHAR2(100) writes type and extendedType, both
			// "string"; DATE writes only extendedType "date", because its JSON type is null.
			if(type != null && getExtendedType(type) != null) {
			  String jsonType = getJSONType(type);
			  String extendedType = getExtendedType(type);
			  if(jsonType != null) {
			    res.addNL().addProperty("type", jsonType,position+1);
			    if(extendedType != null) {
			      res.addPropNewLineString("extendedType", extendedType,position+1);
			    }
			  }else if(extendedType != null) {
				res.addNL().addProperty("extendedType", extendedType,position+1);
			  }
			  if(element.isGeneratedOnNull()){
			    res.addText(",");
				res.addNL_Tabs("\"generatedOnNull\": true",position+1);
			  }
			    // Order follows type and generatedOnNull here, but comes first when there is no
			    // data type or one with no extended type (every JSON type has one).
			    res.addText(",");
				res.addNL_Tabs("\"order\":"+order,position+1);
			}else { 
				res.addNL_Tabs("\"order\":"+order,position+1);
				if(element.isGeneratedOnNull()){
					res.addText(",");
					res.addNL_Tabs("\"generatedOnNull\": true",position+1);
				}
			}
			if(element.getDescription()!= null) {
				res.addText(",");
				res.addNL_Tabs("\"description\": \""+ element.getDescription() + "\"",position+1);
			}
			// The allOf value follows the colon verbatim, so it must already be JSON text.
			if(element.getAllOf()!= null) {
				res.addText(",");
				res.addNL_Tabs("\"allOf\":"+ element.getAllOf() ,position+1);
			}
			res.addNL_Tabs("}",position);
			return true;
	}
	/**
	 * Matches substrings of the upper-cased name in the order below, so the first hit wins:
	 * NUMBER(10,2) and BINARY_DOUBLE give number, while DATE, TIMESTAMP or any unlisted type gives
	 * null. Locale.ROOT keeps upper-casing independent of the default locale.
	 */
	private static String getJSONType(String oracleType) {
		String type = oracleType.toUpperCase(Locale.ROOT);
		if(type.indexOf("VARCHAR")>-1) {
			return "string";
		}
		if(type.indexOf("NUMBER")>-1) {
			return "number";
		}
		if(type.indexOf("CLOB")>-1) {
			return "string";
		}
		if(type.indexOf("INTEGER")>-1) {
			return "integer";
		}		
		if(type.indexOf("BOOLEAN")>-1) {
			return "boolean";
		}	
		if(type.indexOf("VARCHAR")>-1) {
			return "string";
		}
		if(type.indexOf("DOUBLE")>-1) {
			return "number";
		}	
		if(type.indexOf("FLOAT")>-1) {
			return "number";
		}
		return null;
	}
	/**
	 * Uses the same substring rules as getJSONType, plus date and timestamp, so it is null only
	 * for types neither method recognises.
	 */
	private static String getExtendedType(String oracleType) {
		String type = oracleType.toUpperCase(Locale.ROOT);
		if(type.indexOf("VARCHAR")>-1) {
			return "string";
		}
		if(type.indexOf("NUMBER")>-1) {
			return "number";
		}
		if(type.indexOf("CLOB")>-1) {
			return "string";
		}
		if(type.indexOf("INTEGER")>-1) {
			return "integer";
		}		
		if(type.indexOf("BOOLEAN")>-1) {
			return "boolean";
		}	
		if(type.indexOf("VARCHAR")>-1) {
			return "string";
		}
		if(type.indexOf("DOUBLE")>-1) {
			return "number";
		}	
		if(type.indexOf("FLOAT")>-1) {
			return "number";
		}
		if(type.indexOf("DATE")>-1) {
			return "date";
		}
		
		if(type.indexOf("TIMESTAMP")>-1) {
			return "timestamp";
		}
		return null;
	}	
	/**
	 * Writes the group as a keyed object holding its members, numbered from 1 within the group. A
	 * member that addColumn skips keeps first true, so the next member written gets no comma.
	 * Nothing is written when the key is empty or the group has no members.
	 */
	private static void addNestedColumns(String tableName, String nestedKey, Map<String, List<JDVElement>> nested,
			Set<String> addedNested, int position,ExpNode.StringAdd res,  JDVElement table,int order) {
		String key = getKey (nestedKey);
		List<JDVElement> list = nested.get(nestedKey);
		boolean first = true;
		if(key != null && key.isEmpty() == false && list!= null &&  list.size()>0) {
			res.addNL_Tabs(key + " {",position);
		    addObjectIntro(position+1,res,order);
		    int nestedOrder = 0;
			for(JDVElement el:list) {
				nestedOrder++;
				if(addColumn(el,position+2,res,table,nestedOrder,first)) {
					first = false;
				}
				addedNested.add(nestedKey);
			}
			addObjectEnd(position,res);
		}
		
	}

	/**
	 * Groups elements with a non-empty nested key by that key, keeping list order within each
	 * group. The map's own order does not matter, because addElements emits each group at its
	 * first member.
	 */
	private static Map<String, List<JDVElement>> createNestingMap(List<JDVElement> list) {
		Map<String, List<JDVElement>> map = new HashMap<String, List<JDVElement>>();
		List<JDVElement> nested;
		for(JDVElement el:list) {
			if(el.getNestedKey() != null && el.getNestedKey().isEmpty() == false) {
				nested = map.get(el.getNestedKey());
				if(nested == null) {
					nested = new  ArrayList<JDVElement>();
					map.put(el.getNestedKey(), nested);
				}
				nested.add(el);
			}
		}
		return map;
	}

	/**
	 * Returns the quoted key followed by a colon and a space, ready to prefix an opening brace.
	 * For a null or empty key it returns an empty string, which addColumn and addNestedColumns
	 * treat as no key.
	 */
	private static String getKey(String key) {
		if(key != null && key.isEmpty() == false) {
		  return "\"" + key + "\": ";
		}
		return "";
	}
	
}
