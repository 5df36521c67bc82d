/*
 * A mutable set of boolean options, each with its default given at its declaration and a getter
 * and setter that read or overwrite the field directly. Nothing here checks combinations of flags
 * or reacts to a change. A new instance therefore always starts from the defaults below, and a
 * caller sees a new value only when it next reads it.
 */
package oracle.dbtools.crest.util.options;

/**
 * Options of a design: what an import reads and what generated DDL includes.
 */
public class Settings {

	/**
	 * The import flags for column details, partitions, secondary tables, spatial properties and
	 * triggers all start true, so a fresh instance asks for every one of them.
	 */
	private boolean importColumnDetails = true;
	private boolean importPartitions = true;
	private boolean importSecondaryTables = true;
	private boolean importSpatialProperties = true;
	private boolean importTriggers = true;
	private boolean scanForUsedStructuredTypes = true;
	/**
	 * Starts false, unlike the import flags around it.
	 */
	private boolean useDataTypeKindInCompare = false;
	/**
	 * The DDL include flags from here down to includeLoggingInDDL all start true. Each one is a
	 * separate field, so turning off includeStorageInDDL leaves the stored extent, free-list and
	 * percentage flags unchanged.
	 */
	private boolean includeBufferPoolInDDL = true;
	private boolean includeFreeListGroupsInDDL = true;
	private boolean includeFreeListsInDDL = true;
	private boolean includeInitialExtentInDDL = true;
	private boolean includeInitransInDDL = true;
	private boolean includeMaxExtentsInDDL = true;
	private boolean includeMinExtentsInDDL = true;
	private boolean includeNextExtentInDDL = true;
	private boolean includePctFreeInDDL = true;
	private boolean includePctIncreaseInDDL = true;
	private boolean includePctUsedInDDL = true;
	private boolean includeDefaultSettingsInDDL = true;
	private boolean includeStorageInDDL = true;
	private boolean includeTablespaceInDDL = true;
	private boolean includeLoggingInDDL = true;
	/**
	 * Starts false, so a fresh instance does not ask for comments.
	 */
	private boolean importCommentsInRDBMS = false;
	/**
	 * Private database links and synonyms start on, while their PUBLIC counterparts start off.
	 * Public and private are separate fields, so setting one never changes the other.
	 */
	private boolean importDB_Links = true;
	private boolean importPublicDB_Links = false;
	private boolean importPublicSynonyms = false;
	private boolean importSynonyms = true;

	public boolean isImportColumnDetails() {
		return importColumnDetails;
	}

	/**
	 * Like every setter here it overwrites the field with no check, so after repeated calls only
	 * the last value counts.
	 */
	public void setImportColumnDetails(boolean value) {
		importColumnDetails = value;
	}

	public boolean isImportPartitions() {
		return importPartitions;
	}

	public void setImportPartitions(boolean value) {
		importPartitions = value;
	}

	public boolean isImportSecondaryTables() {
		return importSecondaryTables;
	}

	public void setImportSecondaryTables(boolean value) {
		importSecondaryTables = value;
	}

	public boolean isImportSpatialProperties() {
		return importSpatialProperties;
	}

	public void setImportSpatialProperties(boolean value) {
		importSpatialProperties = value;
	}

	public boolean isImportTriggers() {
		return importTriggers;
	}

	public void setImportTriggers(boolean value) {
		importTriggers = value;
	}

	public boolean isScanForUsedStructuredTypes() {
		return scanForUsedStructuredTypes;
	}

	public void setScanForUsedStructuredTypes(boolean value) {
		scanForUsedStructuredTypes = value;
	}

	public boolean isUseDataTypeKindInCompare() {
		return useDataTypeKindInCompare;
	}

	public void setUseDataTypeKindInCompare(boolean value) {
		useDataTypeKindInCompare = value;
	}

	public boolean isIncludeBufferPoolInDDL() {
		return includeBufferPoolInDDL;
	}

	public void setIncludeBufferPoolInDDL(boolean value) {
		includeBufferPoolInDDL = value;
	}

	public boolean isIncludeFreeListGroupsInDDL() {
		return includeFreeListGroupsInDDL;
	}

	public void setIncludeFreeListGroupsInDDL(boolean value) {
		includeFreeListGroupsInDDL = value;
	}

	public boolean isIncludeFreeListsInDDL() {
		return includeFreeListsInDDL;
	}

	public void setIncludeFreeListsInDDL(boolean value) {
		includeFreeListsInDDL = value;
	}

	public boolean isIncludeInitialExtentInDDL() {
		return includeInitialExtentInDDL;
	}

	public void setIncludeInitialExtentInDDL(boolean value) {
		includeInitialExtentInDDL = value;
	}

	public boolean isIncludeInitransInDDL() {
		return includeInitransInDDL;
	}

	public void setIncludeInitransInDDL(boolean value) {
		includeInitransInDDL = value;
	}

	public boolean isIncludeMaxExtentsInDDL() {
		return includeMaxExtentsInDDL;
	}

	public void setIncludeMaxExtentsInDDL(boolean value) {
		includeMaxExtentsInDDL = value;
	}

	public boolean isIncludeMinExtentsInDDL() {
		return includeMinExtentsInDDL;
	}

	public void setIncludeMinExtentsInDDL(boolean value) {
		includeMinExtentsInDDL = value;
	}

	public boolean isIncludeNextExtentInDDL() {
		return includeNextExtentInDDL;
	}

	public void setIncludeNextExtentInDDL(boolean value) {
		includeNextExtentInDDL = value;
	}

	public boolean isIncludePctFreeInDDL() {
		return includePctFreeInDDL;
	}

	public void setIncludePctFreeInDDL(boolean value) {
		includePctFreeInDDL = value;
	}

	public boolean isIncludePctIncreaseInDDL() {
		return includePctIncreaseInDDL;
	}

	public void setIncludePctIncreaseInDDL(boolean value) {
		includePctIncreaseInDDL = value;
	}

	public boolean isIncludePctUsedInDDL() {
		return includePctUsedInDDL;
	}

	public void setIncludePctUsedInDDL(boolean value) {
		includePctUsedInDDL = value;
	}

	public boolean isIncludeDefaultSettingsInDDL() {
		return includeDefaultSettingsInDDL;
	}

	public void setIncludeDefaultSettingsInDDL(boolean value) {
		includeDefaultSettingsInDDL = value;
	}

	public boolean isIncludeStorageInDDL() {
		return includeStorageInDDL;
	}

	public void setIncludeStorageInDDL(boolean value) {
		includeStorageInDDL = value;
	}

	public boolean isIncludeTablespaceInDDL() {
		return includeTablespaceInDDL;
	}

	public void setIncludeTablespaceInDDL(boolean value) {
		includeTablespaceInDDL = value;
	}

	public boolean isIncludeLoggingInDDL() {
		return includeLoggingInDDL;
	}

	public void setIncludeLoggingInDDL(boolean value) {
		includeLoggingInDDL = value;
	}

	public boolean isImportCommentsInRDBMS() {
		return importCommentsInRDBMS;
	}

	public void setImportCommentsInRDBMS(boolean value) {
		importCommentsInRDBMS = value;
	}

	public boolean isImportDB_Links() {
		return importDB_Links;
	}

	public void setImportDB_Links(boolean value) {
		importDB_Links = value;
	}

	public boolean isImportPublicDB_Links() {
		return importPublicDB_Links;
	}

	public void setImportPublicDB_Links(boolean value) {
		importPublicDB_Links = value;
	}

	public boolean isImportPublicSynonyms() {
		return importPublicSynonyms;
	}

	public void setImportPublicSynonyms(boolean value) {
		importPublicSynonyms = value;
	}

	public boolean isImportSynonyms() {
		return importSynonyms;
	}

	public void setImportSynonyms(boolean value) {
		importSynonyms = value;
	}

}
