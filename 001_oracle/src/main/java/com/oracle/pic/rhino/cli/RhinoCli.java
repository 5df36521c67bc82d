/*
 * Entry point: JCE providers load during class initialisation, then main configures HTTPS proxies
 * and lets picocli parse args and run RootCommand.
 */
package com.oracle.pic.rhino.cli;

import com.oracle.pic.commons.crypto.JCEProviders;
import com.oracle.pic.rhino.cli.command.RootCommand;
import com.oracle.pic.rhino.common.cli.utils.CliUtils;

import picocli.CommandLine;

public class RhinoCli {

    static {
        JCEProviders.load();  // Ensure the JCE providers are loaded
    }

    public static void main(String[] args) {

        CliUtils.configureHttpsProxies();
        CommandLine.run(new RootCommand(), System.out, args);
    }
}
