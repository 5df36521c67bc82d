package oracle.dbtools.raptor.newscriptrunner.util.help;

/**
 * An abstraction to help with the usage strings or page objects based on additional text
 * objects.
 */
public interface HelpStrings {

    /**
     * Gets the help string text for this given id.
     * @param id the help key lookup id
     * @return the text based on the given id, otherwise a readable indication there is no string for an id..
     */
    String get(String id);

    /**
     * Gets the help string text for a given extension and id.
     * @param extension the type of extension
     * @param id the help key lookup id
     * @return the text of a given extension for a given id, otherwise a readable indication there is no string for an id.
     */
    String get(HelpStringExtension extension, String id);

}
