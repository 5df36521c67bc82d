/*
 * Models a relational table that owns its columns, one key list and the foreign keys built on its
 * own FK indexes. The key list holds primary, unique, plain and foreign-key indexes together.
 * Index state strings decide what each key is, both in the lookups and in the child collections.
 * In the child collections, FK indexes are left out of the "indexes" entry and reach the output
 * through "foreignKeys".
 */
package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * A relational table: columns, keys (primary, unique and plain indexes) and foreign keys.
 */
public class Table extends DesignObject {

	private final List<Column> columns = new ArrayList<Column>();
	/**
	 * Foreign-key indexes live here too, because addFK creates them through createIndex, so
	 * getKeys includes them.
	 */
	private final List<Index> keys = new ArrayList<Index>();
	private final List<FKIndexAssociation> fks = new ArrayList<FKIndexAssociation>();
	/**
	 * Kept in a field, while the schema name is stored as a property by setSchema.
	 */
	private DesignObject schemaObject;

	public Table(DesignObject owner) {
		super(owner);
	}

	public void setSchema(String schema) {
		setProperty("schema", schema);
	}

	/** The schema (user) object of the storage design, when known. */
	public DesignObject getSchemaObject() {
		return schemaObject;
	}

	public void setSchemaObject(DesignObject schemaObject) {
		this.schemaObject = schemaObject;
	}

	public void setTypeID(String typeID) {
		put("typeID", typeID);
	}

	public Column createColumn() {
		Column c = new Column(this);
		columns.add(c);
		return c;
	}

	public Column getElementByName(String name) {
		for (Column c : columns) {
			// Null names are skipped in both passes. An exact match beats a case-insensitive one,
			// so asking for "id" finds a column "id" even when a column "ID" comes first.
			if (c.getName() != null && c.getName().equals(name)) {
				return c;
			}
		}
		for (Column c : columns) {
			if (c.getName() != null && c.getName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	public Column[] getElements() {
		return columns.toArray(new Column[0]);
	}

	public List<Column> getElementsCollection() {
		return columns;
	}

	/** New index (key) of this table in the given state, e.g. Index.PRIMARY_KEY. */
	public Index createIndex(String state) {
		Index ind = new Index(this);
		ind.setIndexState(state);
		keys.add(ind);
		return ind;
	}

	/**
	 * Package-private; Index.remove reaches it.
	 */
	void removeIndex(Index index) {
		keys.remove(index);
	}

	public Index getPK() {
		for (Index i : keys) {
			// Returns the first primary key in key order, or null when the table has none.
			if (Index.PRIMARY_KEY.equals(i.getIndexState())) {
				return i;
			}
		}
		return null;
	}

	public Index[] getKeys() {
		return keys.toArray(new Index[0]);
	}

	/** Primary key or unique constraint of that name (ignoring case). */
	public Index getPKorUKWithName(String name) {
		for (Index i : keys) {
			// A null name never matches, because equalsIgnoreCase(null) is false. Foreign keys and
			// plain indexes are skipped even when their name fits.
			if ((Index.PRIMARY_KEY.equals(i.getIndexState()) || Index.UNIQUE_CONSTRAINT.equals(i.getIndexState()))
					&& i.getName() != null && i.getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return null;
	}

	/** New foreign key of this table referring to the remote key; its local index is a new FK index. */
	public FKIndexAssociation addFK(Index remoteKey) {
		// The FK index joins the key list before the association exists, and it starts with no
		// columns, so callers add its columns afterwards.
		Index local = createIndex(Index.FOREIGN_KEY);
		FKIndexAssociation fk = new FKIndexAssociation(this, local, remoteKey);
		fks.add(fk);
		return fk;
	}

	public FKIndexAssociation[] getFKAssociations() {
		return fks.toArray(new FKIndexAssociation[0]);
	}

	@Override
	public Map<String, List<? extends DesignObject>> getChildCollections() {
		// LinkedHashMap keeps the entries in the order columns, indexes, foreignKeys.
		Map<String, List<? extends DesignObject>> res = new LinkedHashMap<String, List<? extends DesignObject>>();
		res.put("columns", columns);
		// Only this list is a copy; the columns and foreignKeys entries are the live lists.
		List<Index> plain = new ArrayList<Index>();
		for (Index i : keys) {
			if (!Index.FOREIGN_KEY.equals(i.getIndexState())) {
				plain.add(i);
			}
		}
		res.put("indexes", plain);
		res.put("foreignKeys", fks);
		return res;
	}
}
