/*
 * Holds the tables of a relational design, built as Table objects owned by the set, and finds a
 * table by schema and name.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.ObjectSet;

/**
 * The tables of a relational design.
 */
public class TableSet extends ObjectSet<Table> {

	public TableSet(DesignObject owner) {
		super(owner, Table::new);
	}

	/** Table of this schema and name (names compared exactly, then ignoring case). */
	public Table getBySchemaAndName(String schema, String name) {
		// Both arguments must be non-null. The exact pass runs first, so a table "HR"/"EMP" wins
		// over "hr"/"emp" when both exist.
		for (Table t : this) {
			if (name.equals(t.getName()) && schema.equals(t.getSchema())) {
				return t;
			}
		}
		for (Table t : this) {
			if (name.equalsIgnoreCase(t.getName()) && schema.equalsIgnoreCase(t.getSchema())) {
				return t;
			}
		}
		return null;
	}
}
