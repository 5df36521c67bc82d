package oracle.dbtools.plusplus.util;

import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The Command Context.
 * This class allows a command to retrieve access to useful services. See {@link LoggerContext#getMessageLogger()} and
 * {@link #getScriptRunnerContext()}
 */
public final class CommandContext implements LoggerContext {

    /**
     * Both fields are fixed at creation; the class is final and has no setters, so a context never
     * changes after creation.
     */
    private final ScriptRunnerContext ctx;
    private final MessageLogger logger;

    /**
     * Create a CommandContext from the given parameters
     * @param ctx the ScriptRunnerContext to get access to the local services
     * @param logger the logger used by so3/sqlcl to log output, info and/or error messages
     * @return a new CommandContext
     */
    public static CommandContext of(ScriptRunnerContext ctx, MessageLogger logger) {
        // No null checks here: a null ctx or logger is stored as is.
        return new CommandContext(ctx, logger);
    }

    /**
     * Create a CommandContext from the given parameters
     * @param ctx the ScriptRunnerContext to get access to the local services
     * @param cls the class issued to report log/error messages
     * @return a new CommandContext
     */
    public static CommandContext of(ScriptRunnerContext ctx, Class<?> cls) {
        // One wrapper serves as both error and trace logger, so both are attributed to cls.
        DefaultLoggerWrapper wrapper = DefaultLoggerWrapper.logger(cls);
        // Interactive messages go to the session output through ctx.writeln; errors and traces go
        // to the so3 logger instead.
        MessageLogger logger = MessageLogger.builder().interactiveLogger(ctx::writeln).errorLogger(wrapper).traceLogger(wrapper).build();
        return of(ctx, logger);
    }

    /** Constructor
     * @param ctx the ScriptRunnerContext to get access to the local services
     * @param logger the logger used by so3/sqlcl to log output, info and/or error messages
     */
    private CommandContext(ScriptRunnerContext ctx, MessageLogger logger){
        this.ctx = ctx;
        this.logger = logger;
    }

    /**
     * Retrieve the ScriptRunnerContext of the current session.
     * @return the ScriptRunnerContext given at creation.
     */
    public ScriptRunnerContext getScriptRunnerContext() {return this.ctx;}

    /**
     * Retrieve the logger to be used to log information/errors
     * @return the logger.
     */
    @Override
    public MessageLogger getMessageLogger() { return this.logger;}
}
