/*
 * Models a view of the relational design as an abstract view with nothing added.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.DesignObject;

/**
 * A view of the relational design.
 */
public class TableView extends AbstractView {

	public TableView(DesignObject owner) {
		super(owner);
	}
}
