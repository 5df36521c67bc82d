/*
 * Builds the clients this command-line tool uses to reach the transfer appliance, the Object
 * Storage service, the customer-facing (CCP) and admin (ACP) Data Transfer APIs and IMS, plus
 * offline variants that need no network. Most builders read an OCI-style config profile:
 * getEndpoint resolves the service URL from an explicit key or from the region, and
 * getAuthProvider turns the profile's user, tenancy, fingerprint and key file into an SDK
 * authentication provider. The HTTP builders then create SDK clients with fixed timeouts and wrap
 * them in the holder types callers use. Appliance clients instead authenticate through a JAX-RS
 * filter that adds a token and serial-id header to each request, with a request signer that adds
 * nothing.
 */
package com.oracle.pic.rhino.common.cli;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.Service;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.auth.SimplePrivateKeySupplier;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.DefaultConfigurator;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.pic.commons.util.Region;
import com.oracle.pic.rhino.ApplianceExportJobClient;
import com.oracle.pic.rhino.ShippingVendorsClient;
import com.oracle.pic.rhino.TransferApplianceClient;
import com.oracle.pic.rhino.TransferApplianceEntitlementClient;
import com.oracle.pic.rhino.TransferDeviceClient;
import com.oracle.pic.rhino.TransferJobClient;
import com.oracle.pic.rhino.TransferPackageClient;
import com.oracle.pic.rhino.client.acp.SecretClient;
import com.oracle.pic.rhino.client.acp.TransferAppliancePurchaseClient;
import com.oracle.pic.rhino.client.ims.ApplianceClient;
import com.oracle.pic.rhino.client.ims.ApplianceHWDetailClient;
import com.oracle.pic.rhino.client.ims.DeploymentClient;
import com.oracle.pic.rhino.client.xacp.DiagnoseToolsClient;
import com.oracle.pic.rhino.client.xacp.NfsDatasetClient;
import com.oracle.pic.rhino.client.xacp.PhysicalTransferApplianceClient;
import com.oracle.pic.rhino.common.cli.utils.CertImportSubProcess;
import com.oracle.pic.rhino.common.cli.utils.Constants;
import com.oracle.pic.rhino.common.cli.utils.DTSRequestSignerFactory;
import com.oracle.pic.rhino.common.cli.utils.PrivateKeyUtil;
import com.oracle.pic.rhino.common.cli.xa.XaConfig;
import com.oracle.pic.rhino.common.cli.xa.XaConfigManager;
import com.oracle.pic.rhino.common.cli.xa.XaCpClient;
import com.oracle.pic.rhino.common.client.AdminClientHolder;
import com.oracle.pic.rhino.common.client.CcpClientHolder;
import com.oracle.pic.rhino.common.client.IAcpClient;
import com.oracle.pic.rhino.common.client.IApplianceExportJobClient;
import com.oracle.pic.rhino.common.client.IImsClient;
import com.oracle.pic.rhino.common.client.IShippingVendorsClient;
import com.oracle.pic.rhino.common.client.ITransferApplianceClient;
import com.oracle.pic.rhino.common.client.ITransferApplianceEntitlementClient;
import com.oracle.pic.rhino.common.client.ITransferDeviceClient;
import com.oracle.pic.rhino.common.client.ITransferJobClient;
import com.oracle.pic.rhino.common.client.ITransferPackageClient;
import com.oracle.pic.rhino.common.client.http.AcpHttpClientImpl;
import com.oracle.pic.rhino.common.client.http.ApplianceExportJobHttpClientImpl;
import com.oracle.pic.rhino.common.client.http.ImsHttpClientImpl;
import com.oracle.pic.rhino.common.client.http.ShippingVendorsHttpClientImpl;
import com.oracle.pic.rhino.common.client.http.TransferApplianceEntitlementClientImpl;
import com.oracle.pic.rhino.common.client.http.TransferApplianceHttpClientImpl;
import com.oracle.pic.rhino.common.client.http.TransferDeviceHttpClientImpl;
import com.oracle.pic.rhino.common.client.http.TransferJobHttpClientImpl;
import com.oracle.pic.rhino.common.client.http.TransferPackageHttpClientImpl;
import com.oracle.pic.rhino.common.client.offline.OfflineAcpClient;
import com.oracle.pic.rhino.common.client.offline.OfflineApplianceExportJobClient;
import com.oracle.pic.rhino.common.client.offline.OfflineShippingVendorsClient;
import com.oracle.pic.rhino.common.client.offline.OfflineTransferApplianceClient;
import com.oracle.pic.rhino.common.client.offline.OfflineTransferApplianceEntitlementClient;
import com.oracle.pic.rhino.common.client.offline.OfflineTransferDeviceClient;
import com.oracle.pic.rhino.common.client.offline.OfflineTransferJobClient;
import com.oracle.pic.rhino.common.client.offline.OfflineTransferPackageClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members, so it keeps no state between calls; each builder reads its config
 * files again each time it is called.
 */
public class ClientFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ClientFactory.class);

    /**
     * Profile keys that, when present, give the service URL directly; without them getEndpoint
     * derives the URL from the "region" key.
     */
    private static final String RhinoEndpointConfigKey = "bdts_endpoint";
    private static final String AdminEndpointConfigKey = "dts_admin_endpoint";
    private static final String CasperEndpointConfigKey = "endpoint";
    private static final String RegionKey = "region";

    /**
     * Service names appear only in getEndpoint's error messages, to say which URL could not be
     * determined.
     */
    private static final String RhinoServiceName = "Data Transfer Service";
    private static final String CasperServiceName = "Object Storage";

    /**
     * Package-visible so other classes in this package can reach the upload user's config; its
     * DEFAULT profile supplies the Object Storage endpoint and the upload credentials.
     */
    static final String UploadUserConfigFile = Constants.CONFIG_DIR + "/config_upload_user";

    /*Xa Client Builder*/
    private static final String XaAuthHttpHeader = "xa-auth";
    /**
     * Fixed user name that forms the left half of the appliance auth header value, user:token.
     */
    private static final String XaAuthUser = "admin";
    private static final String XaSerialIdHeader = "xa-serial-id";

    /**
     * Starts with a slash, so Class.getResourceAsStream resolves key files from the classpath root
     * rather than from this class's package.
     */
    static final String KeyFileDir = "/keyfile/";

    /**
     * Host prefixes that getEndpoint puts in front of the region; the Object Storage prefix is the
     * only one that gets no "oci" DNS label.
     */
    private static final String RhinoAdminEndpointPrefix = "datatransferadmin";
    private static final String RhinoEndpointPrefix = "datatransfer";
    private static final String CasperEndpointPrefix = "objectstorage";

    /**
     * Builds the appliance control-plane client for the named appliance profile; the token, serial
     * id and appliance URL all come from the profile's XaConfig, and an unknown profile fails
     * inside XaConfigManager.
     */
    public static XaCpClient buildXaCpClient(String xaProfile) throws Exception {

        // Configs are looked up under the fixed base directory, so the profile name is the only
        // input.
        XaConfigManager configManager = new XaConfigManager(Constants.XA_CONFIGS_BASE_DIR);
        // The config supplies the access token and serial id that go into the headers of every
        // request from the three clients below.
        XaConfig xaCfg = configManager.getConfig(xaProfile);
        //Build XA auth-header value as user:token
        String authValue = String.format("%s:%s", XaAuthUser, xaCfg.getAccessToken());

        // Allows 10 s (10000 ms) to connect but 30 min (1800000 ms) to read, so long appliance
        // operations do not hit a read timeout.
        ClientConfiguration clientConfig = com.oracle.bmc.ClientConfiguration.builder()
                .connectionTimeoutMillis(10000)
                .readTimeoutMillis(1800000)
                .build();

        // No auth is needed while communicating with Xa since http interceptor is being used to pass headers.
        // Setting dummy auth and using void request signer to avoid putting auth signature in the request header.
        PhysicalTransferApplianceClient physicalXaClient = new PhysicalTransferApplianceClient
                (
                        new AbstractAuthenticationDetailsProvider() {
                        },
                        clientConfig,
                        getInterceptorConfig(authValue, xaCfg.getXaSerialId()),
                        new VoidRequestSignerFactory()
                );

        // Uses the same timeouts and header filter as the appliance client; each
        // getInterceptorConfig call makes its own configurator and filter, holding the same token
        // and serial id.
        NfsDatasetClient nfsDatasetClient = new NfsDatasetClient
                (
                        new AbstractAuthenticationDetailsProvider() {
                        },
                        clientConfig,
                        getInterceptorConfig(authValue, xaCfg.getXaSerialId()),
                        new VoidRequestSignerFactory()
                );

        // The diagnostics client has its own read timeout taken from the config in seconds; a
        // value of 120 gives 1000 * 120 = 120000 ms.
        com.oracle.bmc.ClientConfiguration statsClientConfig = com.oracle.bmc.ClientConfiguration.builder()
                .connectionTimeoutMillis(10000)
                .readTimeoutMillis(1000 * xaCfg.getStatsReadTimeoutInSec())
                .build();

        //Calling XA side, so using XACP API's endpoint
        DiagnoseToolsClient diagnoseToolsClient = new DiagnoseToolsClient
                (
                        new AbstractAuthenticationDetailsProvider() {
                        },
                        statsClientConfig,
                        getInterceptorConfig(authValue, xaCfg.getXaSerialId()),
                        new VoidRequestSignerFactory()
                );

        // Bundles the three clients with the appliance URL and the upload user config path, which
        // XaCpClient receives as a Path.
        return new XaCpClient(
                physicalXaClient,
                nfsDatasetClient,
                diagnoseToolsClient,
                xaCfg.getApplianceUrl().toString(),
                Paths.get(UploadUserConfigFile));
    }

    //JAXRS filter to pass the Xa token and serial id headers
    private static class XaAuthTokenFilter implements ClientRequestFilter {

        /**
         * Both values are fixed at construction and sent unchanged on every request through the
         * client the filter is registered on.
         */
        private final String token;
        private final String xaSerialId;

        public XaAuthTokenFilter(String token, String xaSerialId) {
            this.token = token;
            this.xaSerialId = xaSerialId;
        }

        /**
         * Adds rather than replaces the two headers; with token "admin:t1" and serial "s9", every
         * request carries xa-auth: admin:t1 and xa-serial-id: s9.
         */
        @Override
        public void filter(ClientRequestContext context) throws IOException {
            MultivaluedMap<String, Object> headers = context.getHeaders();
            LOG.debug("Setting header {}", XaAuthHttpHeader);
            headers.add(XaAuthHttpHeader, this.token);
            LOG.debug("Setting header {}", XaSerialIdHeader);
            headers.add(XaSerialIdHeader, this.xaSerialId);
        }
    }

    /**
     * Returns an SDK configurator that leaves builder and SSL setup to the default and only
     * registers the header filter once the JAX-RS client exists.
     */
    private static ClientConfigurator getInterceptorConfig(String token, String xaSerialId) {
        return new DefaultConfigurator() {
            @Override
            public void customizeBuilder(ClientBuilder builder) {
                super.customizeBuilder(builder);
            }

            // The filter has to be registered on the built Client, not on the builder, so it runs
            // for every request that client sends; 1000 is its JAX-RS priority.
            @Override
            public void customizeClient(Client client) {
                super.customizeClient(client);
                LOG.info("Customizing client to pass in {}", XaAuthHttpHeader);
                client.register(new XaAuthTokenFilter(token, xaSerialId), 1000);
            }

            // Overridden only to delegate, so the default SSL context is kept.
            @Override
            protected void setSslContext(ClientBuilder builder) {
                super.setSslContext(builder);
            }
        };
    }
    /* End Xa Client Builder*/


    public static XaListenerClient buildXaListenerClient(String host) {
        // Needs no config or credentials; the listener client is built only from the host name.
        return new XaListenerClient(host);
    }

    /**
     * Returns a CliCasperClient for admin APIs using the given profile and one for upload using DEFAULT.
     * The endpoint for the upload client must be the same between both profiles.
     *
     * @param profile Profile to use for admin APIs
     * @param yubikeyRequired set to true to load the yubikey
     */
    public static MultipleCasperClients buildCasperClients(
            final String profile, boolean yubikeyRequired) throws Exception {
        // The upload endpoint is read from the DEFAULT profile of the upload user config and is
        // then used by both clients, so the admin profile's own endpoint setting is not consulted
        // here.
        final String uploadEndpoint = getEndpoint("DEFAULT", UploadUserConfigFile, CasperEndpointConfigKey,
                CasperEndpointPrefix, CasperServiceName);
        // The admin client signs with the given profile from the main config file but talks to the
        // upload endpoint.
        CliCasperClient adminClient = CliCasperClient.init(profile, Constants.CONFIG_FILE, uploadEndpoint, yubikeyRequired);
        // The upload client uses the DEFAULT profile of the upload user file for both credentials
        // and endpoint.
        CliCasperClient uploadClient = CliCasperClient.init("DEFAULT", UploadUserConfigFile, uploadEndpoint, yubikeyRequired);
        return new MultipleCasperClients(adminClient, uploadClient);
    }

    /**
     * Returns a CliCasperClient for admin APIs using the given profile.
     *
     * @param profile Profile to use for admin APIs
     */
    public static CliCasperClient buildCasperClient(final String profile, boolean yubikeyRequired) throws Exception {
        // Unlike buildCasperClients, the endpoint comes from the given profile in the main config
        // file, from its "endpoint" key or derived from its region.
        String casperEndpoint = getEndpoint(profile, Constants.CONFIG_FILE, CasperEndpointConfigKey,
                CasperEndpointPrefix, CasperServiceName);
        CliCasperClient adminClient = CliCasperClient.init(profile, Constants.CONFIG_FILE, casperEndpoint, yubikeyRequired);
        return adminClient;
    }

    /**
     * Resolves the CCP endpoint and credentials from the same profile of the main config file,
     * then hands off to the overload that builds the clients.
     */
    public static CcpClientHolder buildCcpHttpClient(final String profile) {
        String endpoint = getEndpoint(profile, Constants.CONFIG_FILE,
                RhinoEndpointConfigKey, RhinoEndpointPrefix, RhinoServiceName);
        // Throws if the config file is missing or the profile lacks user or tenancy.
        final AuthenticationDetailsProvider authProvider = getAuthProvider(Constants.CONFIG_FILE, profile);
        return buildCcpHttpClient(authProvider, endpoint);
    }

    /**
     * Offline implementations need no endpoint or credentials; they are passed in the same slot
     * order the HTTP builder uses for CcpClientHolder.
     */
    public static CcpClientHolder buildOfflineClient() throws Exception {
        // The constructor arguments are positional: job, package, device, appliance, shipping
        // vendors, entitlement, export job.
        return new CcpClientHolder(
                new OfflineTransferJobClient(),
                 new OfflineTransferPackageClient(),
                 new OfflineTransferDeviceClient(),
                 new OfflineTransferApplianceClient(),
                 new OfflineShippingVendorsClient(),
                 new OfflineTransferApplianceEntitlementClient(),
                 new OfflineApplianceExportJobClient()
        );
    }

    /**
     * All seven SDK clients share one provider and one config; each is then wrapped in an HTTP
     * implementation bound to the same endpoint.
     */
    public static CcpClientHolder buildCcpHttpClient(final AuthenticationDetailsProvider authProvider,
                                                     final String endpoint) {
        // Allows 60 s both to connect and to read for CCP calls.
        ClientConfiguration config = ClientConfiguration.builder()
                .connectionTimeoutMillis(60000)
                .readTimeoutMillis(60000)
                .build();
        //Construct ccp clients
        TransferJobClient jobClient = new TransferJobClient(authProvider, config);
        // The SDK clients are not given an endpoint here; the endpoint goes to each wrapper below
        // instead.
        TransferPackageClient packageClient = new TransferPackageClient(authProvider, config);
        TransferDeviceClient deviceClient = new TransferDeviceClient(authProvider, config);
        ShippingVendorsClient vendorsClient = new ShippingVendorsClient(authProvider, config);
        TransferApplianceClient xaClient = new TransferApplianceClient(authProvider, config);
        TransferApplianceEntitlementClient entitlementClient = new TransferApplianceEntitlementClient(authProvider, config);
        ApplianceExportJobClient applianceExportJobClient = new ApplianceExportJobClient(authProvider, config);
        //Construct and return CCP http client
        ITransferJobClient jobHttpClient = new TransferJobHttpClientImpl(jobClient, endpoint);
        // Each wrapper pairs one SDK client with the shared endpoint string.
        ITransferPackageClient packageHttpClient = new TransferPackageHttpClientImpl(packageClient, endpoint);
        ITransferDeviceClient deviceHttpClient = new TransferDeviceHttpClientImpl(deviceClient, endpoint);
        ITransferApplianceClient xaHttpClient = new TransferApplianceHttpClientImpl(xaClient, endpoint);
        IShippingVendorsClient vendorsHttpClient = new ShippingVendorsHttpClientImpl(vendorsClient, endpoint);
        ITransferApplianceEntitlementClient entitlementHttpClient = new TransferApplianceEntitlementClientImpl(entitlementClient, endpoint);
        IApplianceExportJobClient applianceExportJobHttpClient = new ApplianceExportJobHttpClientImpl(applianceExportJobClient, endpoint);
        // The argument order must follow CcpClientHolder's constructor; the same order appears in
        // buildOfflineClient.
        return new CcpClientHolder(jobHttpClient, packageHttpClient, deviceHttpClient, xaHttpClient, vendorsHttpClient, entitlementHttpClient, applianceExportJobHttpClient);
    }

    /**
     * Reads the config from a classpath resource instead of the file system, so the key file is
     * also taken from the classpath (see the InputStream overload of getAuthProvider).
     */
    public static CcpClientHolder buildCcpHttpClientWithRelativePath(final String configRelativePath,
                                                                     final String profile,
                                                                     final String endpoint) {
        // Any failure, from reading the resource to building the provider, is rethrown as an
        // unchecked RuntimeException that wraps the cause.
        try {
            // The path is resolved by Class.getResourceAsStream, so without a leading slash it is
            // relative to this class's package.
            String configContent = getResourceAsString(configRelativePath);
            final AuthenticationDetailsProvider authProvider = getAuthProvider(IOUtils.toInputStream(configContent), profile);
            return ClientFactory.buildCcpHttpClient(authProvider, endpoint);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Thin wrapper that lets the key supplier in getAuthProvider load resources;
     * Class.getResourceAsStream returns null when the resource is not found.
     */
    private static InputStream getResourceAsStream(String relativePath) throws Exception {
        return ClientFactory.class.getResourceAsStream(relativePath);
    }

    /**
     * Reads the whole resource into a String using the platform default charset; any failure
     * becomes a RuntimeException.
     */
    public static String getResourceAsString(String relativePath) {
        try {
            return IOUtils.toString(ClientFactory.class.getResourceAsStream(relativePath), Charset.defaultCharset());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The IMS slot of the holder is null, so callers get only the offline ACP client.
     */
    public static AdminClientHolder buildOfflineAcpClient() throws Exception {
        return new AdminClientHolder(new OfflineAcpClient(), null);
    }

    /**
     * Fails fast on a null profile before any file is read.
     */
    public static AdminClientHolder buildAcpClient(final String profile) throws Exception {
        checkNotNull(profile);
        // A null service name is passed, so only the error text is affected, and the admin key or
        // region in the profile decides the endpoint.
        String endpoint = getEndpoint(profile, Constants.CONFIG_FILE, AdminEndpointConfigKey,
                RhinoAdminEndpointPrefix, null);
        return buildAcpHttpClient(profile, endpoint);
    }

    /**
     * Credentials and the signer's config both come from the main config file, read twice: once
     * here and once in the method called below.
     */
    public static AdminClientHolder buildAcpHttpClient(final String profile, final String endpoint) throws Exception {
        final AuthenticationDetailsProvider authProvider = getAuthProvider(Constants.CONFIG_FILE, profile);
        return buildAcpHttpClientFromAuthProvider(authProvider, endpoint, profile, Constants.CONFIG_FILE);
    }

    /**
     * Construct a client that can communicate with ACP.
     */
    public static AdminClientHolder buildAcpHttpClientFromAuthProvider(final AuthenticationDetailsProvider authProvider,
                                                                       final String endpoint,
                                                                       final String profile,
                                                                       final String configPath) {

        // Allows 30 s to connect and 90 s to read for admin calls.
        ClientConfiguration connectionConfig = ClientConfiguration.builder()
                .connectionTimeoutMillis(30000)
                .readTimeoutMillis(90000)
                .build();

        // Endpoints in the r1 domain need their certificate imported into the local trust store
        // before any client connects; the call passes a fixed store password and no explicit
        // certificate.
        if (endpoint.endsWith("r1.oracleiaas.com")) {
            CertImportSubProcess.importCertificate(endpoint, Optional.empty(), "changeit");
        }

        // The profile is parsed again here because the signer factory needs the raw config as well
        // as the provider.
        ConfigFileReader.ConfigFile config;
        try {
            // A parse failure is rethrown without its cause; the message holds only the path.
            config = ConfigFileReader.parse(configPath, profile);

        } catch (IOException e) {
            throw new RuntimeException("Unable to parse config: " + configPath);
        }

        // The signer factory is shared by all seven ACP clients, so every admin request is signed
        // the same way.
        RequestSignerFactory signerFactory;
        try {
            signerFactory =
                DTSRequestSignerFactory.createSignorFactory(authProvider, config, true);

        } catch (Exception ex) {
            // A signer failure is printed to standard output with a hint about the PIN, and the
            // method returns null instead of throwing; callers have to check for null before using
            // the holder.
            System.out.println(ex.getMessage());
            System.out.println("Verify the PIN.");
            return null;
        }

        // Each ACP client takes the shared provider, timeouts and signer factory, with a null
        // third argument, and then has the endpoint set explicitly.
        com.oracle.pic.rhino.client.acp.TransferPackageClient packageClient =
            new com.oracle.pic.rhino.client.acp.TransferPackageClient(authProvider, connectionConfig, null,
                    signerFactory);
        // setEndpoint must follow construction for every client; without it the client would not
        // use the resolved admin endpoint.
        packageClient.setEndpoint(endpoint);
        com.oracle.pic.rhino.client.acp.TransferDeviceClient deviceClient =
            new com.oracle.pic.rhino.client.acp.TransferDeviceClient(authProvider, connectionConfig, null,
                    signerFactory);
        deviceClient.setEndpoint(endpoint);
        com.oracle.pic.rhino.client.acp.TransferApplianceClient xaClient =
            new com.oracle.pic.rhino.client.acp.TransferApplianceClient(authProvider, connectionConfig, null,
                    signerFactory);
        xaClient.setEndpoint(endpoint);

        TransferAppliancePurchaseClient purchaseClient =
                new TransferAppliancePurchaseClient(authProvider, connectionConfig,
                        null, signerFactory);
        purchaseClient.setEndpoint(endpoint);

        com.oracle.pic.rhino.client.acp.TransferApplianceEntitlementClient entitlementClient =
                new com.oracle.pic.rhino.client.acp.TransferApplianceEntitlementClient(authProvider, connectionConfig, null,
                        signerFactory);
        entitlementClient.setEndpoint(endpoint);

        com.oracle.pic.rhino.client.acp.ApplianceExportJobClient applianceExportJobClient =
                new com.oracle.pic.rhino.client.acp.ApplianceExportJobClient(authProvider, connectionConfig, null,
                        signerFactory);
        applianceExportJobClient.setEndpoint(endpoint);

        SecretClient secretClient =
            new SecretClient(authProvider, connectionConfig, null, signerFactory);
        secretClient.setEndpoint(endpoint);

        // AcpHttpClientImpl takes its clients in a fixed positional order: package, device,
        // appliance, purchase, entitlement, export job, secret.
        IAcpClient adminClient = new AcpHttpClientImpl(packageClient,
                deviceClient, xaClient, purchaseClient, entitlementClient, applianceExportJobClient, secretClient);

        // No IMS client is built here, so the holder's second slot is null.
        return new AdminClientHolder(adminClient, null);
    }

    /**
     * Construct a client that can communicate with ACP and IMS.
     */
    public static AdminClientHolder buildAcpImsHttpClientWithRelativePath(final String configRelativePath,
                                                                          final String acpEndpoint,
                                                                          final String imsEndpoint,
                                                                          final String profile,
                                                                          final String configPath) {

        // The resource is read once into a String because each parse below consumes its stream; a
        // fresh stream is made from the String for each use.
        String configContent = getResourceAsString(configRelativePath);
        // Credentials come from the classpath config and key file, not from the file system.
        final AuthenticationDetailsProvider authProvider = getAuthProvider(IOUtils.toInputStream(configContent), profile);

        // Uses the same 30 s connect and 90 s read timeouts as the ACP-only builder.
        ClientConfiguration connectionConfig = ClientConfiguration.builder()
                .connectionTimeoutMillis(30000)
                .readTimeoutMillis(90000)
                .build();

        //Import the cert to be able to talk to services hosted in r1.
        if (acpEndpoint.endsWith("r1.oracleiaas.com")) {
            // ACP and IMS may live on different hosts, so each endpoint is checked and imported
            // separately.
            CertImportSubProcess.importCertificate(acpEndpoint, Optional.empty(), "changeit");
        }

        if (imsEndpoint.endsWith("r1.oracleiaas.com")) {
            CertImportSubProcess.importCertificate(imsEndpoint, Optional.empty(), "changeit");
        }

        // Both a config parse failure and a signer failure end in the outer catch, which prints
        // the message and returns null.
        RequestSignerFactory signerFactory;
        try {
            ConfigFileReader.ConfigFile config;
            try {
                // Parses a second stream from the same String; the stream used by getAuthProvider
                // above has already been read.
                config = ConfigFileReader.parse(IOUtils.toInputStream(configContent), profile);
            } catch (Exception e) {
                // This exception is caught by the enclosing catch, so callers see null rather than
                // this exception.
                throw new RuntimeException(String.format("Unable to parse config file input stream; Error=%s", e));
            }

            // One signer factory is used by both the ACP and the IMS clients.
            signerFactory =
                    DTSRequestSignerFactory.createSignorFactory(authProvider, config, true);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            // Unlike buildAcpHttpClientFromAuthProvider, no PIN hint is printed here.
            return null;
        }

        //Create acp client
        com.oracle.pic.rhino.client.acp.TransferPackageClient packageClient =
                new com.oracle.pic.rhino.client.acp.TransferPackageClient(authProvider, connectionConfig, null,
                        signerFactory);
        // The ACP clients are set to the ACP endpoint; the IMS clients below are set to the IMS
        // endpoint.
        packageClient.setEndpoint(acpEndpoint);
        com.oracle.pic.rhino.client.acp.TransferDeviceClient deviceClient =
                new com.oracle.pic.rhino.client.acp.TransferDeviceClient(authProvider, connectionConfig, null,
                        signerFactory);
        deviceClient.setEndpoint(acpEndpoint);
        com.oracle.pic.rhino.client.acp.TransferApplianceClient xaClient =
                new com.oracle.pic.rhino.client.acp.TransferApplianceClient(authProvider, connectionConfig, null,
                        signerFactory);
        xaClient.setEndpoint(acpEndpoint);

        TransferAppliancePurchaseClient purchaseClient =
                new TransferAppliancePurchaseClient(authProvider, connectionConfig,
                        null, signerFactory);
        purchaseClient.setEndpoint(acpEndpoint);

        com.oracle.pic.rhino.client.acp.TransferApplianceEntitlementClient applianceEntitlementClient =
                new com.oracle.pic.rhino.client.acp.TransferApplianceEntitlementClient(authProvider, connectionConfig,
                        null, signerFactory);
        applianceEntitlementClient.setEndpoint(acpEndpoint);

        com.oracle.pic.rhino.client.acp.ApplianceExportJobClient applianceExportJobClient =
                new com.oracle.pic.rhino.client.acp.ApplianceExportJobClient(authProvider, connectionConfig, null,
                        signerFactory);
        applianceExportJobClient.setEndpoint(acpEndpoint);

        SecretClient secretClient =
                new SecretClient(authProvider, connectionConfig, null, signerFactory);
        secretClient.setEndpoint(acpEndpoint);

        // The argument order matches the other ACP builder so each client lands in the same slot.
        IAcpClient adminClient = new AcpHttpClientImpl(
                packageClient,
                deviceClient,
                xaClient,
                purchaseClient,
                applianceEntitlementClient,
                applianceExportJobClient,
                secretClient);


        //Create IMS client
        ApplianceClient imsApplianceClient =
                new ApplianceClient(authProvider, connectionConfig,null,
                        signerFactory);
        // IMS clients share the ACP signer and timeouts and differ only in endpoint.
        imsApplianceClient.setEndpoint(imsEndpoint);

        ApplianceHWDetailClient imsHwDetailClient =
                new ApplianceHWDetailClient(authProvider, connectionConfig,null,
                        signerFactory);
        imsHwDetailClient.setEndpoint(imsEndpoint);

        DeploymentClient imsDeploymentClient =
                new DeploymentClient(authProvider, connectionConfig,null,
                        signerFactory);
        imsDeploymentClient.setEndpoint(imsEndpoint);

        // Groups the three IMS clients; the holder returned below then carries both the ACP and
        // the IMS client.
        IImsClient imsClient = new ImsHttpClientImpl(imsApplianceClient, imsHwDetailClient, imsDeploymentClient);


        // Both slots are filled here, unlike the ACP-only builders, which pass null for IMS.
        return new AdminClientHolder(adminClient, imsClient);

    }


    /**
     * Builds an SDK provider from a profile in a file on disk; it throws a RuntimeException or
     * NullPointerException for a missing file, an unparsable profile or a missing required key.
     */
    public static AuthenticationDetailsProvider getAuthProvider(String configFile, String profile) {
        // The file check also expands a leading "~" to the user's home directory before testing.
        if (!validateFile(configFile)) {
            throw new RuntimeException("user credentials file " + configFile + " missing or invalid");
        }

        // Parse errors are rethrown without their cause; the message holds only the file name.
        ConfigFileReader.ConfigFile config;
        try {
            config = ConfigFileReader.parse(configFile, profile);

        } catch (IOException e) {
            throw new RuntimeException("Unable to parse config: " + configFile);
        }

        // check all required parameters
        String userId = config.get("user");
        // Each value is null when the profile lacks that key.
        String tenantId = config.get("tenancy");
        String keyFingerprint = config.get("fingerprint");
        String keyFile = config.get("key_file");
        String yubikey = config.get("yubikey");

        // Fingerprint and key file are checked only when "yubikey" is set and equals "false" in
        // any case; when yubikey is absent or any other value they may be null here.
        if (!Strings.isNullOrEmpty(yubikey) && yubikey.equalsIgnoreCase("false")) {
            checkNotNull(keyFingerprint, "keyFingerprint is missing in config: " + configFile);
            checkNotNull(keyFile, "keyFile is missing in config: " + configFile);
            if (!validateFile(keyFile)) {
                throw new RuntimeException("key_file " + keyFile + " is not a valid file");
            }
        }

        // User and tenancy are required in every case and are checked after the optional key
        // checks.
        checkNotNull(userId, "userId is missing in config: " + configFile);
        checkNotNull(tenantId, "tenantId is missing in config: " + configFile);
        // The passphrase decides below whether the key file is handed over as is or decrypted
        // first.
        String passphrase = config.get("pass_phrase");
        Supplier<InputStream> privateKeySupplier;
        // With no passphrase, the key file path goes straight to the SDK supplier, which reads it
        // when the key is needed.
        if (Strings.isNullOrEmpty(passphrase)) {
            LOG.info("User PEM file: " + keyFile);
            privateKeySupplier = new SimplePrivateKeySupplier(keyFile);

        } else {
            LOG.info("Decrypt the encrypted user private key " +  keyFile);
            try {
                // With a passphrase, the key is decrypted once through PrivateKeyUtil and held as
                // a String in memory.
                final String privateKeyStr = PrivateKeyUtil.nukeEncryptedPrivateKeyWithOpenSsl(keyFile, passphrase);
                // Each call returns a new stream over the same decrypted bytes, so the SDK can
                // read the key more than once.
                privateKeySupplier = () -> new ByteArrayInputStream(privateKeyStr.getBytes());
                // The passphrase is cleared because the supplier now yields an already decrypted
                // key; passing the original would ask the SDK to decrypt again.
                passphrase = "";
            } catch (Exception e) {
                // Any decryption failure is rethrown with its cause attached.
                throw new RuntimeException("Failed to decrypt user private key", e);
            }
        }

        // The fingerprint may be null here when yubikey was not "false".
        return SimpleAuthenticationDetailsProvider.builder().tenantId(tenantId)
                .userId(userId)
                .privateKeySupplier(privateKeySupplier)
                .fingerprint(keyFingerprint)
                .passPhrase(passphrase).build();
    }

    /**
     * Reads the config from an input stream; the key file is loaded as a classpath resource under /keyfile/.
     */
    public static AuthenticationDetailsProvider getAuthProvider(InputStream configFileStream, String profile) {

        // Unlike the file overload, there is no existence check: the stream is parsed directly and
        // all four key values are required.
        ConfigFileReader.ConfigFile config;
        try {
            // The stream is consumed by this parse, so callers must give a fresh stream for each
            // call.
            config = ConfigFileReader.parse(configFileStream, profile);

        } catch (Exception e) {
            // The cause is dropped, so the message does not say why parsing failed.
            throw new RuntimeException("Unable to parse config file input stream.");
        }

        // check all required parameters
        String userId = config.get("user");
        String tenantId = config.get("tenancy");
        String keyFingerprint = config.get("fingerprint");
        String keyFile = config.get("key_file");
        String passphrase = config.get("pass_phrase");

        // All four values must be present, since the key is always read from the classpath and
        // never from a token device.
        checkNotNull(userId, "userId is missing in config");
        checkNotNull(tenantId, "tenantId is missing in config");
        checkNotNull(keyFingerprint, "keyFingerprint is missing in config");
        checkNotNull(keyFile, "keyFile is missing in config");

        // The passphrase is passed as is, so an encrypted key in the resource is left for the SDK
        // to decrypt.
        return SimpleAuthenticationDetailsProvider.builder()
                .tenantId(tenantId)
                .userId(userId)
                .privateKeySupplier(new Supplier<InputStream>() {
                    // The key resource is opened anew on each get, so the SDK receives a fresh
                    // stream whenever it reads the key.
                    @Override
                    public InputStream get() {
                        try {
                            // With key_file set to "user.pem" the resource looked up is
                            // /keyfile/user.pem from the classpath root.
                            InputStream keyFileStream = getResourceAsStream(KeyFileDir + keyFile);
                            return keyFileStream;
                        } catch (Exception e) {
                            // Only exceptions thrown while opening reach this handler; the message
                            // names the key file.
                            throw new RuntimeException("key_file " + keyFile + " is not a valid file");
                        }
                    }
                })
                .fingerprint(keyFingerprint)
                .passPhrase(passphrase).build();
    }

    /**
     * Returns true only for a path that exists and is not a directory; for example "~/cfg" becomes
     * the user.home value followed by "/cfg".
     */
    private static boolean validateFile(String filename) {
        // String.replace substitutes every "~" in the name, not only a leading one.
        if (filename.startsWith("~")) {
            filename = filename.replace("~", System.getProperty("user.home"));
        }
        File f = new File(filename);
        if (f.exists() && !f.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the SDK's checked IOException in a RuntimeException so getEndpoint can stay unchecked.
     */
    private static ConfigFileReader.ConfigFile getConfigFile(String profile, String userCredFile) {
        try {
            return ConfigFileReader.parse(userCredFile, profile);
        } catch (IOException e) {
            throw new RuntimeException("unable to parse config in file " + userCredFile);
        }
    }

    /**
     * Resolves a service URL for a profile: an explicit endpoint key wins, otherwise the URL is
     * built as https, prefix, region and a domain chosen by the kind of region.
     */
    private static String getEndpoint(String profile, String userCredFile, String endpointField, String endpointPrefix,
                                      String serviceName) {
        // Fails before parsing when the file is missing or is a directory.
        if (!validateFile(userCredFile)) {
            throw new RuntimeException("configuration file " + userCredFile + " is not valid");
        }
        ConfigFileReader.ConfigFile config = getConfigFile(profile, userCredFile);
        // An explicit endpoint is returned unchanged, with no check of its form.
        String endpoint = config.get(endpointField);
        if (endpoint == null) {
            // Without a prefix no URL can be derived, so a missing endpoint key is an error.
            if (endpointPrefix != null) {
                String region = config.get(RegionKey);
                // With neither endpoint nor region the method throws, naming both keys in the
                // message.
                if (region == null) {
                    throw new RuntimeException(userCredFile + " missing '" + RegionKey + "' and '" + endpointField +
                            "': unable to determine " + serviceName + " URL for profile: " + profile);
                }
                if (region.contains(".")) {
                    // The region is in fact a domain name.
                    endpoint = String.format("https://%s.%s", endpointPrefix, region);
                } else if (region.equals(Region.US_GOV_ASHBURN_1.getName())
                        || region.equals(Region.US_GOV_CHICAGO_1.getName())
                        || region.equals(Region.US_GOV_PHOENIX_1.getName())
                        || region.equals(Region.US_LANGLEY_1.getName())
                        || region.equals(Region.US_LUKE_1.getName())) {
                    // Government regions use a different domain than the standard commercial realm.
                    if (endpointPrefix.equals(CasperEndpointPrefix)) {
                        // The Casper prefix has no "oci" DNS node.
                        endpoint = String.format("https://%s.%s.oraclegovcloud.com", endpointPrefix, region);
                    } else {
                        // Other prefixes in government regions get an extra "oci" label before the
                        // government domain; only Object Storage omits it.
                        endpoint = String.format("https://%s.%s.oci.oraclegovcloud.com", endpointPrefix, region);
                    }
                } else if (region.equals(Region.SEA.getName()) || region.equalsIgnoreCase("r1")) {
                    // The SEA region and "r1", in any case, use the oracleiaas domain; these are
                    // the endpoints the ACP builders later check for certificate import.
                    endpoint = String.format("https://%s.%s.oracleiaas.com", endpointPrefix, region);
                } else {
                    // Must be a commercial region.
                    if (endpointPrefix.equals(CasperEndpointPrefix)) {
                        // The Casper prefix has no "oci" DNS node.
                        endpoint = String.format("https://%s.%s.oraclecloud.com", endpointPrefix, region);
                    } else {
                        endpoint = String.format("https://%s.%s.oci.oraclecloud.com", endpointPrefix, region);
                    }
                }
            } else {
                // Reached only for a null prefix; no caller in this class passes one.
                throw new RuntimeException(userCredFile + " missing '" + endpointField +
                        "': unable to determine " + serviceName + " URL for profile: " + profile);
            }
        }
        // Either the configured value or the derived URL; this method never returns null.
        return endpoint;
    }

    /**
     * Used with the appliance clients, whose auth travels in headers added by XaAuthTokenFilter,
     * so SDK request signing has to produce nothing.
     */
    public static class VoidRequestSignerFactory implements RequestSignerFactory {
        @Override
        public RequestSigner createRequestSigner(Service service, AbstractAuthenticationDetailsProvider abstractAuthProvider) {
            // A new signer is returned for each call; it ignores the service and auth provider.
            return new VoidRequestSigner();
        }

        /**
         * Holds no state, so it behaves the same for every request it is asked to sign.
         */
        private class VoidRequestSigner implements RequestSigner {
            @Nonnull
            @Override
            public Map<String, String> signRequest(@Nonnull URI uri, @Nonnull String httpMethod, @Nonnull Map<String, List<String>> headers, @Nullable Object body) {
                // Returns a new empty map, so no signature headers are added to the request.
                return new HashMap<>();
            }
        }
    }
}
