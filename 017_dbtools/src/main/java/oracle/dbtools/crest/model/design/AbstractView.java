/*
 * Keeps its ordered element list in a field and every other setting as a property through put.
 * getChildCollections adds the elements, so they are written out with the view.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;

/**
 * A view: its elements (select list), the SQL that defines it and the SQL dialect of that text.
 */
public abstract class AbstractView extends DesignObject {

	/** Dialects a view query can be written in, matched against the database product name. */
	public static final String[] DB_SYNTAX_PROVIDERS = { "Oracle", "DB2", "SQL Server", "Hive", "MySQL", "H2" };

	/**
	 * add keeps this list free of duplicates.
	 */
	private final List<AbstractViewElement> elements = new ArrayList<AbstractViewElement>();

	protected AbstractView(DesignObject owner) {
		super(owner);
	}

	/**
	 * designPart is ignored. The new element is owned by this view but not added to it; the caller
	 * must call add.
	 */
	public AbstractViewElement createViewElement(DesignObject designPart) {
		return new AbstractViewElement(this);
	}

	public void add(AbstractViewElement element) {
		// Adding the same element twice leaves one entry.
		if (!elements.contains(element)) {
			elements.add(element);
		}
	}

	public List<AbstractViewElement> getElements() {
		return elements;
	}

	public void setSchema(String schema) {
		put("schema", schema);
	}

	public String getSchema() {
		return str("schema");
	}

	public void setSyntaxProvider(String provider) {
		put("syntaxProvider", provider);
	}

	public boolean isUserDefined() {
		// flag accepts Boolean true or the text "true".
		return flag("userDefined");
	}

	public void setUserDefined(boolean userDefined) {
		put("userDefined", userDefined);
	}

	public String getUserDefinedSQL() {
		return str("userDefinedSQL");
	}

	public void setUserDefinedSQL(String sql) {
		put("userDefinedSQL", sql);
	}

	@Override
	public java.util.Map<String, List<? extends DesignObject>> getChildCollections() {
		// Builds on the parent's map, so collections from superclasses are kept.
		java.util.Map<String, List<? extends DesignObject>> res = super.getChildCollections();
		res.put("elements", elements);
		return res;
	}
}
