package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An assembler of a single help page. A help page is a page in shell like help.
 */
public interface PageAssembler {

    /**
     * Gets the path of this page. Page names are formed from two formats
     * CMD/SUB-CMD
     * CMD/OPTION/SUB-CMD
     * For exawmple the EXAMPLES page for LOOP would have a page name of EXAMPLES/LOOP
     * whereas the EXAMPLES page for the DEFINE command would have a page name of EXAMPLE
     *
     * @return the page name
     */
    String getPagePath();

    /**
     * The help containers used to construct this page.
     * @return the list of {@code HelpContainer}s specific to this page. The default return is an empty list.
     */
    default List<HelpContainer> getHelpContainers() {
        // An unmodifiable empty list; callers only read it, as HelpPagesImpl copies it with
        // addAll.
        return Collections.EMPTY_LIST;
    }

    /**
     * create the help page for the given page path.
     *
     * @param lineSize the maximum number of columns in each help page line.
     * @param alphaSort {@code true} if help objects should appear in alphabetic order, otherwise
     *                              in the order of creation.
     * @param locale the {@code Locale} for which this help page is being created.
     * @param helpStrings the {@code HelpStrings} to resolve strings ids with.
     * @param moreHelpTopics alists of topics that are subordinate to the give help path. For "EXAMPLES",
     *                       this would be a list like like "EXAMPLE LOOP ..."
     * @return the formatted page.
     */
    String getPage(int lineSize, boolean alphaSort, Locale locale, HelpStrings helpStrings, List<String> moreHelpTopics);

}
