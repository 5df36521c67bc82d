/*
 * Holds three ObjectSets, each built with this object and a constructor for new members. Importers
 * add structured and collection types through these sets. It is named DataTypes and serves as its
 * own design part.
 */
package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;

/**
 * The user-defined data types of a design: structured (object) types and collection types, and
 * the logical types the native types map to.
 */
public class DataTypesDesign extends DesignObject {

	private final ObjectSet<StructuredType> structuredTypeSet = new ObjectSet<StructuredType>(this, StructuredType::new);
	private final ObjectSet<CollectionType> collectionTypeSet = new ObjectSet<CollectionType>(this, CollectionType::new);
	private final ObjectSet<LogicalDatatype> logicalDatatypeSet = new ObjectSet<LogicalDatatype>(this, LogicalDatatype::new);

	public DataTypesDesign(Design design) {
		super(design);
		setName("DataTypes");
	}

	@Override
	public DesignObject getDesignPart() {
		return this;
	}

	public ObjectSet<StructuredType> getStructuredTypeSet() {
		return structuredTypeSet;
	}

	public ObjectSet<CollectionType> getCollectionTypeSet() {
		return collectionTypeSet;
	}

	public ObjectSet<LogicalDatatype> getLogicalDatatypeSet() {
		return logicalDatatypeSet;
	}
}
