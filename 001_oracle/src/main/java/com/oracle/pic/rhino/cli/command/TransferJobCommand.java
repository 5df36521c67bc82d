/*
 * Defines the job command and its subcommands, plus the JSON tag parsing that create and update
 * share. Each subcommand's run passes itself and its --profile value to CommandProcessor, and its
 * accept method makes the service call. Most send one request through rhinoClient.jobClient, then
 * print a confirmation or tabulate the result through Display with the --json flag.
 * convertFreeFormTags and convertDefinedTags each call verifyValueType to check value types before
 * reading the tag JSON into a map. Create and verify-upload-user-credentials also receive Casper
 * clients, so ClientUtils can check the upload bucket and credentials first, unless create is told
 * to skip that.
 */
package com.oracle.pic.rhino.cli.command;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.rhino.cli.model.TransferJobDisplay;
import com.oracle.pic.rhino.cli.model.TransferJobSummaryDisplay;
import com.oracle.pic.rhino.common.cli.ClientConsumers;
import com.oracle.pic.rhino.common.cli.CommandProcessor;
import com.oracle.pic.rhino.common.cli.Display;
import com.oracle.pic.rhino.common.cli.MultipleCasperClients;
import com.oracle.pic.rhino.common.cli.utils.ClientUtils;
import com.oracle.pic.rhino.common.client.CcpClientHolder;
import com.oracle.pic.rhino.model.ChangeTransferJobCompartmentDetails;
import com.oracle.pic.rhino.model.CreateTransferJobDetails;
import com.oracle.pic.rhino.model.TransferJob;
import com.oracle.pic.rhino.model.TransferJobSummary;
import com.oracle.pic.rhino.model.UpdateTransferJobDetails;
import com.oracle.pic.rhino.requests.ChangeTransferJobCompartmentRequest;
import com.oracle.pic.rhino.requests.CreateTransferJobRequest;
import com.oracle.pic.rhino.requests.DeleteTransferJobRequest;
import com.oracle.pic.rhino.requests.GetTransferJobRequest;
import com.oracle.pic.rhino.requests.ListTransferJobsRequest;
import com.oracle.pic.rhino.requests.UpdateTransferJobRequest;
import com.oracle.pic.rhino.responses.CreateTransferJobResponse;
import com.oracle.pic.rhino.responses.GetTransferJobResponse;
import com.oracle.pic.rhino.responses.UpdateTransferJobResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import picocli.CommandLine;

@CommandLine.Command(
        name = "job",
        description = "Transfer disk job operations -  {job <action> [options]}",
        subcommands = {
                TransferJobCommand.CreateTransferJob.class,
                TransferJobCommand.ShowTransferJob.class,
                TransferJobCommand.UpdateTransferJob.class,
                TransferJobCommand.DeleteTransferJob.class,
                TransferJobCommand.CloseTransferJob.class,
                TransferJobCommand.ListTransferJobs.class,
                TransferJobCommand.MoveTransferJob.class,
                TransferJobCommand.VerifyUploadUserCreds.class,
        })
public class TransferJobCommand implements Runnable {

    @Override
    public void run() {
        // With no action given, the job command only prints its own usage text.
        CommandLine.usage(this, System.out);
    }

    /**
     * Verifies the type of the JSON passed by the customer; the format of freeTags is
     * {"tag" : "value"}, e.g. {"tag1" : "value1", "tag2":"value2"} etc. Both the key and value in the JSON
     * shall be of the required type. e.g. {"key1" : 123} along with {"key" : "value"} shall not pass.
     * Similarly for Defined tags, except the inner json should be a Map, e.g. {"tag" : {"tag" : value}}.
     *
     * @param  <T> The value type this Tag map belongs to.
     * @param  tags tags whose format needs to confirmed
     * @param  valueType The value type this Tag map belongs to.
     * @return true - if all keys are strings and all values are of the type of valueType.
     *         false - if any one of the tags has some other type.
     * @throws IOException If the tags are not valid JSON
     */
    @VisibleForTesting
    static <T> boolean verifyValueType(String tags, T valueType) throws IOException {

        // The empty HashMap is there only for its raw class. Jackson fills a new map from the JSON
        // object, reading strings as String, numbers as Integer or another Number type, and nested
        // objects as LinkedHashMap. Malformed JSON, or a top-level value that is not an object,
        // makes readValue throw.
        Map<String, Object> mapOfObject = new HashMap<>();
        mapOfObject = new ObjectMapper().readValue(tags, mapOfObject.getClass());
        // A one-element array lets the lambda below clear the flag, since a lambda cannot assign a
        // captured local. The flag starts true, so an empty object {} passes.
        final boolean[] allStrings = {true};

        // Only the runtime class of valueType is used, never its contents, so callers pass an
        // empty String or HashMap as a type token.
        Class<?> needClass = valueType.getClass();
        mapOfObject.entrySet().forEach(entry -> {
            // Example: {"a":"x","b":1} fails, because 1 is read as an Integer, which String.class
            // does not accept. {"ns":{"k":"v"}} checked against HashMap passes, because the inner
            // LinkedHashMap is a HashMap subclass. JSON keys arrive as strings, so the value check
            // decides the result. A JSON null value makes getValue() return null, and getClass()
            // then throws NullPointerException.
            if (!(needClass.isAssignableFrom(entry.getValue().getClass())
                    && (entry.getKey() instanceof String))) {
                allStrings[0] = false;
            }
        });

        return allStrings[0];
    }

    /**
     * Parses the JSON containing the freeForm tags "{"tag" : "value"}" and converts it to a map.
     *
     * @param  freeTags free form tag schema as  below; ignores empty input
     * {"tag" : "value"}.
     * @return Key Value pairs as Strings.
     * @throws RuntimeException If the tags are not valid JSON or not all values are strings
     */
    static Map<String, String> convertFreeFormTags(String freeTags) {

        // Null and empty input both give null rather than an empty map, so the request builder
        // receives null. A literal {} is not empty and yields an empty map.
        if (freeTags == null || freeTags != null && freeTags.isEmpty()) {
            return null;
        }

        Map<String, String> result = new HashMap<>();

        try {
            // The empty String is only a type token: every value must be a String before the parse
            // below runs.
            if (verifyValueType(freeTags, new String())) {
                // The text is parsed a second time, now into the result map, once the type check
                // on the first parse has passed.
                result = new ObjectMapper().readValue(freeTags, result.getClass());
            } else {
                String errMsg = String.format("Invalid free form tags: '%s'. \n, Values must be all strings", freeTags);
                throw new RuntimeException(errMsg);
            }
        } catch (Exception ex) {
            // This catch also takes the RuntimeException thrown just above for non-string values,
            // along with any parse error. Callers therefore see this valid-JSON message, with the
            // original exception kept as the cause.
            String errMsg =
                    String.format("Invalid free form tags: '%s'. \nPlease specify valid JSON format for free form tags.",
                    freeTags);
            throw new RuntimeException(errMsg, ex);
        }

        return result;
    }

    /**
     * Parses the JSON containing the definedTags with format "{"tag" : {"tag1" : "value1", "tag2" : "value2"}}"
     * and converts it to a nested map.
     *
     * @param  definedTags defined tag schema as below; ignores empty input
     *         {"tag" : {"ops1" : "value1", "opt2" : "value2"}}
     * @return Defined tags as nested key, value pairs.
     * @throws RuntimeException If the tags are not valid JSON or not all values are maps
     */
    private static Map<String, Map<String, Object>> convertDefinedTags(String definedTags) {

        // Same rule as for free-form tags: null or empty input returns null, while {} returns an
        // empty map.
        if (definedTags == null || definedTags != null && definedTags.isEmpty()) {
            return null;
        }

        Map<String, Map<String, Object>> result = new HashMap<>();
        try {

            // The empty HashMap serves only as a type token: each top-level value must be a JSON
            // object, which Jackson reads as a LinkedHashMap. Values inside those objects are not
            // type-checked, so {"ns":{"k":1}} passes while {"ns":"v"} does not.
            Map<String, Map<String, Object>> tagMapWithStringValues = new HashMap<>();
            if (verifyValueType(definedTags, tagMapWithStringValues)) {
                result = new ObjectMapper().readValue(definedTags, result.getClass());
            } else {
                String errMsg =
                        String.format("Invalid defined tags: '%s'. \n,Values must be all of the format 'tag: value'",
                                definedTags);
                throw new RuntimeException(errMsg);
            }
        } catch (Exception ex) {
            // As in convertFreeFormTags, this also catches the non-map error thrown above, so
            // every failure surfaces with this message and the original exception as the cause.
            String errMsg = String.format("Invalid defined tags: '%s'. " +
                    "\nPlease specify valid JSON format for defined tags.", definedTags);
            throw new RuntimeException(errMsg, ex);
        }
        return result;
    }

    @CommandLine.Command(
            name = "create",
            description = "Creates a new transfer disk job."
    )
    public static class CreateTransferJob extends AbstractCommand
            implements ClientConsumers.CasperCcpClientConsumer<TransferJob>  {
        @CommandLine.Option(names = "--compartment-id",
                description = "Compartment OCID.",
                required = true)
        private String compartmentId;

        @CommandLine.Option(names = "--bucket",
                description = "Upload bucket for the job.",
                required = true)
        private String bucket;

        @CommandLine.Option(names = "--display-name",
                description = "Display name for the job.",
                required = true)
        private String displayName;

        /**
         * Not exposed as an option: it stays DISK unless setDeviceType changes it. It is
         * upper-cased before DeviceType.create, so a value such as disk becomes DISK.
         */
        private String deviceType = "DISK";

        /**
         * Forwarded as the quiet argument of validateUploadUserCredentials; it has no effect when
         * the Casper check is skipped.
         */
        @CommandLine.Option(names = "--quiet",
                description = "run in quiescent mode",
                hidden = true)
        private boolean quiet = false;

        /**
         * Skips both bucket checks in doCreate, and is also handed to
         * CommandProcessor.processCasperAndCcpClient in run.
         */
        @CommandLine.Option(names = "--skip-casper-check",
                description = "Skip casper validation",
                hidden = true)
        private boolean skipCasperCheck = false;

        /**
         * Raw JSON text; it is parsed only inside doCreate, not when options are read.
         */
        @CommandLine.Option(names = "--defined-tags",
                description = "Defined tags for the new transfer job in JSON format.")
        private String definedTags = null;

        @CommandLine.Option(names = "--freeform-tags",
                description = "Free-form tags for the new transfer job in JSON format.")
        private String freeformTags = null;

        /**
         * Hold the maps built by the most recent doCreate call. They are null before that call,
         * and null whenever the matching option was empty or not given.
         */
        private Map<String, String> freeTagMap;
        private Map<String, Map<String, Object>> definedTagMap;

        /**
         * These setters fill fields that picocli otherwise injects from the command line.
         */
        public void setCompartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setSkipCasperCheck(boolean skipCasperCheck) {
            this.skipCasperCheck = skipCasperCheck;
        }

        @Override
        public void run() {
            // The skip flag goes to CommandProcessor as well as being read in doCreate.
            CommandProcessor.processCasperAndCcpClient(profile, this, skipCasperCheck);
        }

        @Override
        public TransferJob accept(MultipleCasperClients casperClients, CcpClientHolder rhinoClient) throws Exception {
            CreateTransferJobResponse jobResponse = doCreate(casperClients, rhinoClient);
            TransferJob job = jobResponse.getTransferJob();
            TransferJobDisplay jobDisplay = new TransferJobDisplay(job, rhinoClient);
            new Display().tabulate("Transfer Job", jobDisplay, json);
            return job;
        }

        @VisibleForTesting
        public CreateTransferJobResponse doCreate(MultipleCasperClients casperClients, CcpClientHolder rhinoClient) throws Exception {
            // Bucket ownership and upload credentials are checked before any tag JSON is parsed.
            // With the check on, a tag error is reported only after both checks return. With
            // --skip-casper-check, neither check runs.
            if (!skipCasperCheck) {
                ClientUtils.validateBucketBelongsToCompartment(casperClients, bucket, compartmentId);
                ClientUtils.validateUploadUserCredentials(bucket, casperClients, quiet);
            }

            // Each field is reassigned on every call, so an absent or empty tag option leaves the
            // builder with null for that tag set.
            freeTagMap = convertFreeFormTags(freeformTags);
            definedTagMap = convertDefinedTags(definedTags);

            CreateTransferJobDetails.Builder createJobDetailsBuilder = CreateTransferJobDetails.builder()
                    .compartmentId(compartmentId)
                    .uploadBucketName(bucket)
                    .displayName(displayName)
                    .definedTags(definedTagMap)
                    .freeformTags(freeTagMap)
                    .deviceType(CreateTransferJobDetails.DeviceType.create(deviceType.toUpperCase()));

            // One createTransferJob call with the assembled details; the response is returned
            // unchanged for accept to unpack.
            return rhinoClient.jobClient.createTransferJob(
                    CreateTransferJobRequest.builder().createTransferJobDetails(
                            createJobDetailsBuilder.build()).build());
        }
    }


    @CommandLine.Command(
            name = "show",
            description = "Shows the transfer disk job details."
    )
    public static class ShowTransferJob extends AbstractCommand
            implements ClientConsumers.CcpClientConsumer<TransferJob>  {

        @CommandLine.Option(names = "--job-id",
                description = "Transfer job OCID.",
                required = true)
        private String jobId;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        /**
         * Returns the whole response; accept uses only its job.
         */
        GetTransferJobResponse doShow(CcpClientHolder rhinoClient) throws Exception {
            GetTransferJobResponse jobResponse = rhinoClient.jobClient.getTransferJob(
                    GetTransferJobRequest.builder().id(jobId).build());

            return jobResponse;
        }

        @Override
        public TransferJob accept(CcpClientHolder rhinoClient) throws Exception {
            // Fetches the job by --job-id and prints it in the same Transfer Job table that create
            // and update use.
            TransferJob job = doShow(rhinoClient).getTransferJob();
            TransferJobDisplay jobDisplay = new TransferJobDisplay(job, rhinoClient);
            new Display().tabulate("Transfer Job", jobDisplay, json);
            return job;
        }
    }

    @CommandLine.Command(
            name = "update",
            description = "Updates the transfer disk job details."
    )
    public static class UpdateTransferJob extends AbstractCommand
            implements ClientConsumers.CcpClientConsumer<TransferJob>  {

        @CommandLine.Option(names = "--job-id",
                description = "Transfer job OCID.",
                required = true)
        private String jobId;

        /**
         * Optional; a null display name is passed to the update details as is.
         */
        @CommandLine.Option(names = "--display-name",
                description = "Display name for the job.")
        private String displayName;

        /**
         * {} is parsed to an empty map, whereas an absent or empty option sends null for defined
         * tags.
         */
        @CommandLine.Option(names = "--defined-tags",
                description = "Defined tags for the transfer job in JSON format, will replace existing tags."
                        + " Provide {} for removing all tags.")
        private String definedTags = null;

        @CommandLine.Option(names = "--freeform-tags",
                description = "Free form tags for the transfer job in JSON format, will replace existing tags."
                        + " Provide {} for removing all tags.")
        private String freeformTags = null;

        /**
         * Hidden option; when unset it stays null, and the request is built with a null ifMatch.
         */
        @CommandLine.Option(names = "--if-match", hidden = true,
                description = "ETag to match, the update will succeed only if the entity has the given ETag")
        private String ifMatch;

        /**
         * Set on each doUpdate call from the tag options, and null for any tag option left empty.
         */
        private Map<String, String> freeTagMap;
        private Map<String, Map<String, Object>> definedTagMap;

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public void run() {
            // Fails before any client call when display name, freeform tags and defined tags are
            // all null or empty. A value of {} is not empty, so --defined-tags {} on its own
            // passes this check.
            if (displayName == null || displayName.isEmpty()) {
                if ((freeformTags == null || freeformTags.isEmpty())
                        && (definedTags == null || definedTags.isEmpty())) {
                    throw new CommandLine.ParameterException(new CommandLine(this),
                            "At least one of display-name, defined-tags or freeform-tags is required");
                }
            }

            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public TransferJob accept(CcpClientHolder rhinoClient) throws Exception {
            // Sends the update and shows the returned job the same way create and show do.
            UpdateTransferJobResponse jobResponse = doUpdate(rhinoClient);
            TransferJob job = jobResponse.getTransferJob();
            TransferJobDisplay jobDisplay = new TransferJobDisplay(job, rhinoClient);
            new Display().tabulate("Transfer Job", jobDisplay, json);
            return job;
        }

        @VisibleForTesting
        public UpdateTransferJobResponse doUpdate(CcpClientHolder rhinoClient) {
            // Tag JSON is parsed here rather than in run, so invalid tags raise a RuntimeException
            // only after the presence check in run has passed.
            freeTagMap = convertFreeFormTags(freeformTags);
            definedTagMap = convertDefinedTags(definedTags);
            // Display name and both tag maps go into the details as they are, nulls included, and
            // ifMatch is attached to the request.
            UpdateTransferJobResponse jobResponse = rhinoClient.jobClient.updateTransferJob(
                    UpdateTransferJobRequest.builder().id(jobId)
                            .updateTransferJobDetails(
                                    UpdateTransferJobDetails.builder()
                                            .displayName(displayName)
                                            .freeformTags(freeTagMap)
                                            .definedTags(definedTagMap)
                                            .build())
                            .ifMatch(ifMatch)
                            .build());

            return jobResponse;
        }
    }


    @CommandLine.Command(
            name = "delete",
            description = "Deletes the transfer disk job."
    )
    public static class DeleteTransferJob extends AbstractCommand
            implements ClientConsumers.CcpClientConsumer<Void> {

        @CommandLine.Option(names = "--job-id",
                description = "Transfer job OCID",
                required = true)
        private String jobId;

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            // The confirmation line is printed only after deleteTransferJob returns; if the call
            // throws, nothing is printed.
            rhinoClient.jobClient.deleteTransferJob(
                    DeleteTransferJobRequest.builder().id(jobId).build());
            System.out.println("deleted job: " + jobId);
            return null;
        }
    }

    @CommandLine.Command(
            name = "close",
            description = "Closes the transfer disk job."
    )
    public static class CloseTransferJob extends AbstractCommand
            implements ClientConsumers.CcpClientConsumer<Void>  {

        @CommandLine.Option(names = "--job-id",
                description = "Transfer job OCID.",
                required = true)
        private String jobId;

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public Void accept(CcpClientHolder rhinoClient) throws Exception {
            // Closing is an update whose details set only lifecycleState to Closed; no display
            // name, tags or ifMatch are sent.
            rhinoClient.jobClient.updateTransferJob(
                    UpdateTransferJobRequest.builder().id(jobId).updateTransferJobDetails(
                            UpdateTransferJobDetails.builder().lifecycleState(
                                    UpdateTransferJobDetails.LifecycleState.Closed).build()
                    ).build());
            System.out.println("closed job: " + jobId);
            return null;
        }
    }

    @CommandLine.Command(
            name = "list",
            description = "Lists all transfer disk jobs."
    )
    public static class ListTransferJobs extends AbstractCommand
            implements ClientConsumers.CcpClientConsumer<List<TransferJobSummary>> {

        @CommandLine.Option(names = "--compartment-id",
                description = "Compartment OCID.",
                required = true)
        private String compartmentId;

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public List<TransferJobSummary> accept(CcpClientHolder rhinoClient) throws Exception {
            // One listTransferJobs request filtered by compartment; the items of that response are
            // used as returned.
            List<TransferJobSummary> list = rhinoClient.jobClient.listTransferJobs(
                    ListTransferJobsRequest.builder().compartmentId(compartmentId).build()).getItems();

            // An empty result prints a message instead of a table. The raw summary list is
            // returned in both cases.
            if (list.isEmpty()) {
                System.out.println("No Jobs for compartment: " + compartmentId);
            } else {
                // Each summary is wrapped in a TransferJobSummaryDisplay, keeping the service's
                // order, and then one table is printed for the whole list.
                List<TransferJobSummaryDisplay> displayList = new ArrayList<TransferJobSummaryDisplay>();
                for (TransferJobSummary summary: list) {
                    displayList.add(new TransferJobSummaryDisplay(summary));
                }
                new Display().tabulate("Transfer Job List", displayList, json);
            }
            return list;
        }
    }

    @CommandLine.Command(name = "move",
            description = "Move transfer job to a different compartment.")
    public static class MoveTransferJob extends AbstractCommand
            implements ClientConsumers.CcpClientConsumer<TransferJob> {
        @CommandLine.Option(names = "--job-id",
                description = "OCID of the transferJob to be moved.",
                required = true)
        private String jobId;

        /**
         * Destination compartment; the field name differs from the --new-compartment-id option it
         * is bound to.
         */
        @CommandLine.Option(names = "--new-compartment-id",
                description = "OCID of the destination compartment.",
                required = true)
        private String compartmentId;

        /**
         * Hidden option; when unset, null is passed as the request's ifMatch.
         */
        @CommandLine.Option(names = "--if-match", hidden = true,
                description = "ETag to match, the move will succeed only if the entity has the given ETag")
        private String ifMatch;

        @Override
        public void run() {
            CommandProcessor.processCcpClient(profile, this);
        }

        @Override
        public TransferJob accept(CcpClientHolder client) throws Exception {
            // The response of changeTransferJobCompartment is not read. After the call returns, a
            // success line is printed and accept returns null.
            client.jobClient.changeTransferJobCompartment(
                    ChangeTransferJobCompartmentRequest.builder()
                            .transferJobId(jobId)
                            .changeTransferJobCompartmentDetails(
                                    ChangeTransferJobCompartmentDetails.builder()
                                            .compartmentId(compartmentId)
                                            .build()
                            )
                            .ifMatch(ifMatch)
                            .build()
            );
            System.out.println("Transfer job successfully moved.");
            return null;
        }
    }

    @CommandLine.Command(
            name = "verify-upload-user-credentials",
            description = "Verifies the transfer disk upload user credentials."
    )
    public static class VerifyUploadUserCreds extends AbstractCommand
            implements ClientConsumers.CasperCcpClientConsumer<Void>  {

        @CommandLine.Option(names = "--bucket",
                description = "Upload bucket for the job.",
                required = true)
        private String bucket;

        @Override
        public void run() {
            // Passes false for the skip flag, whatever options are given.
            CommandProcessor.processCasperAndCcpClient(profile, this, false);
        }

        @Override
        public Void accept(MultipleCasperClients casperClients, CcpClientHolder rhinoClient) throws Exception {
            // Only the upload user credentials for --bucket are checked, with quiet off; no job
            // request is made.
            ClientUtils.validateUploadUserCredentials(bucket, casperClients, false);
            return null;
        }
    }
}
