/*
 * Models a table column. Its scalar attributes are stored as properties, and its foreign key links
 * are kept in two parallel lists. Each addFKAssociation call appends to both lists, so the foreign
 * key at a position goes with the referenced column at the same position.
 */
package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObject;

/**
 * A table column: data type, size, precision and scale, mandatory flag, default and comment, and
 * the foreign keys it takes part in (with the referenced column).
 */
public class Column extends ContainedObject {

	/**
	 * Parallel to referencedColumns, so entry i of each list describes the same link.
	 */
	private final List<FKIndexAssociation> fkAssociations = new ArrayList<FKIndexAssociation>();
	private final List<Column> referencedColumns = new ArrayList<Column>();

	public Column(DesignObject owner) {
		super(owner);
	}

	public Table getTable() {
		// The cast assumes the column's container is a Table; any other container throws
		// ClassCastException.
		return (Table) getContainer();
	}

	public String getDataType() {
		return str("dataType");
	}

	public void setDataType(String type) {
		put("dataType", type);
	}

	public void setSize(String size) {
		// Size, precision and scale are stored as strings here, unlike the int setters on
		// TypeElement.
		put("size", size);
	}

	public void setPrecision(String precision) {
		put("precision", precision);
	}

	public void setScale(String scale) {
		put("scale", scale);
	}

	public boolean isMandatory() {
		// FKIndexAssociation.resetMandatoryUsingColumns reads this flag, so set it before
		// recomputing a foreign key that uses this column.
		return flag("mandatory");
	}

	public void setMandatory(boolean mandatory) {
		put("mandatory", mandatory);
	}

	public void setDefaultValue(String value) {
		put("defaultValue", value);
	}

	public void setCommentInRDBMS(String comment) {
		put("commentInRDBMS", comment);
	}

	public void setAllowSubtypeSubstitution(boolean allow) {
		put("allowSubtypeSubstitution", allow);
	}

	public void setScopeId(String id) {
		put("scopeId", id);
	}

	public void setNestedKey(String key) {
		put("nestedKey", key);
	}

	public String getNotNullConstraintName() {
		return str("notNullConstraintName");
	}

	public void setNotNullConstraintName(String name) {
		put("notNullConstraintName", name);
	}

	/** Records that this column refers to the remote column through the foreign key. */
	public void addFKAssociation(Column remote, FKIndexAssociation fk) {
		fkAssociations.add(fk);
		referencedColumns.add(remote);
	}

	public List<FKIndexAssociation> getFKAssociations() {
		// Returns the live list, and its order matches the referenced columns.
		return fkAssociations;
	}
}
