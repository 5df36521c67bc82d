package com.oracle.pic.rhino.common.cli.xa;

import com.google.common.base.Strings;
import com.oracle.bmc.ConfigFileReader;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;
import com.oracle.pic.rhino.client.xacp.model.PhysicalTransferAppliance;
import com.oracle.pic.rhino.common.cli.ClientConsumers;
import com.oracle.pic.rhino.common.cli.CommandProcessor;
import com.oracle.pic.rhino.common.cli.Display;
import com.oracle.pic.rhino.common.cli.MultipleCasperClients;
import com.oracle.pic.rhino.common.cli.utils.CliUtils;
import com.oracle.pic.rhino.common.cli.utils.ClientUtils;
import com.oracle.pic.rhino.common.cli.utils.Constants;
import com.oracle.pic.rhino.common.cli.xa.auth.IXaAuthManager;
import com.oracle.pic.rhino.common.cli.xa.auth.IXaCertManager;
import com.oracle.pic.rhino.common.cli.xa.auth.XaAuthMgrImpl;
import com.oracle.pic.rhino.common.cli.xa.auth.XaCertMgrImpl;
import com.oracle.pic.rhino.common.client.CcpClientHolder;
import com.oracle.pic.rhino.common.command.CommandExecutor;
import com.oracle.pic.rhino.model.TransferAppliance;
import com.oracle.pic.rhino.model.UpdateTransferApplianceDetails;
import com.oracle.pic.rhino.requests.GetTransferApplianceEncryptionPassphraseRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceRequest;
import com.oracle.pic.rhino.requests.GetTransferJobRequest;
import com.oracle.pic.rhino.requests.UpdateTransferApplianceRequest;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import picocli.CommandLine;

/**
 * Commands for processing Physical appliance commands.
 */
public class PhysicalApplianceOps {

    /**
     * Table title used by every command that prints a single appliance's state.
     */
    private static final String APPLIANCE_INFO_NAME = "Appliance Info";
    /**
     * Table title for the list command's output.
     */
    private static final String APPLIANCES_LIST_NAME = "Appliances";

    /**
     * Shared by all commands and helpers in this class, so every message and table goes through
     * the same Display instance.
     */
    private static final Display display = new Display();

    /**
     * Base for commands that talk to one registered appliance; applianceProfile picks which stored
     * appliance config CommandProcessor loads, and it falls back to DEFAULT when the option is not
     * given.
     */
    private abstract static class CommandBase implements Runnable {
        @CommandLine.Option(names = "--appliance-profile", description = "Transfer appliance profile")
        protected String applianceProfile = "DEFAULT";
    }

    /**
     * Fetches the appliance encryption passphrase from the cloud service using the job OCID and
     * the appliance label, and returns it as a plain String. It is shared by ConfigureEncryption
     * and by the cloud-backed unlock path, so both get the same passphrase for the same job and
     * label.
     */
    private static String retrievePassphrase(String jobId, String xaLabel, CcpClientHolder client) {
        display.info("Retrieving the passphrase from Oracle Cloud Infrastructure.");
        return client.xaClient.getAppliancePassphrase(
                GetTransferApplianceEncryptionPassphraseRequest.builder()
                        .id(jobId)
                        .transferApplianceLabel(xaLabel)
                        .build()
        ).getTransferApplianceEncryptionPassphrase().getEncryptionPassphrase();
    }

    /**
     * Configures encryption on the appliance with a passphrase held by the cloud service, after
     * moving the cloud record of the appliance to PREPARING.
     */
    @CommandLine.Command(name = "configure-encryption", description = "Configures encryption on the transfer appliance.")
    public static class ConfigureEncryption extends CommandBase
            implements ClientConsumers.XacpCcpClientConsumer<PhysicalTransferAppliance> {

        // required options
        @CommandLine.Option(names = "--job-id", description = "Transfer job OCID.", required = true)
        private String jobId;
        @CommandLine.Option(names = "--appliance-label", description = "Appliance label.", required = true)
        private String xaLabel;

        // optional options
        @CommandLine.Option(names = "--profile", description = "Profile.")
        private String profile = "DEFAULT";

        /**
         * No-arg form for picocli, which fills the fields from the command-line options.
         */
        public ConfigureEncryption() {
        }

        /**
         * Programmatic form that uses DEFAULT for both the cloud profile and the appliance
         * profile.
         */
        public ConfigureEncryption(String jobId, String xaLabel) {
            this(jobId, xaLabel, "DEFAULT", "DEFAULT");
        }

        /**
         * Full programmatic form; QuickStart uses it to pass its own profiles through unchanged.
         */
        public ConfigureEncryption(String jobId, String xaLabel, String profile, String applianceProfile) {
            this.jobId = jobId;
            this.xaLabel = xaLabel;
            this.profile = profile;
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            // Needs both an appliance client and a cloud client, so CommandProcessor calls the
            // two-client accept below.
            CommandProcessor.processXacpCcpConsumer(this.profile, this.applianceProfile, this);
        }

        /**
         * Runs three steps in order: make sure the cloud lifecycle state is Preparing, fetch the
         * passphrase, then configure encryption on the appliance and read back its info. The state
         * change comes first, so the cloud record shows PREPARING before the appliance is changed.
         */
        @Override
        public PhysicalTransferAppliance accept(XaCpClient xacpClient,
                                                CcpClientHolder ccpClient) throws Exception {
            display.info("Changing the transfer appliance state to PREPARING.");
            TransferAppliance.LifecycleState currState = ccpClient.xaClient.getTransferApplianceInfo(
                    GetTransferApplianceRequest.builder()
                            .id(jobId)
                            .transferApplianceLabel(xaLabel)
                            .build()
            ).getTransferAppliance().getLifecycleState();
            // Update only when the state differs, so a rerun on an appliance already in Preparing
            // sends no update request.
            if (currState != TransferAppliance.LifecycleState.Preparing) {
                ccpClient.xaClient.updateTransferAppliance(
                        UpdateTransferApplianceRequest.builder()
                                .id(jobId)
                                .transferApplianceLabel(xaLabel)
                                .updateTransferApplianceDetails(
                                        UpdateTransferApplianceDetails.builder()
                                                .lifecycleState(UpdateTransferApplianceDetails.LifecycleState.Preparing)
                                                .build()
                                )
                                .build()
                );
            }
            // The passphrase is fetched outside the wrapped call, and the anonymous Callable below
            // captures it as an effectively final local.
            String passphrase = retrievePassphrase(jobId, xaLabel, ccpClient);
            // Configuring and reading back happen in one wrapped call, so the info printed
            // reflects the appliance after encryption was set.
            PhysicalTransferAppliance xaInfo = CommandProcessor.wrapXacpCmd(
                    new Callable<PhysicalTransferAppliance>() {
                        @Override
                        public PhysicalTransferAppliance call() throws Exception {
                            display.info("Configuring encryption on the transfer appliance.");
                            xacpClient.configureEncryption(passphrase);
                            return xacpClient.getApplianceInfo();
                        }
                    }
            );
            // The wrapped call can yield null; in that case nothing is printed and null goes back
            // to the caller.
            if (null != xaInfo) {
                display.tabulate(APPLIANCE_INFO_NAME, new UserFriendlyXaInfo(xaInfo), false);
            }
            return xaInfo;
        }
    }

    /**
     * Prints the current appliance state read from the appliance selected by the appliance
     * profile.
     */
    @CommandLine.Command(name = "show", description = "Shows transfer appliance details.")
    public static class ShowAppliance extends CommandBase
            implements ClientConsumers.XacpClientConsumer<PhysicalTransferAppliance> {

        public ShowAppliance() {
        }

        /**
         * Lets callers that are not picocli, such as InitializeAuthHelper, show a specific
         * profile.
         */
        public ShowAppliance(String applianceProfile) {
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            // Needs only the appliance client, so CommandProcessor calls the one-argument accept.
            CommandProcessor.processXacpConsumer(this.applianceProfile, this);
        }

        /**
         * Works only on the client passed in and never reads applianceProfile, so QuickStart can
         * call it on a no-arg instance. Returns the raw appliance info, which may be null, and
         * prints the table only when it is not null.
         */
        @Override
        public PhysicalTransferAppliance accept(XaCpClient client) throws Exception {
            PhysicalTransferAppliance xaInfo = CommandProcessor.wrapXacpCmd(
                    new Callable<PhysicalTransferAppliance>() {
                        @Override
                        public PhysicalTransferAppliance call() throws Exception {
                            return client.getApplianceInfo();
                        }
                    }
            );
            if (null != xaInfo) {
                display.tabulate(APPLIANCE_INFO_NAME, new UserFriendlyXaInfo(xaInfo), false);
            }
            return xaInfo;
        }
    }

    /**
     * Unlocks the appliance, taking the passphrase either from the cloud service or from a hidden
     * prompt, which is why it implements both consumer interfaces.
     */
    @CommandLine.Command(name = "unlock", description = "Unlocks the transfer appliance.")
    public static class UnlockAppliance extends CommandBase
            implements ClientConsumers.XacpClientConsumer<PhysicalTransferAppliance>,
            ClientConsumers.XacpCcpClientConsumer<PhysicalTransferAppliance> {

        /**
         * Optional here, unlike in the other commands; together with --appliance-label it decides
         * which unlock path run takes.
         */
        @CommandLine.Option(names = "--job-id", description = "Transfer job OCID.")
        private String jobId;
        @CommandLine.Option(names = "--appliance-label", description = "Appliance label.")
        private String xaLabel;

        // optional options
        @CommandLine.Option(names = "--profile", description = "Profile.")
        private String profile = "DEFAULT";

        public UnlockAppliance() {
        }

        public UnlockAppliance(String jobId, String xaLabel) {
            this(jobId, xaLabel, "DEFAULT", "DEFAULT");
        }

        public UnlockAppliance(String jobId, String xaLabel, String profile, String applianceProfile) {
            this.jobId = jobId;
            this.xaLabel = xaLabel;
            this.profile = profile;
            this.applianceProfile = applianceProfile;
        }

        /**
         * Picks the unlock path. For example, with only --job-id given the label is empty, so the
         * message is shown and the prompt path runs; with both set, the passphrase is fetched from
         * the cloud service.
         */
        @Override
        public void run() {
            if (Strings.isNullOrEmpty(jobId) || Strings.isNullOrEmpty(xaLabel)) {
                display.info("Specify the --job-id and the --appliance-label to " +
                        "retrieve the passphrase from Oracle Cloud Infrastructure or enter the passphrase.");
                // The one-client overload runs, so no cloud profile is needed on this path.
                CommandProcessor.processXacpConsumer(this.applianceProfile, this);
            } else {
                // The two-client overload runs, using the cloud profile to fetch the passphrase.
                CommandProcessor.processXacpCcpConsumer(this.profile, this.applianceProfile, this);
            }
        }

        /**
         * Cloud path: fetches the passphrase for the job and label, then unlocks with it;
         * QuickStart calls this overload directly.
         */
        @Override
        public PhysicalTransferAppliance accept(XaCpClient xacpClient,
                                                CcpClientHolder ccpClient) throws Exception {
            String passphrase = retrievePassphrase(jobId, xaLabel, ccpClient);
            return doUnlock(passphrase, xacpClient);
        }

        /**
         * Prompt path: reads the passphrase with echo off.
         */
        @Override
        public PhysicalTransferAppliance accept(XaCpClient client) throws Exception {
            char[] pp = CliUtils.promptNoEcho("passphrase", 'q');
            // A null from the prompt means the user cancelled; return null without contacting the
            // appliance.
            if (pp == null) {
                display.info("canceled ...");
                return null;
            }

            // The char array is copied into a String because doUnlock and the client take a
            // String.
            return doUnlock(new String(pp), client);
        }

        /**
         * Shared by both unlock paths: unlocks, then reads the appliance info back in the same
         * wrapped call, so the table shows the lock state after unlocking.
         */
        private PhysicalTransferAppliance doUnlock(String passphrase, XaCpClient xacpClient) throws Exception {
            PhysicalTransferAppliance xaInfo = CommandProcessor.wrapXacpCmd(
                    new Callable<PhysicalTransferAppliance>() {
                        @Override
                        public PhysicalTransferAppliance call() throws Exception {
                            display.info("Unlocking the transfer appliance.");
                            xacpClient.unlock(passphrase);
                            return xacpClient.getApplianceInfo();
                        }
                    }
            );
            if (null != xaInfo) {
                display.tabulate(APPLIANCE_INFO_NAME, new UserFriendlyXaInfo(xaInfo), false);
            }
            return xaInfo;
        }
    }

    /**
     * Finalizes the appliance after storing upload credentials on it, then marks the appliance
     * FINALIZED in the cloud service.
     */
    @CommandLine.Command(name = "finalize", description = "Finalizes the appliance")
    public static class FinalizeAppliance extends CommandBase
            implements ClientConsumers.XacpCcpCasperClientConsumer<PhysicalTransferAppliance> {

        // required options
        @CommandLine.Option(names = "--job-id", description = "transfer job ocid", required = true)
        protected String jobId;
        @CommandLine.Option(names = "--appliance-label", description = "appliance label", required = true)
        protected String xaLabel;

        @CommandLine.Option(names = "--profile", description = "profile")
        private String profile = "DEFAULT";

        /**
         * Hidden option; when true, the upload credential check against the upload bucket is
         * skipped and only the appliance-side steps run.
         */
        @CommandLine.Option(names = "--skip-casper-check", description = "Skip upload validation", hidden = true)
        private boolean skipCasperCheck = false;

        public FinalizeAppliance() {
        }

        public FinalizeAppliance(String jobId, String xaLabel) {
            this(jobId, xaLabel, "DEFAULT", "DEFAULT");
        }

        public FinalizeAppliance(String jobId, String xaLabel, String profile, String applianceProfile) {
            this.jobId = jobId;
            this.xaLabel = xaLabel;
            this.profile = profile;
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            // Needs appliance, cloud and Casper clients, so CommandProcessor calls the
            // three-client accept.
            CommandProcessor.processXacpCcpCasperConsumer(this.profile, this.applianceProfile, this);
        }

        /**
         * Gathers the upload log URI and bucket name from the cloud service before touching the
         * appliance. The credential check, when it runs, therefore happens before anything is
         * stored on the appliance, and the cloud state is set to Finalized only after the wrapped
         * appliance step returns, whether or not it produced info.
         */
        @Override
        public PhysicalTransferAppliance accept(XaCpClient xacpClient,
                                                CcpClientHolder ccpClient,
                                                MultipleCasperClients casperClients) throws Exception {
            // The appliance record's upload status log URI is what gets stored on the appliance as
            // the upload summary object name.
            display.info("Retrieving the upload summary object name from Oracle Cloud Infrastructure.");
            String uploadSummaryObjName = ccpClient.xaClient.getTransferApplianceInfo(
                    GetTransferApplianceRequest.builder()
                            .id(jobId)
                            .transferApplianceLabel(xaLabel)
                            .build()
            ).getTransferAppliance().getUploadStatusLogUri();

            // The bucket comes from the transfer job itself, not from the appliance record.
            display.info("Retrieving the upload bucket name from Oracle Cloud Infrastructure.");
            String uploadBucket = ccpClient.jobClient.getTransferJob(
                    GetTransferJobRequest.builder()
                            .id(jobId)
                            .build()
            ).getTransferJob().getUploadBucketName();

            // Runs before any appliance call, so a failed check leaves the appliance untouched.
            if (!skipCasperCheck) {
                display.info("Validating the upload user credentials.");
                ClientUtils.validateUploadUserCredentials(uploadBucket, casperClients, true);
            }
            // Storing the config, finalizing and reading back happen in one wrapped call, in that
            // order; the upload config has to be on the appliance before finalize is issued.
            PhysicalTransferAppliance xaInfo = CommandProcessor.wrapXacpCmd(
                    new Callable<PhysicalTransferAppliance>() {
                        @Override
                        public PhysicalTransferAppliance call() throws Exception {
                            Path uploadUserOciConfig = xacpClient.getDefaultUploadUserOciCfg();
                            // Fails with IllegalArgumentException inside the wrapped call when the
                            // config or its key file is missing.
                            Path uploadUserKeyfile = getUploadUserKeyFile(uploadUserOciConfig);
                            display.info("Storing the upload user configuration and credentials on the transfer appliance.");
                            xacpClient.storeObjectStorageUploadConfig(uploadUserOciConfig, uploadUserKeyfile,
                                    uploadBucket, false, "", uploadSummaryObjName);
                            display.info("Finalizing the transfer appliance.");
                            xacpClient.finalizeAppliance();
                            return xacpClient.getApplianceInfo();
                        }
                    }
            );
            // Once finalized the appliance is locked again, so UserFriendlyXaInfo shows Unknown
            // for space and the finalize status cannot be read yet.
            if (null != xaInfo) {
                display.tabulate(APPLIANCE_INFO_NAME, new UserFriendlyXaInfo(xaInfo), false);
                display.info("The transfer appliance is locked after finalize. Hence the finalize status will be shown as NA. " +
                        "Please unlock the transfer appliance again to see the correct finalize status.");
            }
            display.info("Changing the transfer appliance state to FINALIZED.");
            TransferAppliance.LifecycleState currState = ccpClient.xaClient.getTransferApplianceInfo(
                    GetTransferApplianceRequest.builder()
                            .id(jobId)
                            .transferApplianceLabel(xaLabel)
                            .build()
            ).getTransferAppliance().getLifecycleState();
            // As in ConfigureEncryption, the update is sent only when the state is not already
            // Finalized, so a rerun sends no second update.
            if (currState != TransferAppliance.LifecycleState.Finalized) {
                ccpClient.xaClient.updateTransferAppliance(
                        UpdateTransferApplianceRequest.builder()
                                .id(jobId)
                                .transferApplianceLabel(xaLabel)
                                .updateTransferApplianceDetails(
                                        UpdateTransferApplianceDetails.builder()
                                                .lifecycleState(UpdateTransferApplianceDetails.LifecycleState.Finalized)
                                                .build()
                                )
                                .build()
                );
            }

            return xaInfo;
        }

        /**
         * Finds the private key file named by the key_file entry of the upload user's config. A
         * missing file or entry raises IllegalArgumentException, and a read failure is wrapped in
         * a RuntimeException.
         */
        private Path getUploadUserKeyFile(Path uploadUserOciConfig) {
            // Checked before parsing so a missing file gets a clear message naming the path
            // instead of an I/O error.
            if (!Files.exists(uploadUserOciConfig)) {
                throw new IllegalArgumentException(String.format("Upload user configuration file %s, not found.",
                        uploadUserOciConfig));
            }
            ConfigFileReader.ConfigFile config;
            try {
                config = ConfigFileReader.parse(uploadUserOciConfig.toString());
            } catch (IOException ex) {
                throw new RuntimeException("I/O exception when trying to read upload user configuration file.", ex);
            }
            // A null here means the parsed config has no key_file entry.
            String keyfile = config.get("key_file");
            if (keyfile == null) {
                throw new IllegalArgumentException("Unable to find 'key_file' field in user credentials file " +
                        uploadUserOciConfig);
            }

            // A relative key_file value is resolved against the process working directory, not the
            // config file's folder.
            Path uploadUserKeyfile = Paths.get(keyfile);
            if (!Files.exists(uploadUserKeyfile)) {
                throw new IllegalArgumentException("User credentials key file, " + keyfile + ", does not exist.");
            }

            return uploadUserKeyfile;
        }
    }

    /**
     * Immutable set of inputs for InitializeAuthHelper, created only through Builder, which
     * applies defaults and checks required fields.
     */
    public static class InitAuthSpec {
        private final String certFingerprint;
        private final String applianceSerialId;
        private final String applianceIp;
        private final int appliancePort;
        private final String applianceProfile;
        /**
         * May be null or empty; InitializeAuthHelper then prompts for the token.
         */
        private final String accessToken;

        /**
         * Private so every instance passes through Builder.build and its checks.
         */
        private InitAuthSpec(String certFingerprint, String applianceSerialId, String applianceIp, int appliancePort,
                             String applianceProfile, String accessToken) {
            this.certFingerprint = certFingerprint;
            this.applianceSerialId = applianceSerialId;
            this.applianceIp = applianceIp;
            this.appliancePort = appliancePort;
            this.applianceProfile = applianceProfile;
            this.accessToken = accessToken;
        }

        public static InitAuthSpec.Builder builder() {
            return new InitAuthSpec.Builder();
        }

        /**
         * Fluent builder; each setter stores its value and returns the same builder, and no check
         * runs until build.
         */
        public static class Builder {
            private String certFingerprint;
            private String applianceSerialId;
            private String applianceIp;
            private int appliancePort;
            private String applianceProfile;
            private String accessToken;

            private Builder() {
            }

            public InitAuthSpec.Builder certFingerprint(String certFingerprint) {
                this.certFingerprint = certFingerprint;
                return this;
            }

            public InitAuthSpec.Builder applianceSerialId(String applianceSerialId) {
                this.applianceSerialId = applianceSerialId;
                return this;
            }

            public InitAuthSpec.Builder applianceIp(String applianceIp) {
                this.applianceIp = applianceIp;
                return this;
            }

            public InitAuthSpec.Builder appliancePort(int appliancePort) {
                this.appliancePort = appliancePort;
                return this;
            }

            public InitAuthSpec.Builder applianceProfile(String applianceProfile) {
                this.applianceProfile = applianceProfile;
                return this;
            }

            public InitAuthSpec.Builder accessToken(String accessToken) {
                this.accessToken = accessToken;
                return this;
            }

            /**
             * Fills in defaults first, then validates. For example, a builder given only a
             * fingerprint, serial id and IP yields profile DEFAULT and port 443. The defaults are
             * written back into the builder, so a later build call sees them too.
             */
            public InitAuthSpec build() {
                if (Strings.isNullOrEmpty(this.applianceProfile)) {
                    this.applianceProfile = "DEFAULT";
                }
                // Only zero is replaced; a negative port passes here and fails later when
                // InitializeAuthHelper builds the InetSocketAddress.
                if (this.appliancePort == 0) {
                    this.appliancePort = 443;
                }

                // Fingerprint, serial id and IP are required; the access token and the profile are
                // not checked here.
                validateNotNullOrEmpty(this.certFingerprint, "certFingerprint");
                validateNotNullOrEmpty(this.applianceSerialId, "applianceSerialId");
                validateNotNullOrEmpty(this.applianceIp, "applianceIp");

                return new InitAuthSpec(this.certFingerprint, this.applianceSerialId,
                        this.applianceIp, this.appliancePort, this.applianceProfile,
                        this.accessToken);
            }

            /**
             * Rejects null and empty strings alike, naming the field in the message.
             */
            private void validateNotNullOrEmpty(String field, String displayName) {
                if (Strings.isNullOrEmpty(field)) {
                    throw new IllegalArgumentException("Required field, " + displayName + ", not provided");
                }
            }
        }
    }

    /**
     * Registers an appliance for a profile: checks the tool paths, gets an access token, resolves
     * the endpoint, confirms before overwriting an existing profile, runs the auth setup, then
     * shows the appliance.
     */
    public static class InitializeAuthHelper implements Runnable {
        private static final String ENV_VAR_OPENSSL_PATH = "OPENSSL_PATH";
        private static final String ENV_VAR_KEYTOOL_PATH = "KEYTOOL_PATH";

        private final InitAuthSpec authSpec;

        public InitializeAuthHelper(InitAuthSpec authSpec) {
            this.authSpec = authSpec;
        }

        /**
         * Steps run in order and any failure stops the rest. The tool paths and token come before
         * the overwrite prompt, and the appliance is shown only after initializeAuth returns.
         */
        @Override
        public void run() {
            // Both tools must be set in the environment and be executable, checked keytool first,
            // before any prompt or network use.
            Path keytoolPath = validateAndGetPath(ENV_VAR_KEYTOOL_PATH);
            Path openSslPath = validateAndGetPath(ENV_VAR_OPENSSL_PATH);

            // A token given in the spec is used as is; otherwise the user is prompted, and
            // cancelling there ends the process.
            String accessToken = this.authSpec.accessToken;
            if (Strings.isNullOrEmpty(accessToken)) {
                accessToken = new String(getAccessToken());
            }

            // InetAddress.getByName accepts a host name as well as a literal IP, so the
            // applianceIp value may trigger a DNS lookup.
            InetSocketAddress applianceEndpoint;
            try {
                applianceEndpoint = new InetSocketAddress(InetAddress.getByName(this.authSpec.applianceIp),
                        this.authSpec.appliancePort);
            } catch (UnknownHostException ex) {
                throw new RuntimeException("Invalid appliance IP address", ex);
            }

            // The existing config for the profile is looked up under the shared configs directory
            // that the list and unregister commands also read.
            XaConfigManager cfgMgr = new XaConfigManager(Constants.XA_CONFIGS_BASE_DIR);
            // Check if we would overwrite a config
            if (cfgMgr.isConfigPresent(this.authSpec.applianceProfile)) {
                try {
                    StringBuilder prompt = new StringBuilder("Found an existing appliance");
                    // The DEFAULT profile is left out of the prompt; for a profile named lab the
                    // question reads "Found an existing appliance for profile lab. Is it OK to
                    // overwrite it".
                    if (!this.authSpec.applianceProfile.equals("DEFAULT")) {
                        prompt.append(" for profile ").append(this.authSpec.applianceProfile);
                    }
                    prompt.append(". Is it OK to overwrite it");
                    boolean overwrite = CliUtils.promptYesNo(prompt.toString());
                    if (!overwrite) {
                        // Declining ends the whole process with status -1 rather than returning to
                        // the caller.
                        display.info("Exiting..");
                        System.exit(-1);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }

            // The cert manager gets the shared keystore path, the resolved endpoint and the two
            // validated tool paths, and runs the tools through a CommandExecutor.
            IXaCertManager certMgr = new XaCertMgrImpl(Constants.XA_KEYSTORE_PATH, applianceEndpoint,
                    new CommandExecutor(), keytoolPath, openSslPath);
            // Carries the profile, endpoint, token and serial id that the auth manager stores for
            // later commands.
            XaCfgSpec xaCfgSpec = XaCfgSpec.builder()
                    .profile(this.authSpec.applianceProfile)
                    .endpoint(applianceEndpoint)
                    .accessToken(accessToken)
                    .serialId(this.authSpec.applianceSerialId)
                    .build();
            // The certificate fingerprint from the spec is passed on separately from the stored
            // config spec.
            IXaAuthManager authMgr = new XaAuthMgrImpl(xaCfgSpec, this.authSpec.certFingerprint, cfgMgr, certMgr);
            display.info("Registering and initializing the authentication between the dts CLI and the appliance");
            authMgr.initializeAuth();

            // Show appliance details
            new ShowAppliance(this.authSpec.applianceProfile).run();
        }

        /**
         * Reads a tool path from an environment variable and requires that it is set, non-empty,
         * exists and is executable; each failure raises IllegalArgumentException naming the
         * variable.
         */
        private Path validateAndGetPath(String envVar) {
            String val = System.getenv(envVar);
            if (Strings.isNullOrEmpty(val)) {
                throw new IllegalArgumentException(envVar + " environment variable not set.");
            }

            File file = Paths.get(val).toFile();
            if (!file.exists()) {
                throw new IllegalArgumentException(String.format("File %s, corresponding to environment " +
                        "variable %s, does not exist.", file.toString(), envVar));
            }
            if (!file.canExecute()) {
                throw new IllegalArgumentException(String.format("File %s, corresponding to environment " +
                        "variable %s, is not an executable.", file.toString(), envVar));
            }

            return file.toPath();
        }

        /**
         * Prompts for the token with echo off; on an exception or a cancelled prompt it prints a
         * message and exits with status -1, so it returns only a non-null array.
         */
        private static char[] getAccessToken() {
            char[] accessToken = null;
            try {
                accessToken = CliUtils.promptNoEcho("Access token", 'q');
            } catch (Exception e) {
                display.info(e.getMessage());
                System.exit(-1);
            }
            if (accessToken == null) {
                display.info("cancelled ...");
                System.exit(-1);
            }

            return accessToken;
        }
    }

    /**
     * One row of the list table: the appliance URL and the profile it is stored under.
     */
    private static class RegisteredXaInfo {
        public final String endpoint;
        public final String applianceProfile;

        public RegisteredXaInfo(String endpoint, String applianceProfile) {
            this.endpoint = endpoint;
            this.applianceProfile = applianceProfile;
        }
    }

    /**
     * Lists stored appliance profiles; it needs no clients and no profile option.
     */
    @CommandLine.Command(name = "list", description = "Lists all appliances registered via initialize authentication")
    public static class ListAppliances implements Runnable {

        @Override
        public void run() {
            // Every profile found by the config manager becomes one row, with its URL rendered via
            // toString.
            XaConfigManager cfgMgr = new XaConfigManager(Constants.XA_CONFIGS_BASE_DIR);
            List<RegisteredXaInfo> res = new ArrayList<>();
            for (Map.Entry<String, XaConfig> configEntry : cfgMgr.listConfigs().entrySet()) {
                String xaProfile = configEntry.getKey();
                XaConfig cfg = configEntry.getValue();
                res.add(new RegisteredXaInfo(cfg.getApplianceUrl().toString(), xaProfile));
            }
            display.tabulate(APPLIANCES_LIST_NAME, res, false);
        }
    }

    /**
     * Removes the stored config for the chosen appliance profile after the user confirms.
     */
    @CommandLine.Command(name = "unregister", description = "Unregisters all appliances registered via " +
            "initialize authentication")
    public static class UnregisterAppliance extends CommandBase {

        public UnregisterAppliance() {
        }

        @Override
        public void run() {
            XaConfigManager cfgMgr = new XaConfigManager(Constants.XA_CONFIGS_BASE_DIR);
            // Loaded first so the confirmation can show the endpoint URL of the profile being
            // removed.
            XaConfig config = cfgMgr.getConfig(this.applianceProfile);

            // Confirm from the user
            boolean proceed;
            // Prompt failures are rethrown unchecked because run cannot throw checked exceptions.
            try {
                proceed = CliUtils.promptYesNo("Is it OK to unregister appliance with endpoint, " +
                        config.getApplianceUrl());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // Declining ends the process with status -1 and leaves the config in place.
            if (!proceed) {
                display.info("Exiting...");
                System.exit(-1);
            } else {
                cfgMgr.deleteConfig(this.applianceProfile);
            }
        }
    }

    /**
     * Result of QuickStart: the final appliance info paired with the final dataset info.
     */
    public static class XaAndNfsDatasetInfo {
        public final PhysicalTransferAppliance xaInfo;
        public final NfsDatasetInfo nfsDsInfo;

        public XaAndNfsDatasetInfo(PhysicalTransferAppliance xaInfo, NfsDatasetInfo nfsDsInfo) {
            this.xaInfo = xaInfo;
            this.nfsDsInfo = nfsDsInfo;
        }
    }

    /**
     * Takes an appliance from its current state to encrypted, unlocked and with an active NFS
     * dataset, reusing the other commands' accept methods so each step prints its own output.
     */
    @CommandLine.Command(name = "quickstart", description = "Configures encryption, unlocks the transfer appliance, " +
            "creates and activates an NFS dataset")
    public static class QuickStart extends CommandBase
            implements ClientConsumers.XacpCcpClientConsumer<XaAndNfsDatasetInfo> {

        // required options
        @CommandLine.Option(names = "--job-id", description = "Transfer job OCID.", required = true)
        private String jobId;
        @CommandLine.Option(names = "--appliance-label", description = "Appliance label.", required = true)
        private String xaLabel;
        @CommandLine.Option(names = "--ds-name", description = "Dataset name.", required = true)
        private String dsName;

        // optional options
        @CommandLine.Option(names = "--profile", description = "profile")
        private String profile = "DEFAULT";

        public QuickStart() {
        }

        public QuickStart(String jobId, String xaLabel, String dsName) {
            this(jobId, xaLabel, dsName, "DEFAULT", "DEFAULT");
        }

        public QuickStart(String jobId, String xaLabel, String dsName, String profile, String applianceProfile) {
            this.jobId = jobId;
            this.xaLabel = xaLabel;
            this.dsName = dsName;
            this.profile = profile;
            this.applianceProfile = applianceProfile;
        }

        @Override
        public void run() {
            CommandProcessor.processXacpCcpConsumer(this.profile, this.applianceProfile, this);
        }

        /**
         * Checks each step against the current state, so reruns are safe. For example, on an
         * encrypted and unlocked appliance whose dataset exists but is inactive, only the export
         * and activate steps run. Encryption and unlock both follow the first appliance read, so
         * the lock check uses that earlier snapshot rather than the state after configuring
         * encryption.
         */
        @Override
        public XaAndNfsDatasetInfo accept(XaCpClient xacpClient, CcpClientHolder ccpClient) throws Exception {
            // A no-arg ShowAppliance is enough because its accept uses only the client passed in.
            PhysicalTransferAppliance xaInfo = (new ShowAppliance()).accept(xacpClient);
            if (!xaInfo.getEncryptionConfigured()) {
                (new ConfigureEncryption(jobId, xaLabel, profile, applianceProfile)).accept(xacpClient, ccpClient);
            } else {
                display.info("Transfer appliance is already configured for encryption.");
            }

            // Any status other than NotLocked triggers the cloud-backed unlock, which fetches the
            // passphrase instead of prompting.
            if (xaInfo.getLockStatus() != PhysicalTransferAppliance.LockStatus.NotLocked) {
                (new UnlockAppliance(jobId, xaLabel, profile, applianceProfile)).accept(xacpClient, ccpClient);
            } else {
                display.info("Transfer appliance is already unlocked.");
            }

            List<NfsDatasetInfo> datasets = (new NfsDatasetOps.ListNfsDatasets()).accept(xacpClient);
            NfsDatasetInfo dsInfo = null;
            // Matches names exactly and stops at the first hit; with no match, dsInfo stays null
            // and the dataset is created.
            for (NfsDatasetInfo ds : datasets) {
                if (ds.getName().equals(dsName)) {
                    dsInfo = ds;
                    break;
                }
            }
            if (dsInfo == null) {
                dsInfo = (new NfsDatasetOps.CreateNfsDataset(dsName, applianceProfile)).accept(xacpClient);
            } else {
                display.info("Dataset " + dsName + " already exists.");
            }
            // An inactive dataset, whether just created or existing, has its NFS export set before
            // activation, in that order.
            if (dsInfo.getState() != NfsDatasetInfo.State.Active) {
                (new NfsDatasetOps.SetNfsExport(dsName, true, true, applianceProfile)).accept(xacpClient);
                (new NfsDatasetOps.ActivateNfsDataset(dsName, applianceProfile)).accept(xacpClient);
            } else {
                display.info("Dataset " + dsName + " is already activated.");
            }

            // Both values are read fresh after all steps, so the result reflects the final
            // appliance and dataset state rather than the snapshots taken above.
            XaAndNfsDatasetInfo xaAndDsInfo = new XaAndNfsDatasetInfo((new ShowAppliance()).accept(xacpClient),
                    (new NfsDatasetOps.ShowNfsDataset(dsName, applianceProfile)).accept(xacpClient));
            return xaAndDsInfo;
        }
    }

    /**
     * Display-only view of appliance info used for every appliance table in this class.
     */
    private static class UserFriendlyXaInfo {
        public final boolean encryptionConfigured;
        public final PhysicalTransferAppliance.LockStatus lockStatus;
        public final PhysicalTransferAppliance.FinalizeStatus finalizeStatus;

        public final String totalSpace;
        public final String availableSpace;

        public UserFriendlyXaInfo(PhysicalTransferAppliance xaInfo) {
            this.encryptionConfigured = xaInfo.getEncryptionConfigured();
            this.lockStatus = xaInfo.getLockStatus();
            this.finalizeStatus = xaInfo.getFinalizeStatus();

            // Space figures are shown only when the appliance reports NotLocked; any other lock
            // status shows Unknown for both instead of the raw byte counts.
            if (this.lockStatus == PhysicalTransferAppliance.LockStatus.NotLocked) {
                this.totalSpace = Display.SpaceUnit.toBestFit(xaInfo.getTotalSpaceInBytes());
                this.availableSpace = Display.SpaceUnit.toBestFit(xaInfo.getAvailableSpaceInBytes());
            } else {
                this.totalSpace = "Unknown";
                this.availableSpace = "Unknown";
            }
        }
    }
}
