/*
 * Lets an importer record the schema and name of the database object a model object came from.
 */
package oracle.dbtools.crest.model;

/**
 * Something of the model that remembers which database object it was imported from.
 */
public interface ModelObject {

	void setSourceObjSchema(String schema);

	void setSourceObjName(String name);
}
