package oracle.dbtools.plusplus.util;

import java.util.logging.Level;

import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.util.Logger;

/**
 * DefaultLoggerWrapper is the class implementing the wrapper around the so3 Logger
 */
public final class DefaultLoggerWrapper implements MessageLogger.ErrorLogger, MessageLogger.TraceLogger {
    private final Class<?> referenceClass;

    /**
     * Package-private; outside code goes through logger(cls).
     */
    DefaultLoggerWrapper (Class<?> cls) {
        referenceClass = cls;
    }

    /**
     * Logger builder.
     * @param cls is the class reference used by the logger. Use the one declaring the log to have the origin accurate.
     * @return a new wrapper for the given class
     */
    public static DefaultLoggerWrapper logger(Class<?> cls) { return new DefaultLoggerWrapper(cls);}

    /**
     * Log an error message with its associated exception as a warning.
     * @param msg a message describing the error
     * @param t the exception
     */
    @Override public void error (String msg, Throwable t) {
        // Errors are logged at warning level, not as severe, with the throwable kept.
        Logger.warn(referenceClass, msg, t);
    }

    /**
     * Log a trace message
     * @param l the log level
     * @param msg the message to be traced
     */
    @Override public void trace (Level l, String msg) {
        // Traces carry no throwable, so only the level and message are logged.
        Logger.log(referenceClass, l, msg, null);
    }
}
