/*
 * Shared string constants for the name, email and compartment-id option flags.
 */
package com.oracle.pic.rhino.cli.command;

public class CmdOption {
    public static final String Name = "--name";
    public static final String Email = "--email";
    public static final String CompartmentId = "--compartment-id";

}
