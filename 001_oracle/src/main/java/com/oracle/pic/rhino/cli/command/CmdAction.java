/*
 * Shared string constants naming the get and create actions.
 */
package com.oracle.pic.rhino.cli.command;

public class CmdAction {
    public static final String Get = "get";
    public static final String Create = "create";
}
