/*
 * Holds the table set and view set of one relational design, plus the storage design for the
 * selected database site. Selecting a site builds a new storage design from the site's database
 * type. The getter supplies a null storage design when none exists, so getStorageDesign never
 * returns null.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * Tables and views of a design, and the storage (physical) design of the selected database site.
 */
public class RelationalDesign extends DesignObject {

	private final TableSet tableSet = new TableSet(this);
	private final TableViewSet tableViewSet = new TableViewSet(this);
	private RDBMSSite selectedSite;
	private StorageDesign storageDesign;

	public RelationalDesign(Design design) {
		super(design);
		setName("Relational_1");
	}

	@Override
	public DesignObject getDesignPart() {
		// Overrides the inherited lookup so that this design is its own design part.
		return this;
	}

	public TableSet getTableSet() {
		return tableSet;
	}

	public TableViewSet getTableViewSet() {
		return tableViewSet;
	}

	public Table createTable() {
		return tableSet.create();
	}

	/**
	 * Selects the database site; the storage design becomes the site's kind, or a null storage
	 * design when no site is given.
	 */
	public void setSelectedRDBMSSite(RDBMSSite site) {
		this.selectedSite = site;
		// Every call builds a new storage design, so proxies in the previous one are not carried
		// over.
		this.storageDesign = site == null ? new StorageDesign.NullStorageDesign(this, "No database site selected")
				: site.getRDBMSType().createStorageDesign(this);
	}

	public RDBMSSite getSelectedRDBMSSite() {
		return selectedSite;
	}

	public StorageDesign getStorageDesign() {
		// Covers the case where no site was ever selected; the null design is made once and then
		// reused.
		if (storageDesign == null) {
			storageDesign = new StorageDesign.NullStorageDesign(this, "No database site selected");
		}
		return storageDesign;
	}
}
