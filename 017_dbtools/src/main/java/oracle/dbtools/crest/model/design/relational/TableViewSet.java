/*
 * Holds the views of a relational design and creates them, optionally copying the name and schema
 * of another view.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.ObjectSet;

/**
 * The views of a relational design.
 */
public class TableViewSet extends ObjectSet<TableView> {

	public TableViewSet(DesignObject owner) {
		super(owner, TableView::new);
	}

	/** New view; the argument names an object to copy from and may be null. */
	public TableView createTableView(TableView from) {
		// The view joins the set before anything is copied, so a null argument still gives a
		// registered view with no name set.
		TableView v = create();
		if (from != null) {
			v.setName(from.getName());
			v.setSchema(from.getSchema());
		}
		return v;
	}
}
