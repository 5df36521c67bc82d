package com.oracle.pic.rhino.cli.command;

import picocli.CommandLine;

/**
 * Abstract class with common options for all rhino commands.
 */
abstract class AbstractCommand implements Runnable {

    /**
     * Hidden flag passed to Display.tabulate to switch table output to JSON.
     */
    @CommandLine.Option(names = "--json", description = "json output.",
            required = false, hidden = true)
    protected boolean json = false;

    /**
     * Named profile handed to CommandProcessor; "DEFAULT" when the flag is absent.
     */
    @CommandLine.Option(names = "--profile", description = "Profile.",
            required = false)
    protected String profile = "DEFAULT";
}
