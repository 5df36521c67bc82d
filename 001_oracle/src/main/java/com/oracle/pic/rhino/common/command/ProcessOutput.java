/*
 * Pairs a process exit status with its captured output lines, as built by CommandExecutor. Both
 * values are set only through the constructor, and the list is kept as the same reference that was
 * passed in.
 */
package com.oracle.pic.rhino.common.command;

import java.beans.ConstructorProperties;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Encapsulates cmd output of executing process;
 */
public class ProcessOutput {
    private int statusCode;
    private List<String> outputLines;

    @Override
    public String toString() {
        // Lines are joined with newlines, so a result with several lines prints across several
        // lines.
        return "ProcessOutput{" +
                "statusCode = " + statusCode +
                ", output = " + StringUtils.join(outputLines, '\n') +
                '}';
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<String> getOutputLines() {
        return outputLines;
    }

    /**
     * The names map the bean properties to constructor arguments in this order, for tools that
     * build objects by property name.
     */
    @ConstructorProperties({"statusCode", "outputLines"})
    public ProcessOutput(int statusCode, List<String> outputLines) {
        this.statusCode = statusCode;
        this.outputLines = outputLines;
    }
}
