package com.oracle.pic.rhino.common.command;

import javax.annotation.Nullable;

/**
 * Encapsulates executing OS command.
 */
public interface ICommandExecutor {
        /**
         * Executes the passed in process builder command and returns the output lines
         *
         * @param processBuilder Builder to construct and execute process with passed in params
         * @param consoleInputToProcess Any text input to the process via stdin
         */
        public ProcessOutput execute(final ProcessBuilder processBuilder,
                                     @Nullable String consoleInputToProcess);
}
