/*
 * Models a JSON duality view as a JDVObject whose properties live in the inherited property store
 * and are mirrored in plain String fields. Each setter writes both the field and the property
 * under the matching JDVConstants key. propsToVars copies properties back into the fields, while
 * varsToProps does nothing, so the setters are the only route from the fields to the properties.
 * The view's table tree is the JDVElement in definition, exposed through getObjectForProperty
 * under the DEFINITION key. validate strips the insert, update, delete and read-only properties.
 * applyViewOwnerToTables pushes the view owner down through nested table elements.
 */
package oracle.dbtools.jdv.model;

import oracle.dbtools.crest.model.PropertiesObject;

public class JDVView extends JDVObject implements JDVConstants, PropertiesObject.PropsVarsSynch {

	private String view_owner = null;
	private String view_name = null;
	private String json_column_name = null;
	private String root_table_name = null;
	private String root_table_owner = null;
	private String allow_insert = null;
	private String allow_update = null;
	private String allow_delete = null;
	private String read_only = null;
	private String json_schema = null;
	private String status = null;
	private String editionable = null; 
	/**
	 * Starts as an empty element rather than null, so getObjectForProperty and applyViewOwner have
	 * a tree to work on from construction.
	 */
	private JDVElement definition =new JDVElement();
	/**
	 * Matches the value initPropsList stores under OBJECT_TYPE. propsToVars overwrites this field
	 * from that property.
	 */
	private String objectType="DUALITY_VIEW";
	private String commentInRDBMS = null;
	/**
	 * Kept apart from json_schema. Only getJsonSchema and setJsonSchema touch it.
	 */
	private String jsonSchema =null;
	
	/**
	 * Held independently of definition. Nothing here assigns it except its setter.
	 */
	private JDVElement parsedRoot = null;
	
	/**
	 * Add the list of properties for this view to the properties list
	 */
	@Override
	public void initPropsList() {
		propsList.add(JDVConstants.OBJECT_TYPE);
		propsList.add(JDVConstants.VIEW_OWNER);
		propsList.add(JDVConstants.VIEW_NAME);
		propsList.add(JDVConstants.EDITIONABLE);
		propsList.add(JDVConstants.JSON_COLUMN_NAME);
		propsList.add(JDVConstants.ROOT_TABLE_NAME);
		propsList.add(JDVConstants.ROOT_TABLE_OWNER);
		propsList.add(JDVConstants.ALLOW_INSERT);
		propsList.add(JDVConstants.ALLOW_UPDATE);
		propsList.add(JDVConstants.ALLOW_DELETE);
		propsList.add(JDVConstants.READ_ONLY);
		propsList.add(JDVConstants.STATUS);
		propsList.add(JDVConstants.COMMENT_IN_RDBMS);
		propsList.add(JDVConstants.JSON_SCHEMA);
		propsList.add(JDVConstants.DEFINITION);
		// Seeds the property store so OBJECT_TYPE has a value even if no setter is called, in
		// agreement with the objectType field default.
		setProperty(JDVConstants.OBJECT_TYPE,"DUALITY_VIEW");
		
	}
	
	@Override
	public void initPropertyToJsonMap() {
		propToJsonMap.put(JDVConstants.OBJECT_TYPE, "objectType");
		propToJsonMap.put(JDVConstants.VIEW_OWNER, "viewOwner");
		propToJsonMap.put(JDVConstants.VIEW_NAME, "viewName");
		propToJsonMap.put(JDVConstants.EDITIONABLE, "editionable");
		propToJsonMap.put(JDVConstants.JSON_COLUMN_NAME, "jsonColumnName");
		propToJsonMap.put(JDVConstants.ROOT_TABLE_OWNER, "rootTableOwner");
		propToJsonMap.put(JDVConstants.ROOT_TABLE_NAME, "rootTableName");
		propToJsonMap.put(JDVConstants.ALLOW_INSERT, "allowInsert");
		propToJsonMap.put(JDVConstants.ALLOW_UPDATE, "allowUpdate");
		propToJsonMap.put(JDVConstants.ALLOW_DELETE, "allowDelete");
		propToJsonMap.put(JDVConstants.READ_ONLY, "readOnly");
		propToJsonMap.put(JDVConstants.STATUS, "status");
		propToJsonMap.put(JDVConstants.DEFINITION, "definition");
		propToJsonMap.put(JDVConstants.JSON_SCHEMA, "jsonSchema");
		propToJsonMap.put(JDVConstants.COMMENT_IN_RDBMS, "commentInRDBMS");
		// The view's own JSON names are registered before the superclass method runs.
		super.initPropertyToJsonMap();
	}
	
	@Override
	public void initDataTypes() {
		dataTypes.put(JDVConstants.VIEW_OWNER, "VARCHAR2");
		dataTypes.put(JDVConstants.VIEW_NAME, "VARCHAR2");
		dataTypes.put(JDVConstants.EDITIONABLE, "BOOLEAN");
		dataTypes.put(JDVConstants.JSON_COLUMN_NAME, "VARCHAR2");
		dataTypes.put(JDVConstants.ROOT_TABLE_NAME, "VARCHAR2");
		dataTypes.put(JDVConstants.ROOT_TABLE_OWNER, "VARCHAR2");
		dataTypes.put(JDVConstants.ALLOW_INSERT, "BOOLEAN");
		dataTypes.put(JDVConstants.ALLOW_UPDATE, "BOOLEAN");
		dataTypes.put(JDVConstants.ALLOW_DELETE, "BOOLEAN");
		dataTypes.put(JDVConstants.READ_ONLY, "BOOLEAN");
		dataTypes.put(JDVConstants.JSON_SCHEMA, "JSON");
		dataTypes.put(JDVConstants.STATUS, "VARCHAR2");
		dataTypes.put(JDVConstants.COMMENT_IN_RDBMS, "VARCHAR2");
		// The type for DEFINITION is an object rather than a scalar. getObjectForProperty supplies
		// that object.
		dataTypes.put(JDVConstants.DEFINITION, "PropertiesObject");
	}



	/**
	 * Setters follow one pattern: assign the field, then store the same value as a property. The
	 * second step is what keeps the property store current, since varsToProps is empty.
	 */
	public void setView_owner(String view_owner) {
		this.view_owner = view_owner;
		super.setProperty(JDVConstants.VIEW_OWNER,view_owner);
	}

	public void setView_name(String view_name) {
		this.view_name = view_name;
		super.setProperty(JDVConstants.VIEW_NAME,view_name);
	}

	public void setJson_column_name(String json_column_name) {
		this.json_column_name = json_column_name;
		super.setProperty(JDVConstants.JSON_COLUMN_NAME,json_column_name);
	}

	public void setRoot_table_name(String root_table_name) {
		this.root_table_name = root_table_name;
		super.setProperty(JDVConstants.ROOT_TABLE_NAME,root_table_name);
	}

	public void setRoot_table_owner(String root_table_owner) {
		this.root_table_owner = root_table_owner;
		super.setProperty(JDVConstants.ROOT_TABLE_OWNER,root_table_owner);
	}

	public void setAllow_insert(String allow_insert) {
		this.allow_insert = allow_insert;
		super.setProperty(JDVConstants.ALLOW_INSERT,allow_insert);
	}

	public void setAllow_update(String allow_update) {
		this.allow_update = allow_update;
		super.setProperty(JDVConstants.ALLOW_UPDATE,allow_update);
	}

	public void setAllow_delete(String allow_delete) {
		this.allow_delete = allow_delete;
		super.setProperty(JDVConstants.ALLOW_DELETE,allow_delete);
	}

	public void setRead_only(String read_only) {
		this.read_only = read_only;
		super.setProperty(JDVConstants.READ_ONLY,read_only);
	}

	public void setJson_schema(String json_schema) {
		this.json_schema = json_schema;
		super.setProperty(JDVConstants.JSON_SCHEMA,json_schema);
	}

	public void setStatus(String status) {
		this.status = status;
		super.setProperty(JDVConstants.STATUS,status);
	}

	public String getView_owner() {
		return view_owner;
	}

	public String getView_name() {
		return view_name;
	}

	public String getJson_column_name() {
		return json_column_name;
	}

	public String getRoot_table_name() {
		return root_table_name;
	}

	public String getRoot_table_owner() {
		return root_table_owner;
	}

	public String getAllow_insert() {
		return allow_insert;
	}

	public String getAllow_update() {
		return allow_update;
	}

	public String getAllow_delete() {
		return allow_delete;
	}

	public String getRead_only() {
		return read_only;
	}

	public String getJson_schema() {
		return json_schema;
	}

	public String getStatus() {
		return status;
	}



	/**
	 * get the class fields from the properties list
	 */
	@Override
	public void propsToVars() {
		// Reads every mirrored property back into its field. The definition field and the
		// jsonSchema field are not refreshed here.
		objectType =  getProperty(JDVConstants.OBJECT_TYPE);
		view_owner =  getProperty(JDVConstants.VIEW_OWNER);
		view_name =  getProperty(JDVConstants.VIEW_NAME);
		json_column_name =  getProperty(JDVConstants.JSON_COLUMN_NAME);
		root_table_name =  getProperty(JDVConstants.ROOT_TABLE_NAME);
		root_table_owner =  getProperty(JDVConstants.ROOT_TABLE_OWNER);
		allow_insert =  getProperty(JDVConstants.ALLOW_INSERT);
		allow_update =  getProperty(JDVConstants.ALLOW_UPDATE);
		allow_delete =  getProperty(JDVConstants.ALLOW_DELETE);
		read_only =  getProperty(JDVConstants.READ_ONLY);
		json_schema =  getProperty(JDVConstants.JSON_SCHEMA);
		status =  getProperty(JDVConstants.STATUS);
		editionable =  getProperty(JDVConstants.EDITIONABLE);
		commentInRDBMS =  getProperty(JDVConstants.COMMENT_IN_RDBMS);
	}
	
	/**
	 * Empty, so a field changed without its setter does not reach the property store.
	 */
	@Override
	public void varsToProps() {
	}

	@Override
	public PropertiesObject getObjectForProperty(String prop) {
		// The match ignores case, so both "definition" and "DEFINITION" return the element tree.
		// Any other name is passed to the superclass.
		if (JDVConstants.DEFINITION.equalsIgnoreCase(prop)) {
			return definition;
		}
		return super.getObjectForProperty(prop);
	}
	
	
	public JDVElement getDefinition() {
		return definition;
	}
	/**
	 * Replaces only the field and writes no property. getObjectForProperty reads the field, so it
	 * returns the new element afterwards.
	 */
	public void setDefinition(JDVElement definition) {
		this.definition = definition;
	}

	public String getEditionable() {
		return editionable;
	}

	public void setEditionable(String editionable) {
		this.editionable = editionable;
		super.setProperty(JDVConstants.EDITIONABLE,editionable);
		
	}

	@Override
	public void validate() {
		// Removal runs after the superclass validation. The four properties are therefore gone
		// from the store afterwards, while the matching fields keep whatever they held.
		super.validate();
		removeProperty(JDVConstants.ALLOW_INSERT);
		removeProperty(JDVConstants.ALLOW_UPDATE);
		removeProperty(JDVConstants.ALLOW_DELETE);
		removeProperty(JDVConstants.READ_ONLY);
	}

	public void applyViewOwnerToTables() {
		// With no owner set, the tree is left untouched.
		if (this.getView_owner() != null) {
			applyViewOwner(this.getDefinition(), this.getView_owner());
		}
	}
	
	/**
	 * The element passed in is always updated. Recursion then descends only into children where
	 * isTable is true, so children under non-table elements are never visited.
	 */
	private void applyViewOwner(JDVElement table, String owner) {
		table.setView_owner(owner);
		for (JDVElement el : table.getElements()) {
			if (el.isTable()) {
				applyViewOwner(el, owner);
			}
		}
	}

	public String getCommentInRDBMS() {
		return commentInRDBMS;
	}

	public void setCommentInRDBMS(String commentInRDBMS) {
		this.commentInRDBMS = commentInRDBMS;
		super.setProperty(JDVConstants.COMMENT_IN_RDBMS,commentInRDBMS);
	}

    /**
     * Fills the field from the property only when the field is null, then caches it. A property
     * holding "" is cached as "" and yields false. A non-empty string such as "note" yields true.
     */
    public boolean hasCommentInRdbmsDefined(){
        if(commentInRDBMS==null){
            commentInRDBMS =  getProperty(JDVConstants.COMMENT_IN_RDBMS);
        }
        return commentInRDBMS!=null && !commentInRDBMS.isEmpty();
    }

	/**
	 * Lazily loads the JSON_SCHEMA property into this field on the first call while the field is
	 * null. After setJsonSchema, the stored value is returned without consulting the property.
	 */
	public String getJsonSchema() {
		if(jsonSchema==null){
			jsonSchema =  getProperty(JDVConstants.JSON_SCHEMA);
		}
		return jsonSchema;
	}

	/**
	 * Sets only the field. The JSON_SCHEMA property and the json_schema field are not changed.
	 */
	public void setJsonSchema(String jsonSchema) {
		this.jsonSchema = jsonSchema;
	}

	public JDVElement getParsedRoot() {
		return parsedRoot;
	}

	public void setParsedRoot(JDVElement parsedRoot) {
		this.parsedRoot = parsedRoot;
	}
	

	
}
