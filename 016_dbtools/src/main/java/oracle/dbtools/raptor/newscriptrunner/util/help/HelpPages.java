package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.Optional;

/**
 * An abstraction to get help pages. A help page is a page in shell like help.
 *
 * Once initialized via the {@code HelpPagesBuilder}, an implenmenation of {@code HelpPages} is thread safe,
 */
public interface HelpPages {


    /**
     * Get the help page for the given help page path.
     * @param pagePath the path of the page to get. Paths are position dependent, a more specific path starts with a less
     *                 specific path. For example "EXAMPLES/LOOP" is a more specialized help page than "EXAMPLES" and is
     *                 subordinate to "EXAMPLES".
     * @return the page optioally.
     */
    Optional<String> get(String pagePath);

}
