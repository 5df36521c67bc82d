/*
 * Describes one item in the import selection. Name, type and schema are fixed when the object is
 * made, and all constructors chain into the four-argument one. The selected flag, catalog and
 * descriptive object can change later, as can the Table and TableProxyOracle that handlers attach
 * during import. toString gives the label shown for the object.
 */
package oracle.dbtools.crest.imports.metadata;

import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * A database object picked for import: its name, object type (as the dictionary names it, e.g.
 * TABLE or SCHEDULER_JOB) and schema, with a selected flag.
 */
public class DBObject {

	public String host;
	public String userName;

	private boolean selected;
	private final String name;
	private final String type;
	private final String schema;
	private String catalog;
	private Object descriptiveObject;
	private Table table;
	private TableProxyOracle tableProxy;

	/** An object that belongs to no schema, e.g. a tablespace or directory. */
	public DBObject(boolean selected, String name, String type) {
		// The schema stays null, so toString prints no schema prefix.
		this(selected, name, type, null);
	}

	/** A schema. */
	public DBObject(boolean selected, String name) {
		// Schema objects carry their own name as the name, with type SCHEMA and no parent schema.
		this(selected, name, DBMOConstants.SCHEMA, null);
	}

	public DBObject(boolean selected, String name, String type, String schema) {
		this.selected = selected;
		this.name = name;
		this.type = type;
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getSchema() {
		return schema;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Extra description found while listing the object, e.g. a synonym's target. */
	public Object getDescrptiveObject() {
		return descriptiveObject;
	}

	public void setDescrptiveObject(Object descriptiveObject) {
		this.descriptiveObject = descriptiveObject;
	}

	/** The table made for this object, once imported. */
	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public TableProxyOracle getTableProxy() {
		return tableProxy;
	}

	public void setTableProxy(TableProxyOracle tableProxy) {
		this.tableProxy = tableProxy;
	}

	@Override
	public String toString() {
		// A table EMP in schema HR prints as "HR.EMP (TABLE)", and a schema made by the
		// two-argument constructor prints as "HR (SCHEMA)".
		return (schema == null ? "" : schema + ".") + name + " (" + type + ")";
	}
}
