/*
 * Defines the package command group of a picocli command-line tool and its six actions, each a
 * nested static command that turns its options into one request on the client holder's package or
 * vendors client. Every action takes the same path: picocli fills the annotated fields, run hands
 * the profile and the command object to CommandProcessor.processCcpClient, and accept builds the
 * request, sends it and reports the outcome. Create and show print a TransferPackageDisplay,
 * list-delivery-vendors prints vendor names, and delete, cancel and ship each print one line.
 * Cancel and ship both send an update request and differ only in the details they set.
 */
package com.oracle.pic.rhino.cli.command;

import com.oracle.pic.rhino.cli.model.TransferPackageDisplay;
import com.oracle.pic.rhino.common.cli.ClientConsumers.CcpClientConsumer;
import com.oracle.pic.rhino.common.cli.CommandProcessor;
import com.oracle.pic.rhino.common.cli.Display;
import com.oracle.pic.rhino.common.client.CcpClientHolder;
import com.oracle.pic.rhino.model.CreateTransferPackageDetails;
import com.oracle.pic.rhino.model.TransferPackage;
import com.oracle.pic.rhino.model.UpdateTransferPackageDetails;
import com.oracle.pic.rhino.requests.CreateTransferPackageRequest;
import com.oracle.pic.rhino.requests.DeleteTransferPackageRequest;
import com.oracle.pic.rhino.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.requests.ListShippingVendorsRequest;
import com.oracle.pic.rhino.requests.UpdateTransferPackageRequest;

import java.util.List;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Each class listed here becomes an action word after package, so a new action needs both a nested
 * class and an entry in this list.
 */
@Command(name = "package", description = "Transfer disk package operations -  {package <action> [options]}",
        subcommands = {
        TransferPackageCommand.CreateTransferPackage.class,
        TransferPackageCommand.ShowTransferPackage.class,
        TransferPackageCommand.DeleteTransferPackage.class,
        TransferPackageCommand.CancelTransferPackage.class,
        TransferPackageCommand.ListDeliveryVendors.class,
        TransferPackageCommand.ShipPackage.class
})
public class TransferPackageCommand implements Runnable {

    // With no action given, picocli runs this parent command, which only prints the usage and the
    // list of actions to standard output.
    @Override
    public void run() {
        CommandLine.usage(this, System.out);
    }

    // Creates a package under the job named by --job-id; the create details are built empty, so
    // the job id is the only input the request carries.
    @Command(name = "create", description = "Creates a new transfer disk package.")
    public static class CreateTransferPackage extends AbstractCommand implements
            CcpClientConsumer<TransferPackage> {
        @Option(names = "--job-id", description = "Job OCID.", required = true)
        private String jobId;

        /**
         * Lets the job id be set directly, outside picocli's option parsing.
         */
        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        @Override
        public void run() {
            // profile is inherited from AbstractCommand; this object goes in as the
            // CcpClientConsumer, and its accept method holds the request logic.
            CommandProcessor.processCcpClient(profile,this);
        }

        @Override
        public TransferPackage accept(CcpClientHolder rhinoClient) throws Exception {
            // The request's id is the job id, not a package id; the package in the response is
            // kept for display and returned from accept.
            TransferPackage tpackage = rhinoClient.packageClient.createTransferPackage(
                    CreateTransferPackageRequest.builder()
                            .id(this.jobId)
                            .createTransferPackageDetails(CreateTransferPackageDetails.builder().build())
                            .build())
                    .getTransferPackage();
            // Building the display sends one device lookup for each attached device label, so this
            // step can throw after the package has already been created.
            TransferPackageDisplay packageDisplay = new TransferPackageDisplay(tpackage, rhinoClient);
            // json is inherited from AbstractCommand and selects how Display renders the table.
            new Display().tabulate("Transfer Package", packageDisplay, json);
            return tpackage;
        }
    }

    // Looks up one package by the pair of job id and package label; both options are required, so
    // picocli rejects the command before run if either is missing.
    @Command(name = "show", description = "Shows the transfer disk package details.")
    public static class ShowTransferPackage extends AbstractCommand implements
            CcpClientConsumer<TransferPackage> {
        @Option(names = "--job-id", description = "Job OCID.", required = true)
        private String jobId;

        @Option(names = "--package-label", description = "Transfer disk package label.", required = true)
        private String packageLabel;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setPackageLabel(String packageLabel) {
            this.packageLabel = packageLabel;
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile,this);
        }

        @Override
        public TransferPackage accept(CcpClientHolder rhinoClient) throws Exception {
            TransferPackage tpackage =
                    rhinoClient.packageClient.getTransferPackage(
                            GetTransferPackageRequest.builder()
                                    .id(this.jobId)
                                    .transferPackageLabel(packageLabel)
                                    .build()
                    ).getTransferPackage();

            TransferPackageDisplay packageDisplay = new TransferPackageDisplay(tpackage, rhinoClient);
            new Display().tabulate("Transfer Package", packageDisplay, json);
            return tpackage;
        }
    }

    // Deletes the package identified by job id and label; the consumer type is Void, so accept's
    // result is always null.
    @Command(name = "delete", description = "Deletes the transfer disk package.")
    public static class DeleteTransferPackage extends AbstractCommand implements
            CcpClientConsumer<Void> {
        @Option(names = "--job-id", description = "Job OCID.", required = true)
        private String jobId;

        @Option(names = "--package-label", description = "Transfer disk package label.", required = true)
        private String packageLabel;

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile,this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            rhinoClient.packageClient.deleteTransferPackage(
                            DeleteTransferPackageRequest.builder()
                                    .id(this.jobId)
                                    .transferPackageLabel(packageLabel)
                                    .build()
            );
            // The confirmation prints only after deleteTransferPackage returns; an exception from
            // the call skips it.
            System.out.println("Deleted package with label: " + packageLabel);
            return null;
        }
    }

    // Cancels by sending an update whose details carry only the Cancelled lifecycle state, not
    // through a separate cancel request.
    @Command(name = "cancel", description = "Cancels the transfer disk package.")
    public static class CancelTransferPackage extends AbstractCommand implements
            CcpClientConsumer<Void> {
        @Option(names = "--job-id", description = "Job OCID.", required = true)
        private String jobId;

        @Option(names = "--package-label", description = "Transfer disk package label.", required = true)
        private String packageLabel;

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile,this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            rhinoClient.packageClient.updateTransferPackage(
                    UpdateTransferPackageRequest.builder()
                            .id(this.jobId)
                            .transferPackageLabel(packageLabel)
                            .updateTransferPackageDetails(
                                    UpdateTransferPackageDetails.builder()
                                            .lifecycleState(UpdateTransferPackageDetails.LifecycleState.Cancelled)
                                            .build()
                            )
                            .build()
            );
            System.out.println("Canceled package: " + packageLabel);
            return null;
        }
    }

    // Takes no options and uses vendorsClient instead of packageClient; the workflow example runs
    // this step just before ship, which needs a vendor value.
    @Command(name = "list-delivery-vendors", description = "Lists the available delivery vendors for a transfer disk package.")
    public static class ListDeliveryVendors extends AbstractCommand implements Runnable, CcpClientConsumer<List<String>> {

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile,this);
        }

        @Override
        public List<String> accept(CcpClientHolder rhinoClient) throws Exception {
            // The name list is unwrapped from the response's shipping-vendors object; an empty
            // list is still passed to tabulate.
            List<String> vendors = rhinoClient.vendorsClient.listShippingVendors(
                    ListShippingVendorsRequest.builder().build()
            ).getShippingVendors().getVendors();

            Display display = new Display();
            display.tabulate("Delivery Vendors", vendors, json);

            return vendors;
        }
    }

    // Marks a package as shipping and records the vendor and both tracking numbers; all five
    // options are required.
    @Command(name = "ship", description = "Ships the transfer disk package.")
    public static class ShipPackage extends AbstractCommand implements CcpClientConsumer<Void> {
        @Option(names = "--job-id", description = "Job OCID.", required = true)
        private String jobId;

        @Option(names = "--package-label", description = "Transfer disk package label.", required = true)
        private String packageLabel;

        @Option(names = "--package-vendor", description = "Transfer disk package shipping vendor.", required = true)
        private String packageVendor;

        @Option(names = "--tracking-number", description = "Tracking number.", required = true)
        private String trackingNumber;

        @Option(names = "--return-tracking-number", description = "Return tracking number.", required = true)
        private String returnTrackingNumber;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setPackageLabel(String packageLabel) {
            this.packageLabel = packageLabel;
        }

        public void setPackageVendor(String packageVendor) {
            this.packageVendor = packageVendor;
        }

        public void setTrackingNumber(String trackingNumber) {
            this.trackingNumber = trackingNumber;
        }

        public void setReturnTrackingNumber(String returnTrackingNumber) {
            this.returnTrackingNumber = returnTrackingNumber;
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile,this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            // Picocli's required flag only checks that each option is present, so a blank value
            // such as --tracking-number "" reaches here and is rejected before any request,
            // leaving the package unchanged. A value of a single space is not empty and passes
            // this check.
            if(this.packageVendor.isEmpty() || this.trackingNumber.isEmpty() || this.returnTrackingNumber.isEmpty()) {
                throw new RuntimeException("Shipping information value cannot be empty string.");
            }

            // Vendor, outbound and return tracking numbers and the Shipping state go in one
            // update, so the state change and the shipping data are sent by a single call.
            rhinoClient.packageClient.updateTransferPackage(
                    UpdateTransferPackageRequest.builder()
                            .id(this.jobId)
                            .transferPackageLabel(packageLabel)
                            .updateTransferPackageDetails(UpdateTransferPackageDetails.builder()
                                    .packageDeliveryVendor(packageVendor)
                                    .originalPackageDeliveryTrackingNumber(trackingNumber)
                                    .returnPackageDeliveryTrackingNumber(returnTrackingNumber)
                                    .lifecycleState(UpdateTransferPackageDetails.LifecycleState.Shipping)
                                    .build()
                            )
                            .build()
            );

            // Prints only after the update returns; a failed update throws before this line.
            System.out.println("Update package: " + packageLabel);
            return null;
        }
    }
}
