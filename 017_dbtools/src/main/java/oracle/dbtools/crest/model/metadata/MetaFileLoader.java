package oracle.dbtools.crest.model.metadata;

/**
 * Loads the metadata files of a design.
 */
public class MetaFileLoader {

	/** True when running inside the web application, where the files come from its folder. */
	public static boolean DMWEB = false;
}
