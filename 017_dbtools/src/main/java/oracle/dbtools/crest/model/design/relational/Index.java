/*
 * Models a table index or key as a state string plus an ordered column list without duplicates.
 * Table compares the state constants to tell primary keys, unique constraints, foreign keys and
 * plain indexes apart. Removal goes through the owning table, so the table's key list stays in
 * step.
 */
package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * An index or key of a table: its state (primary key, unique constraint, foreign key, plain
 * index) and its columns in order.
 */
public class Index extends DesignObject {

	public static final String PRIMARY_KEY = "Primary Constraint";
	public static final String UNIQUE_CONSTRAINT = "Unique Constraint";
	public static final String FOREIGN_KEY = "Foreign Key";
	public static final String UNIQUE_INDEX = "Unique Plain Index";
	public static final String PLAIN_INDEX = "Non-Unique Plain Index";

	private final List<Column> columns = new ArrayList<Column>();

	public Index(Table table) {
		super(table);
	}

	public Table getTable() {
		return (Table) getContainer();
	}

	public String getIndexState() {
		return str("indexState");
	}

	public void setIndexState(String state) {
		put("indexState", state);
	}

	/**
	 * A column that is already present is ignored, so each column keeps the position of its first
	 * add.
	 */
	public void add(Column column) {
		if (!columns.contains(column)) {
			columns.add(column);
		}
	}

	public Column[] getElements() {
		return columns.toArray(new Column[0]);
	}

	@Override
	public void remove() {
		// Delegates to the table, which takes the index out of its key list; the index's own
		// columns are left as they are.
		getTable().removeIndex(this);
	}

	@Override
	public Map<String, Object> getJSONContent() {
		// Names appear in the index's column order.
		Map<String, Object> res = super.getJSONContent();
		List<String> names = new ArrayList<String>();
		for (Column c : columns) {
			names.add(c.getName());
		}
		res.put("columns", names);
		return res;
	}
}
