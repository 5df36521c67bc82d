/*
 * Runs an external process from a caller-built ProcessBuilder, optionally feeds it text on stdin,
 * and returns its exit status with its combined stdout and stderr as trimmed, non-empty lines. The
 * order of steps matters: stdin is written and closed first, then the output is read to end of
 * stream, and only then does the code wait for the exit code. Both values are returned together in
 * a ProcessOutput. Checked I/O and interrupt failures are rethrown as a RuntimeException that
 * names the command.
 */
package com.oracle.pic.rhino.common.command;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thin wrapper over java's process APIs
 */
public class CommandExecutor implements ICommandExecutor {
    private static Logger LOG = LoggerFactory.getLogger(CommandExecutor.class);

    /**
     * Execute the ProcessBuilder instance with the passed in inputs,
     * combine Stdout and Stderr and return the process' output.
     *
     * @param processBuilder A java processBuilder instance with command and arguments set
     */
    @Override
    public ProcessOutput execute(final ProcessBuilder processBuilder,
                                 @Nullable final String consoleInputToProcess) {
        try {
            // An empty command is rejected before any process starts; IllegalArgumentException is
            // not in the catch list, so it reaches the caller unwrapped.
            if (processBuilder.command().isEmpty()) {
                throw new IllegalArgumentException("ProcessBuilder has not command");
            }
            // Merging stderr into stdout lets the single reader below drain both, so error text
            // shows up in outputLines mixed with normal output.
            processBuilder.redirectErrorStream(true);
            // Arguments are joined with single spaces and not quoted, so this string serves only
            // logs and error messages.
            final String cmdStr = StringUtils.join(processBuilder.command(), " ");
            LOG.debug("Executing process : '{}'", cmdStr);
            final Process proc = processBuilder.start();
            // Null or empty input skips the write entirely.
            if (!Strings.isNullOrEmpty(consoleInputToProcess)) {
                // Closing the writer at the end of this block closes the process's stdin, so a
                // command that reads until end of input can finish; text is encoded with the
                // platform default charset.
                try (final BufferedWriter writer =
                             new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()))) {
                    writer.write(consoleInputToProcess);
                    writer.flush();
                }
            }
            final List<String> outputLines = new ArrayList<>();
            try (final BufferedReader reader =
                         new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                String line = reader.readLine();
                while (line != null) {
                    // Each line is trimmed and blank lines are dropped, e.g. "  ok  " becomes "ok"
                    // and "   " is discarded, so the list can be shorter than the raw output.
                    line = line.trim();
                    if (!line.isEmpty()) {
                        outputLines.add(line);
                    }
                    line = reader.readLine();
                }
            }
            LOG.debug("Process '{}', output : \n{}", cmdStr, StringUtils.join(outputLines, '\n'));
            // Waiting comes after the reader hits end of stream, so the status is taken only once
            // all output has been consumed.
            final int statusCode = proc.waitFor();
            LOG.debug("Process '{}', completed. Status code : {}", cmdStr, statusCode);
            return new ProcessOutput(statusCode, outputLines);
        } catch (IOException |
                InterruptedException ex) {
            // The message repeats the command joined with spaces, e.g. "Execution failed for
            // command, 'cryptsetup status x'", with the original exception as cause.
            throw new RuntimeException(
                    String.format("Execution failed for command, '%s'",
                            StringUtils.join(processBuilder.command(), " ")), ex);
        }
    }
}
