/*
 * Prints a fixed, ordered walkthrough of the disk transfer steps: create a job, prepare and lock
 * each disk, create a package, attach the disks to it, pick a delivery vendor and ship. The parent
 * group only prints usage, and its single hdd action builds the text and writes it to standard
 * output without calling any service.
 */
package com.oracle.pic.rhino.cli.command;

import picocli.CommandLine;
import picocli.CommandLine.Command;

@Command(name = "workflow-example", description = "Typical workflow example.",
        subcommands = {
                TypicalWorkflowCommand.HddWorkflowExampleCommand.class
})
public class TypicalWorkflowCommand implements Runnable {
    @Override
    public void run() {
        // Run without an action, the group shows usage listing its one example.
        CommandLine.usage(this, System.out);
    }

    @Command(name = "hdd", description = "Typical workflow example for transfer disk operations.")
    public static class HddWorkflowExampleCommand implements Runnable {

        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            // The order is what readers follow: each disk is written, manifested, dry-run and
            // locked before it is attached, and package create comes before attach because the
            // attach line takes the package label.
            sb.append("A typical workflow:").append("\n")
                    .append("dts job create --compartment-id <compartment> --bucket <bucket> ")
                    .append("--display-name <display_name>").append("\n")
                    .append("dts disk create --job-id <job> --block-device <block_device>").append("\n")
                    .append("... copy files to disk ...").append("\n")
                    .append("dts disk manifest --job-id <job> --disk-label <disk>").append("\n")
                    .append("dts disk dry-run --job-id <job> --disk-label <disk>").append("\n")
                    .append("dts disk lock --job-id <job> --disk-label <disk> --block-device <block_device>").append("\n")
                    .append("... prepare more devices ...").append("\n")
                    .append("dts package create --job-id <job>").append("\n")
                    .append("dts disk attach --job-id <job> --package-label <package> --disk-label <disk>").append("\n")
                    .append("... attach all disks ...").append("\n")
                    .append("dts package list-delivery-vendors").append("\n")
                    .append("dts package ship --job-id <job> --package-label <package> ")
                    .append("--package-vendor <package_vendor> --tracking-number <tracking_number> ")
                    .append("--return-tracking-number <return_tracking_number>").append("\n");

            // Every appended line already ends in a newline, so println leaves one blank line
            // after the last step.
            System.out.println(sb.toString());
        }
    }
}
