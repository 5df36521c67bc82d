package oracle.dbtools.crest.imports.metadata;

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

	@Override
	public String toString() {
		return (schema == null ? "" : schema + ".") + name + " (" + type + ")";
	}
}
