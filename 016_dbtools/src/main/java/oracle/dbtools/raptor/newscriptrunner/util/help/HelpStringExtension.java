package oracle.dbtools.raptor.newscriptrunner.util.help;

/**
 * A suffix for a {@code HelpString}, which enables different comploate strings for for a
 * given string id.
 */
public interface HelpStringExtension {

    /**
     * The defualt extension string. This is needed in case a help string is being looked for and only
     * custom extensions are specified.
     * @return the default extension.
     */
    String getDefault();

}
