/*
 * Handles the "argument"/"arg" script command, which gives a numbered script argument a value only
 * when the context map does not already hold one. handleEvent strips continuation characters and
 * matches the alias. It then parses the options into the "argument.parms" parameter group and
 * either writes help or applies the chosen action. The "default" action stores the given text, and
 * the "prompt" action stores whatever the substitution field provider returns. getHelp builds its
 * text against a fresh context, and parser errors are reported along with the parameter table
 * rather than thrown.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedFieldProvider;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

public class ArgumentCommand extends CommandListener implements IHelp, ICommandSyntax {
    private static final String NL = "\n";
    /**
     * Both spellings the command accepts; startsWithAlias tests the command text against each of
     * them.
     */
    private String[] aliases = {"argument", "arg"};
    /**
     * Reassigned on every handleEvent and getHelp call, so it holds the help built for the most
     * recent context.
     */
    private CommandHelp help;
    public static String DEFAULT = "default";    

    public boolean handleEvent(Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
        // Continuation characters are stripped only when the command has no STRIPPED_CONTINUATION
        // property, so the alias test below always sees the joined text.
        if (cmd.getProperty("STRIPPED_CONTINUATION") == null) {
            cmd.setSql(ScriptUtils.checkforContinuationChars(cmd.getSql()));
        }
        // Returning false leaves commands that do not start with an alias to other listeners.
        if (!startsWithAlias(cmd.getSql(), aliases)) return false;

        final ScriptRunnerContext.Parameters params = ctx.getParameterInstance();
        try {
        	
            help = new CommandHelp(ctx, ArgumentOptions.class);
            // Fills the "argument.parms" group that every getParameter call below reads from, so
            // it must run before them.
            CommandParser.loadParams("argument.parms", cmd.getSql(), ctx, ArgumentOptions.class, false, true, true);
            boolean _help = params.getParameterAsBoolean("argument.parms", CommandParserConstants.HELP);
            if (_help) {
                ctx.write(help.getCommandHelp());
            } else {
                // The argument number becomes a string map key: an arg_num of 1 is stored and
                // looked up as "1".
                String argNumber = params.getParameterAsInt("argument.parms", "arg_num").toString();
                String command = params.getParameterAsString("argument.parms", "action");
                // Surrounding quotes are removed, so a quoted default or prompt text is stored or
                // shown without them.
                String commandString = StringUtils.unQuote(params.getParameterAsString("argument.parms", "action_value"));
                String comment_value = StringUtils.unQuote(params.getParameterAsString("argument.parms", "comment_value"));
                switch (command.toLowerCase()) {
                case "default":
                    // An existing value always wins, so a value already supplied for this argument
                    // is never overwritten and "default" only fills gaps.
                    if (!ctx.getMap().containsKey(argNumber)) {
                        ctx.getMap().put(argNumber, commandString);
                    }
                    break;
                case "prompt":
                    if (!ctx.getMap().containsKey(argNumber)) {
                        IGetPromptedFieldProvider provider = ctx.getSubstitutionFieldProvider();
                        // The action value serves as the prompt text, and the provider's answer is
                        // stored under the argument number as returned.
                        String prompterResult = provider.getPromptedField(ctx, commandString, false);
                        ctx.getMap().put(argNumber, prompterResult);
                    }
                    break;
                default:
                    // Any action other than default or prompt writes the full help text obtained
                    // from getHelp.
                    ctx.writeln("some error here" + NL + getHelp());
                    break;
                }
            }
        } catch (ParameterFailedValidationException | CommandOptionsClassException | InvalidCommandException
                | CommandHelpClassException | MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException e) {
            // On a parse failure the message, the FAILED_REQUEST text and the parsed parameter
            // table are written, and the command still counts as handled.
            ctx.write(e.getLocalizedMessage() + NL);
            ctx.write(Messages.getString("FAILED_REQUEST"));
            params.printParametersAsTable("argument.parms");
        }
        // true tells the runner the command was consumed, whether it succeeded or reported an
        // error.
        return true;
    }

    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    public void endEvent(Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
    }

    /**
     * Uses a new ScriptRunnerContext and the fixed text "argument help", so help can be produced
     * without the caller's session; any parser exception yields the HELP_ERROR message instead.
     */
    public String getHelp() {
        try {
            final ScriptRunnerContext theCtx = new ScriptRunnerContext();
        	help = new CommandHelp(theCtx, ArgumentOptions.class);
            CommandParser.loadParams("argument.parms", "argument help", theCtx, ArgumentOptions.class);
            return help.getCommandHelp();
        } catch (CommandHelpClassException | CommandOptionsClassException | InvalidCommandException
                | ParameterFailedValidationException | MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException e) {
            return Messages.getString("HELP_ERROR");
        }
    }

    @Override
    public String getCommand() {
        return "argument";
    }

    @Override
    public String getCommandLongName() {
        return "argument";
    }

    @Override
    public String getCommandShortName() {
        return "arg";
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        // Exposes the option model declared by ArgumentOptions to callers that need the command's
        // syntax.
        return ArgumentOptions.commandModel;
    }
}
