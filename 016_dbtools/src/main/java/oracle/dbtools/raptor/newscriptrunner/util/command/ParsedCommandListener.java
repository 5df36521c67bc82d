/*
 * Base for script-runner commands whose text is parsed against a Type that each subclass builds in
 * createType. handleEvent checks the command's leading text against the type name and synonyms,
 * then parses it. On failure it prints the parser's errors followed by the command help; on
 * success it stores option values as parameters and hands the ParsedCommand to the subclass's own
 * handleEvent. createType is called again by matching, parsing, help and getCommand rather than
 * cached. Subclasses can hook in through getParameterSetName, adjustCmdSql and the other protected
 * methods.
 */
package oracle.dbtools.raptor.newscriptrunner.util.command;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public abstract class ParsedCommandListener extends CommandListener implements IHelp, Connected {

    @Override
    public boolean handleEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
        // Returning false reports the command as not handled by this listener.
        if (!matches(cmd)) {
            return false;
        }
        final List<String> errors = new ArrayList<>();
        // The parser reports problems through errors::add, so the list collects every message even
        // when parsing fails.
        final Optional<ParsedCommand> optParsedCommand = parseCommand(conn, ctx, cmd, errors::add);
        if (!optParsedCommand.isPresent()) {
            handleParserErrors(conn, ctx, cmd, errors);
            // A failed parse still returns true: the command counts as handled once its errors and
            // help are printed.
            return true;
        }
        final ParsedCommand parsedCommand = optParsedCommand.get();
        // Parameters are stored before the subclass runs, so they are already in the context when
        // its handleEvent starts.
        loadParams(ctx, parsedCommand);
        return handleEvent(conn, ctx, cmd, parsedCommand);
    }

    @Override
    public void beginEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
        // nothing to do
    }

    @Override
    public void endEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
        // nothing to do
    }

    @Override
    public Type getParserType() {
        return createType();
    }

    protected abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd,
            ParsedCommand parsedCommand);

    protected abstract Type createType();

    /**
     * With the default null, loadParams stores nothing; a non-null name groups this command's
     * option values in the context's parameter instance.
     */
    protected String getParameterSetName() {
        return null;
    }

    protected Optional<ParsedCommand> parseCommand(final Connection conn, final ScriptRunnerContext ctx,
            final ISQLCommand cmd, final Consumer<String> errorConsumer) {
        final Type type = createType();
        final Parser parser = new Parser(type, ctx.getEnvironment());
        // adjustCmdSql runs before parsing, so subclasses can rewrite the raw text; an empty
        // Optional is treated by handleEvent as a failed parse.
        return parser.parse(adjustCmdSql(cmd.getSql()), errorConsumer);
    }

    protected String adjustCmdSql(final String cmdSql) {
        return cmdSql;
    }

    protected void loadParams(final ScriptRunnerContext ctx, final ParsedCommand parsedCommand) {
        if (getParameterSetName() != null) {
            for (final Option<?> option : parsedCommand.getType().getOptions()) {
                // Each option of the parsed type is stored under its lower-cased name, e.g. an
                // option named SIZE becomes size, with whatever getOptionValue returns for its id.
                ctx.getParameterInstance().putParameter(getParameterSetName(), option.getName().toLowerCase(),
                        parsedCommand.getOptionValue(option.getId()));
            }
        }
    }

    protected void handleParserErrors(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd,
            final List<String> errors) {
        // With a null or empty error list nothing is printed, not even the help.
        if (errors != null && !errors.isEmpty()) {
            errors.forEach(ctx::writeln);
            // The help page path is the upper-cased command name; if no page is found an empty
            // line is written.
            ctx.writeln(getHelp(ctx, getCommand().toUpperCase()).orElse(""));
        }
    }

    protected HelpPages createHelpPages(final ScriptRunnerContext ctx, final Type type) {
        // Line width comes from the script.runner.setlinesize property; a value that is not an
        // integer makes parseInt throw NumberFormatException.
        final int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize")
                .toString());
        final HelpPagesBuilder helpPages = new HelpPagesBuilder(ctx.getEnvironment())
                .lineSize(lineSize)
                .addHelpContainerFor(this)
                .addPages(new CommandPageAssemblers(type));
        return helpPages.build();
    }

    protected boolean matches(final ISQLCommand cmd) {
        final Type type = createType();
        // The match is a prefix test on upper-cased, trimmed text, e.g. type name foo matches "
        // Foo bar" and also "FOOBAR".
        final String cmdString = cmd.getSql().toUpperCase().trim();
        if (cmdString.startsWith(type.getName().toUpperCase())) {
            return true;
        }
        // Synonyms get the same prefix test when the full name does not match.
        for (final String abbr : type.getSynonyms().get()) {
            if (cmdString.startsWith(abbr.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getCommand() {
        return createType().getName();
    }

    @Override
    public Optional<String> getHelp(final ScriptRunnerContext ctx, final String pagePath) {
        return createHelpPages(ctx, createType()).get(pagePath);
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public boolean needsConnection() {
        return true;
    }
}
