/*
 * Carries the Oracle storage settings of a table, largely those of external tables: access driver
 * and parameters, the default directory both as an object and as a name, the reject limit and the
 * parallel options, all passed to put as text or objects. External file locations are kept apart,
 * in an ordered list rather than as a keyed property.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * Storage properties (proxy) of a relational object: Table.
 */
public class TableProxyOracle extends RelationalObjectProxy {

	public TableProxyOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setAccessDriverType(String value) {
		put("accessDriverType", value);
	}

	public void setAccessParametersType(String value) {
		put("accessParametersType", value);
	}

	public void setBigDataRowProcessing(String value) {
		put("bigDataRowProcessing", value);
	}

	public void setClobSubquery(String value) {
		put("clobSubquery", value);
	}

	public void setDefaultDir(DirectoryOracle value) {
		put("defaultDir", value);
	}

	public void setDefaultDirName(String value) {
		put("defaultDirName", value);
	}

	public void setDegree(String value) {
		put("degree", value);
	}

	public void setOpaqueFormatSpec(String value) {
		put("opaqueFormatSpec", value);
	}

	public void setOrganization(String value) {
		put("organization", value);
	}

	public void setParallel(String value) {
		put("parallel", value);
	}

	public void setProjectColumn(String value) {
		put("projectColumn", value);
	}

	public void setRejectLimit(String value) {
		put("rejectLimit", value);
	}

	/**
	 * Each entry is a two-element array, directory first and then location, kept in insertion
	 * order. Duplicates are allowed, and null parts are stored as given.
	 */
	private final java.util.List<String[]> locations = new java.util.ArrayList<String[]>();

	/** Adds a location (directory and file) of an external table. */
	public void addLocation(String directory, String location) {
		locations.add(new String[] { directory, location });
	}

	/**
	 * Returns the live list, so callers see later additions.
	 */
	public java.util.List<String[]> getLocations() {
		return locations;
	}

	/**
	 * The cast narrows the result to Table; another kind throws ClassCastException.
	 */
	@Override
	public oracle.dbtools.crest.model.design.relational.Table getObject() {
		return (oracle.dbtools.crest.model.design.relational.Table) super.getObject();
	}
}
