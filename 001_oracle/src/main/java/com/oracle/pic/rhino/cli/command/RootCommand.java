/*
 * Top-level command that groups the job, package, device and typical-workflow subcommands. Without
 * --version or -v, run prints usage. With either flag, the command is handed to CommandProcessor
 * as a consumer whose accept builds the version text from the cli resource bundle, prints it
 * through Display and returns it.
 */
package com.oracle.pic.rhino.cli.command;

import com.oracle.pic.rhino.common.cli.ClientConsumers;
import com.oracle.pic.rhino.common.cli.CommandProcessor;
import com.oracle.pic.rhino.common.cli.Display;

import java.util.ResourceBundle;

import picocli.CommandLine;

@CommandLine.Command(name = "",
        description = "Data Transfer Service for Disk Transfers",
        subcommands = {TransferJobCommand.class, TransferPackageCommand.class, TransferDeviceCommand.class, TypicalWorkflowCommand.class})
public class RootCommand implements Runnable, ClientConsumers.Consumer<String> {

    // -v, --version : displays the CLI version.
    @CommandLine.Option(names = {"--version", "-v"}, description = "Data Transfer Utility version in use.")
    private boolean showVersion = false;

    @Override
    public void run() {
        if (!showVersion) {
            CommandLine.usage(this, System.out);
        } else {
            CommandProcessor.processConsumer(this);
        }
    }

    @Override
    public String accept() throws Exception {
        StringBuilder sb = null;
        // getBundle looks up cli on the classpath and throws MissingResourceException if it is
        // absent; a bundle that lacks CLI_VERSION goes to the RuntimeException below instead.
        ResourceBundle resource = ResourceBundle.getBundle("cli");
        if (resource.containsKey("CLI_VERSION")) {
            sb = new StringBuilder();
            sb.append(resource.getString("CLI_VERSION"));
            // Example: a CLI_VERSION of V with a GIT_HASH of H gives "V ( H )", and with no
            // GIT_HASH it gives "V ( DEV_NO_HASH )".
            sb.append(String.format(" ( %s )", resource.containsKey("GIT_HASH") ?
                    resource.getString("GIT_HASH") : "DEV_NO_HASH"));

            String version = sb.toString();
            new Display().info(version);
            return version;
        } else {
            throw new RuntimeException("Version missing from the Data Transfer Utility resource file!");
        }
    }
}
