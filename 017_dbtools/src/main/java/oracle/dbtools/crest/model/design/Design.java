/*
 * Root of the object tree: getDesign returns itself, so every object's container walk ends here.
 * It creates and owns the settings, site set, data types and domains. The relational design is
 * attached separately, and the importing and loading flags are plain switches for other code to
 * read.
 */
package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSSiteSet;
import oracle.dbtools.crest.util.options.Settings;

/**
 * A design: its settings, the database sites it can target, its data types and its relational
 * design(s).
 */
public class Design extends DesignObject {

	/** Folder of the installation's internal files (type definitions and the like). */
	public static String dmInternalsDistDir = null;

	private final Settings settings = new Settings();
	private final RDBMSSiteSet rdbmsSiteSet = new RDBMSSiteSet(this);
	private final DataTypesDesign dataTypesDesign = new DataTypesDesign(this);
	private final DomainSet domainSet = new DomainSet(this);
	/**
	 * Null until setRelationalDesign is called.
	 */
	private RelationalDesign relationalDesign;
	private boolean importing;
	private boolean loading;
	/**
	 * True by default.
	 */
	private boolean propagatePKChanges = true;

	@Override
	public Design getDesign() {
		return this;
	}

	public Settings getSettings() {
		return settings;
	}

	public RDBMSSiteSet getRDBMSSiteSet() {
		return rdbmsSiteSet;
	}

	public DataTypesDesign getDataTypesDesign() {
		return dataTypesDesign;
	}

	public DomainSet getDomainSet() {
		return domainSet;
	}

	/** New relational design of this design; it is not made the current one. */
	public RelationalDesign addRelationalDesign() {
		return new RelationalDesign(this);
	}

	public RelationalDesign getRelationalDesign() {
		return relationalDesign;
	}

	public void setRelationalDesign(RelationalDesign relationalDesign) {
		this.relationalDesign = relationalDesign;
	}

	public boolean isImporting() {
		return importing;
	}

	public void setImporting(boolean importing) {
		this.importing = importing;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isPropagatePKChanges() {
		return propagatePKChanges;
	}

	public void setPropagatePKChahges(boolean propagate) {
		this.propagatePKChanges = propagate;
	}
}
