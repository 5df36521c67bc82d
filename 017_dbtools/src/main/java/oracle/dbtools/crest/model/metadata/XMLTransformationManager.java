/*
 * Eagerly created singleton that holds the one MDTransformationManager, so transformers registered
 * through getInstance are visible to every caller.
 */
package oracle.dbtools.crest.model.metadata;

/**
 * Entry point to the transformation managers of the design metadata.
 */
public class XMLTransformationManager {

	private static final XMLTransformationManager INSTANCE = new XMLTransformationManager();
	private final MDTransformationManager mdTransformationManager = new MDTransformationManager();

	public static XMLTransformationManager getInstance() {
		return INSTANCE;
	}

	public MDTransformationManager getMDTransformationManager() {
		return mdTransformationManager;
	}
}
