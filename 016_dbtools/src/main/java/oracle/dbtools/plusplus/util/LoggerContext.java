package oracle.dbtools.plusplus.util;

import oracle.dbtools.core.util.MessageLogger;

/**
 * The Logger Context is the base interface to allow for use of so3 default logger.
 * See {@link #getMessageLogger()}
 */
public interface LoggerContext {

  /**
   * Creates a anonymous LoggerContext instance from the supplied logger
   * @param logger the logger to be used behind the scene
   * @return the new instance of LoggerContext 
   */
  static LoggerContext of(MessageLogger logger) {
    // Each call returns the supplied logger itself; nothing is wrapped, copied or null-checked.
    return new LoggerContext() {
      @Override public MessageLogger getMessageLogger () {
        return logger;
      }
    };
  }

  /**
   * Retrieve the logger to be used to log information/errors
   * @return the logger.
   */
  MessageLogger getMessageLogger();
}
