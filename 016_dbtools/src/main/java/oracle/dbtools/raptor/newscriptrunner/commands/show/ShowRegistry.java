/*
 * Dispatches SHOW commands to subcommands found through ServiceLoader. The list is built once, on
 * first use, and sorted by each subcommand's last alias. A lookup matches an alias without case
 * and skips the catch-all subcommand; processShowCommand falls back to that one only when no alias
 * matched. SHOW ALL walks the sorted list and calls each eligible subcommand with a newly built
 * "show name" command.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Finds and runs SHOW subcommands. They are listed in
 * META-INF/services/oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand.
 */
public final class ShowRegistry {
	/**
	 * Null until the first call of commands, which builds and assigns it under the class lock.
	 */
	private static List<IShowCommand> commands;

	private ShowRegistry() {
	}

	private static synchronized List<IShowCommand> commands() {
		if (commands == null) {
			List<IShowCommand> found = new ArrayList<IShowCommand>();
			for (IShowCommand c : ServiceLoader.load(IShowCommand.class, ShowRegistry.class.getClassLoader())) {
				found.add(c);
			}
			// The last alias is the canonical name: it sets the listing order and the name SHOW
			// ALL prints and passes on. Every subcommand needs at least one alias, since an empty
			// array fails here with an index error.
			found.sort(Comparator.comparing((IShowCommand c) -> c.getShowAliases()[c.getShowAliases().length - 1]));
			commands = found;
		}
		return commands;
	}

	private static IShowCommand find(String option) {
		for (IShowCommand c : commands()) {
			if (!(c instanceof IEndOfShowCommand)) {
				for (String alias : c.getShowAliases()) {
					// Aliases are trimmed before the case-blind comparison, so an alias written
					// with padding still matches.
					if (alias.trim().equalsIgnoreCase(option)) {
						return c;
					}
				}
			}
		}
		return null;
	}

	/** True when a subcommand (other than the catch-all one) answers to name. */
	public static boolean get(String name) {
		return find(name) != null;
	}

	/**
	 * Runs "SHOW option ...": the subcommand named by option, each one SHOW ALL lists for "all", or
	 * the catch-all one. An unknown option is reported.
	 */
	public static boolean processShowCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Example: "show  linesize ;" trims to "show  linesize" and splits at runs of blanks into
		// show and linesize, so the option is "linesize"; a bare "show" returns false.
		String text = cmd.getSql().trim();
		if (text.endsWith(";")) {
			text = text.substring(0, text.length() - 1).trim();
		}
		String[] words = text.split("\\s+");
		if (words.length < 2) {
			return false;
		}
		String option = words[1];
		if ("all".equalsIgnoreCase(option)) {
			for (IShowCommand c : commands()) {
				// A subcommand is listed when it opts in, is not marked to be left out, and either
				// a connection exists or it needs none.
				if (c.inShowAll() && !(c instanceof IShowAllNeither) && (conn != null || !c.needsDatabase())) {
					String name = c.getShowAliases()[c.getShowAliases().length - 1].trim();
					if (c instanceof IShowPrefixNameNewline) {
						ctx.write(name + "\n");
					}
					// Each subcommand gets a new command text built from its canonical name,
					// keeping the statement subtype and start line of the original.
					c.handleShow(conn, ctx, new SQLCommand("show " + name, cmd.getStmtSubType(), cmd.getStartLine()));
				}
			}
			return true;
		}
		IShowCommand c = find(option);
		if (c == null) {
			// With several catch-all subcommands, the last one in sorted order is used.
			for (IShowCommand end : commands()) {
				if (end instanceof IEndOfShowCommand) {
					c = end;
				}
			}
		}
		if (c == null) {
			ctx.write("SP2-0158: unknown SHOW option \"" + option + "\"\n");
			return true;
		}
		// Checked only after the lookup, so an unknown option reports SP2-0158 even when there is
		// no connection.
		if (c.needsDatabase() && conn == null) {
			ctx.write("SP2-0640: Not connected\n");
			return true;
		}
		return c.handleShow(conn, ctx, cmd);
	}
}
