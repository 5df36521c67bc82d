/*
 * Builds the help pages of a command and its direct subcommands once, in the constructor, and
 * hands them out in order: the command's page first, then one page per subtype. Each page renders
 * on demand from the help strings passed to it.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.util.help.AbstractPageAssembler;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpStrings;
import oracle.dbtools.raptor.newscriptrunner.util.help.PageAssembler;

/**
 * The help pages of a command: one for the command (path "NAME") and one for each subcommand
 * ("NAME/SUB"), each with the help text of its help id and its usage line.
 */
public class CommandPageAssemblers implements Iterable<PageAssembler> {
	private final List<PageAssembler> pages = new ArrayList<PageAssembler>();

	public CommandPageAssemblers(Type type) {
		// Paths are upper case; a subcommand path joins both names with a slash, for example
		// "NET/ADD".
		add(type, type.name.toUpperCase());
		for (Type sub : type.subtypes) {
			add(sub, type.name.toUpperCase() + "/" + sub.name.toUpperCase());
		}
	}

	private void add(Type type, String path) {
		pages.add(new AbstractPageAssembler() {
			@Override
			public String getPagePath() {
				return path;
			}

			@Override
			protected String getRawPage(boolean alphaSort, Locale locale, HelpStrings helpStrings,
					List<String> moreHelpTopics) {
				// The page title is the path with the slash turned into a blank, "NET ADD" in the
				// example, followed by a blank line.
				StringBuilder sb = new StringBuilder(path.replace('/', ' ')).append("\n\n");
				String text = helpStrings.get(type.helpId);
				// A missing or empty help text is left out together with its blank line, so the
				// usage line then follows the title directly.
				if (text != null && !text.isEmpty()) {
					sb.append(text).append("\n\n");
				}
				sb.append(type.usage()).append('\n');
				// Each extra topic becomes its own "    HELP topic" line after the usage;
				// alphaSort and locale do not change the page.
				for (String more : moreHelpTopics) {
					sb.append("    HELP ").append(more).append('\n');
				}
				return sb.toString();
			}
		});
	}

	@Override
	public Iterator<PageAssembler> iterator() {
		return pages.iterator();
	}
}
