package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * A builder for an {@code HelpPages}.
 *
 * Once initialized, an implenmenation of {@code HelpPages} is thread safe,
 */
public class HelpPagesBuilder {

    private int lineSize;
    private boolean alphaSort;
    private final Map<HelpStringExtension, String> extensionMap = new HashMap<>();
    private final Map<String, String> helpPageRenames = new HashMap<>();
    private final List<HelpContainer> helpContainers = new ArrayList<>();
    private final List<PageAssembler> pageAssemblers = new ArrayList<>();

    private final Environment environment;

    /**
     * Built in extensions, used to help with localization in such a way as to facilitate bundle layout
     * and directed help content.
     */
    public enum Extensions implements HelpStringExtension {

        /**
         * The summary of a topic.
         */
        SUMMARY {
            @Override
            public String getDefault() { return "SH";}
        }

    }


    /**
     * Constructor
     * @param environment the environment to be used find information about the containing runtime environment.
     */
    public HelpPagesBuilder(Environment environment) {
        this.environment = environment;
    }


    /**
     * Sets the max number of columns to be in any outputed message.
     *
     * @param lineSize number of colunns in each message line. A value less thsn one causes the value to be retrieved from the environment.
     * @return this
     */
    public HelpPagesBuilder lineSize(int lineSize) {
        this.lineSize = lineSize;
        return this;
    }

    /**
     * Turns on the ordering of messages.
     *
     * @return this
     */
    public HelpPagesBuilder alphaSort() {
        this.alphaSort = true;
        return this;
    }

    /**
     * Adds an extensions to help string ids, which is placed after the id when looking up strings.
     *
     * @param extension the type of extension
     * @param extensionString the extension string
     * @return this
     */
    public HelpPagesBuilder addHelpIdExtension(HelpStringExtension extension, String extensionString) {
        this.extensionMap.put(extension, extensionString);
        return this;
    }


    /**
     * Adds an a mapping of an help message page path renames. This is intended to decouple help
     * message registries from page names specified by a {@code PageAssembler}.
     *
     * @param oldPagePath the page path as specifed buy a {@code PageAssembler }.
     * @param newPagePath the new page path
     * @return this
     */
    public HelpPagesBuilder addHelpPageRename(String oldPagePath, String newPagePath) {
        this.helpPageRenames.put(oldPagePath, newPagePath);
        return this;
    }


    /**
     * Adds an a help key/ message registry as a source of help strings for pages.
     *
     * @param container the help string key/message container
     * @return this
     */
    public HelpPagesBuilder addHelpContainer(HelpContainer container) {
        this.helpContainers.add(container);
        return this;
    }

    /**
     * Adds an a help key/ message container for the given object. The help container's name will be
     * the object's package name plus {@code ".Help"}.
     *
     * @param forObject the object for which a help message container will be added
     * @return this
     */
    public HelpPagesBuilder addHelpContainerFor(Object forObject) {

        addHelpContainerFor(forObject, "Help");
        return this;

    }

    /**
     * Adds an a help key/ message container for the given object. The help container's name will be
     * the object's package name plus {@code "." + bundleName}.
     *
     * @param forObject the object for which a help message container will be added
     * @param bundleName the bundle basename for the help container.
     * @return this
     */
    public HelpPagesBuilder addHelpContainerFor(Object forObject, String bundleName) {

        StringBuilder buff = new StringBuilder();
        buff.append(forObject.getClass().getPackageName()).append(".").append(bundleName);

        this.helpContainers.add(new HelpBundleBuilder(buff.toString())
                .classLoader(forObject.getClass().getClassLoader()).build());

        return this;

    }

    /**
     * Adds an a help page builder.
     *
     * @param page the assembler of pages
     * @return this
     */
    public HelpPagesBuilder addPage(PageAssembler page) {
        this.pageAssemblers.add(page);
        return this;
    }

    /**
     * Adds an a help page builder.
     *
     * @param pages the page assemblers
     * @return this
     */
    public HelpPagesBuilder addPages(Iterable<PageAssembler> pages) {
        for(PageAssembler page : pages) {
            this.pageAssemblers.add(page);
        }
        return this;
    }


    /**
     * Makes an instance of {@code HelpPages} based on all of the information
     * given to this builder.
     *
     * @return the new {@code HelpPages}.
     */
    public HelpPages build() {
        return new HelpPagesImpl(this);
    }


    // -------------------------------------------------------------------------
    // private classes
    // -------------------------------------------------------------------------

    private static class HelpPagesImpl implements HelpPages {

        private final int lineSize;
        private final boolean alphaSort;
        private final List<HelpContainer> helpContainers;
        private final Map<HelpStringExtension, String> extensionMap;

        private final List<String> helpPaths = new ArrayList<>();

        private final Map<String, PageAssembler> pageAssemblerMap = new HashMap<>();
        private final Environment environment;

        private HelpPagesImpl(HelpPagesBuilder builder) {
            lineSize = builder.lineSize;
            alphaSort = builder.alphaSort;
            // The builder's lists and maps are shared, not copied, so builder changes after
            // build() show up in this instance.
            helpContainers = builder.helpContainers;
            extensionMap = builder.extensionMap;
            this.environment = builder.environment;

            for(PageAssembler assembler : builder.pageAssemblers) {
                String pagePath = assembler.getPagePath();
                // Renames apply before the duplicate check, so a rename that lands on another
                // page's path fails here.
                if(builder.helpPageRenames.containsKey(pagePath)) {
                    pagePath = builder.helpPageRenames.get(pagePath);
                }
                // The path is recorded before the duplicate check, so on failure it is already
                // added, but the exception aborts construction anyway.
                helpPaths.add(pagePath);

                if(pageAssemblerMap.containsKey(pagePath)) {
                    throw new IllegalArgumentException(
                            "duplicate page path '" + pagePath + "' detected for page of class '" +
                                    assembler.getClass().getSimpleName());
                }

                pageAssemblerMap.put(pagePath, assembler);
            }
        }


        @Override
        public Optional<String> get(String pagePath) {
            PageAssembler pageAssembler = pageAssemblerMap.get(pagePath);
            if(pageAssembler != null) {
                // Global containers come first, so their keys shadow the same keys in
                // page-specific containers.
                List<HelpContainer> pageHelpContainers = new ArrayList<>(helpContainers);
                pageHelpContainers.addAll(pageAssembler.getHelpContainers());
                HelpStrings helpStrings = new AggregatingHelpStrings(extensionMap, pageHelpContainers, environment);
                // A lineSize of zero or less, including the unset default, means the console width
                // from the environment is read on every call.
                int pageLineSize = lineSize > 0 ? lineSize : environment.getConsoleLineSize();
                return Optional.of(pageAssembler.getPage(
                        pageLineSize, alphaSort, environment.getLocale(), helpStrings, getMoreHelpTopics(pagePath)));
            }

            return Optional.empty();
        }

        /**
         * Lists direct child pages as space-separated words. For "EXAMPLES" with paths
         * "EXAMPLES/LOOP" and "EXAMPLES/LOOP/FOR", only "EXAMPLES LOOP" is returned. Order follows
         * the order the assemblers were added.
         */
        private List<String> getMoreHelpTopics(String pagePath) {

            List<String> moreHelpTopics = new ArrayList<>();

            // find pages that belong to this page, such as
            // EXAMPLES/LOOP is a sub page of EXAMPLES
            String[] pathComponents = null;
            for(String otherPath : helpPaths) {
                // The "/" suffix keeps "EXAMPLESX" from counting as a child of "EXAMPLES".
                if(otherPath.length() > pagePath.length() && otherPath.startsWith(pagePath + "/")) {
                    // keep only the direct sub-pages of pagePath, such as:
                    // EXAMPLES/LOOP sub-page of EXAMPLES
                    // EXAMPLES/IF sub-page of EXAMPLES
                    // EXAMPLES/LOOP/FOR not a direct sub-page of EXAMPLES
                    String tail = otherPath.substring(pagePath.length() + 1);
                    if(!tail.contains("/")) {
                        if(pathComponents == null) {
                            pathComponents = pagePath.split("/");
                        }

                        StringBuilder buff = new StringBuilder();
                        for (String pathComponent : pathComponents) {
                            buff.append(pathComponent).append(' ');
                        }
                        buff.append(tail);

                        moreHelpTopics.add(buff.toString());
                    }

                }
            }

            return moreHelpTopics;

        }

    }

    private static class AggregatingHelpStrings implements HelpStrings {

        private final Map<HelpStringExtension, String> extensionMap;
        private final List<HelpContainer> helpContainers;
        private final Environment environment;

        private AggregatingHelpStrings(Map<HelpStringExtension, String> extensionMap, List<HelpContainer> helpContainer, Environment environment) {

            this.extensionMap = extensionMap;
            this.helpContainers = helpContainer;
            this.environment = environment;
        }

        @Override
        public String get(String id) {
            String helpString = lookup(id);
            if(helpString == null) {
                // A missing id comes back as "!id!", so gaps show up in the page instead of
                // causing a null.
                helpString = '!' + id + '!';
            }
            return helpString;
        }

        @Override
        public String get(HelpStringExtension extension, String id) {
            String extensionString = extensionMap.get(extension);
            if(extensionString == null) {
                extensionString = extension.getDefault();
            }
            // With the SUMMARY default, id "LOOP" is looked up as "LOOP_SH".
            String key = id + "_" + extensionString;
            String helpString = lookup(key);
            if(helpString == null && extension == HelpPagesBuilder.Extensions.SUMMARY) {
                // if there is no summary extension, take the first sentence from the default string as the summary.
                String defaultString = lookup(id);
                if(defaultString != null) {
                    int period = defaultString.indexOf('.');
                    // A period at index 0 gives no sentence, so the whole string is used. With
                    // "Runs a loop. More." the summary is "Runs a loop" without its period.
                    if(period > 0)
                        helpString = defaultString.substring(0, period);
                    else {
                        helpString = defaultString;
                    }
                }

            }
            if(helpString == null) {
                // The marker shows the extended key, e.g. "!LOOP_SH!", even when the plain id was
                // also tried.
                helpString = '!' + key + '!';
            }

            return helpString;
        }

        /**
         * The first container holding the key wins; null means no container has it.
         */
        private String lookup(String key) {
            for(HelpContainer helpContainer : helpContainers) {
                Optional<String> textOpt = helpContainer.get(key, environment);
                if(textOpt.isPresent()) {
                    return textOpt.get();
                }
            }
            return null;
        }

    }
}
