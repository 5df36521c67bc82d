/*
 * Holds the settings for reaching a remote data store through a frontend service and turns them
 * into a live DataStore in connect. Setters or the constructors fill the fields first, and connect
 * reads them all at call time, so later changes only affect later connections. connect checks the
 * required fields, then picks a request signer and an authentication provider. It then builds one
 * FrontendStreamClient that both a TransactorClient and a RawDataStoreClient share, and returns
 * them wrapped in a RawDataStoreProxy. Manager connections are not offered.
 */
package com.oracle.pic.kiev;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.pic.commons.s2s.FileBasedId;
import com.oracle.pic.commons.s2s.client.sign.KaasRequestSignerFactory;
import com.oracle.pic.commons.s2s.config.SslTrustStoreConfigurator;
import com.oracle.pic.commons.s2s.util.CommonUtil;
import com.oracle.pic.kiev.api.FrontendStreamClient;
import com.oracle.pic.kiev.client.RawDataStoreClient;
import com.oracle.pic.kiev.client.TransactorClient;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.impl.RawDataStoreProxy;
import com.oracle.pic.kiev.tx.Transactor;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class KaasStoreConfig extends DataStoreConfig {

    /**
     * Lower bound applied only by the public setter; the package-private internal setter bypasses
     * it.
     */
    private static final long MIN_KCP_POLL_INTERVAL_MILLIS = 1000L;

    /**
     * The compartment that owns the data store.
     */
    private String compartmentId;
    /**
     * Address of our stream service.
     */
    private String frontendEndpoint;
    /**
     * A config object to pass down to remoting to use for frontend service calls
     */
    private ClientConfiguration frontendConfig;
    /**
     * Our tenant id.
     */
    private String tenantId;
    /**
     * Address of our auth service.
     */
    private String authEndpoint;
    /**
     * Our S2S client identity configuration
     */
    private FileBasedId identityConfig;
    /**
     * Root cert as a PEM format file
     */
    private String rootCertPemPath;
    /**
     * Optionally set this to use a non-default auth provider (tests)
     */
    @JsonIgnore
    private BasicAuthenticationDetailsProvider authProvider;

    /**
     * Flag to enable server side validations for write requests
     */
    private boolean enableServerSideWriteValidations = true;
    /**
     * Chooses between the caching signer factory and the default signer in connect.
     */
    private boolean cacheEnabled = true;
    /**
     * Zero means use the default cache size of 3000 entries when connect builds the caching
     * signer.
     */
    private int cacheSize = 0;
    /**
     * Poll interval for KCP
     */
    private long KcpPollIntervalMillis = 10000L;

    /**
     * Rejects values below the minimum with IllegalArgumentException, so 999 fails while 1000 is
     * stored through the internal setter.
     */
    public void setKcpPollIntervalMillis(long kcpPollIntervalMillis) {
        Preconditions.checkArgument(kcpPollIntervalMillis >= MIN_KCP_POLL_INTERVAL_MILLIS,
                "kcpPollIntervalMillis(%s) must not be less than %s.",
                kcpPollIntervalMillis, MIN_KCP_POLL_INTERVAL_MILLIS);
        setKcpPollIntervalMillisInternal(kcpPollIntervalMillis);
    }

    /**
     * Package-private and skips the minimum check, so tests can set intervals shorter than one
     * second.
     */
    @JsonIgnore
    @VisibleForTesting
    void setKcpPollIntervalMillisInternal(long kcpPollIntervalMillis) {
        KcpPollIntervalMillis = kcpPollIntervalMillis;
    }

    /**
     * Leaves tenant, compartment and frontend endpoint unset; connect fails its checks unless the
     * compartment and endpoint are set before it is called.
     */
    public KaasStoreConfig(String storeName, String appName) {
        super(storeName, appName);
    }

    /**
     * Creates a connection to a Kiev-As-A-Service DataStore with the given StoreName and AppName
     * for the specified compartment, and pointing to the specified frontend.
     *
     * @param storeName      the unique name of the DataStore to connect to - needing only to be unique per-compartment
     * @param appName        the name of the application
     * @param tenantId       the tenant id
     * @param compartmentId  the compartment this data store belongs to
     * @param frontendEndpoint the frontend endpoint to connect to
     */
    protected KaasStoreConfig(String storeName, String appName, String tenantId, String compartmentId,
            String frontendEndpoint) {
        super(storeName, appName);
        this.tenantId = tenantId;
        this.compartmentId = compartmentId;
        this.frontendEndpoint = frontendEndpoint;
    }

    @SuppressWarnings("unused")
    private KaasStoreConfig() {
    }

    /**
     * Each call builds a new client stack, so two calls give two independent connections sharing
     * no clients.
     */
    @Override
    public DataStore connect() {
        // These checks throw IllegalStateException; tenantId is not checked here and is only read
        // when identityConfig is set.
        Preconditions.checkState(StringUtils.isNotBlank(getAppName()), "Must provide an application name");
        Preconditions.checkState(StringUtils.isNotBlank(compartmentId), "Must provide a compartment id");
        Preconditions.checkState(CommonUtil.isValidUrl(frontendEndpoint), "Must provide a valid Frontend endpoint");

        // The templates of the paths that the S2S auth signer should cache signatures if this behavior is turned on
        String oldPrefixToMatch = String.format("/20170601/dataStore/%s/%s", compartmentId, getStoreName());
        // Both path versions are listed so cached signatures apply to requests under either
        // prefix; for compartment c1 and store s each prefix ends in /dataStore/c1/s.
        String newPrefixToMatch = String.format("/20190208/dataStore/%s/%s", compartmentId, getStoreName());

        RequestSignerFactory signerFactory;
        // Example: cacheSize 0 gives a 3000-entry cache and cacheSize 500 gives 500; any other
        // value, including a negative one, is passed through unchanged.
        if (cacheEnabled) {
            signerFactory = new KaasRequestSignerFactory(
                    cacheSize == 0 ? 3000 : cacheSize,
                    ImmutableList.of(oldPrefixToMatch, newPrefixToMatch));
        } else {
            signerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        // Auth precedence: an explicit authProvider wins, otherwise instance principals are used
        // when no identityConfig is set, otherwise the file-based S2S identity is used.
        BasicAuthenticationDetailsProvider auth = null;
        if (authProvider != null) {
            auth = authProvider;
        } else if (identityConfig == null) {
            // Assume the use of Instance Principals (OCI Compute VMs and bare metal boxes)
            InstancePrincipalsAuthenticationDetailsProvider.InstancePrincipalsAuthenticationDetailsProviderBuilder builder =
                    InstancePrincipalsAuthenticationDetailsProvider.builder();
            // authEndpoint is used as the federation endpoint here and may still be null if it was
            // never set.
            builder.federationEndpoint(authEndpoint);
            // A custom trust store is added only for a non-blank PEM path; otherwise the builder
            // keeps its default.
            if (StringUtils.isNotBlank(rootCertPemPath)) {
                builder.federationClientConfigurator(new SslTrustStoreConfigurator(rootCertPemPath));
            }
            auth = builder.build();
        } else {
            auth = identityConfig.getS2sProvider(tenantId, authEndpoint, rootCertPemPath);
        }
        // The same root certificate, when given, also configures TLS trust for the frontend
        // client; frontendConfig may be null.
        FrontendStreamClient frontendClient = new FrontendStreamClient(auth, frontendConfig,
                StringUtils.isNotBlank(rootCertPemPath) ? new SslTrustStoreConfigurator(rootCertPemPath) : null,
                signerFactory);
        frontendClient.setEndpoint(Objects.requireNonNull(frontendEndpoint));

        // One KievId built from the compartment and store name is shared by the transactor and the
        // raw store, so both address the same store.
        KievId kievId = KievId.withIdAndName(compartmentId, getStoreName());
        Transactor transactor = new TransactorClient(
                kievId,
                getAppName(),
                frontendClient);

        RawDataStore rawDataStore = getRawDataStore(kievId, frontendClient);
        // The proxy combines raw reads and writes with the transactor that supplies transactions
        // for them.
        return new RawDataStoreProxy(kievId, rawDataStore, transactor);
    }

    private RawDataStore getRawDataStore(KievId dataStoreId, FrontendStreamClient frontendClient) {
        // Passes this config object along with the poll interval read at connect time.
        return new RawDataStoreClient(dataStoreId, frontendClient, compartmentId, this, getKcpPollIntervalMillis());
    }

    /**
     * Nothing to prepare locally for this configuration, so this is a no-op.
     */
    @Override
    public void initialize() {
    }

    @Override
    public DataStoreManager connectManager() {
        // Always throws, whatever the configuration holds.
        throw new UnsupportedOperationException("Kiev as a service does not support connecting as manager");
    }

    @Override
    public String toString() {
        // Only the store identity and endpoint are printed; tenant, auth and certificate settings
        // are left out.
        return new ToStringBuilder(this)
                .append("clientType", "service")
                .append("storeName", getStoreName())
                .append("appName", getAppName())
                .append("compartmentId", getCompartmentId())
                .append("frontendEndpoint", getFrontendEndpoint())
                .toString();
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getFrontendEndpoint() {
        return frontendEndpoint;
    }

    public ClientConfiguration getFrontendConfig() {
        return frontendConfig;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAuthEndpoint() {
        return authEndpoint;
    }

    public FileBasedId getIdentityConfig() {
        return identityConfig;
    }

    public String getRootCertPemPath() {
        return rootCertPemPath;
    }

    public BasicAuthenticationDetailsProvider getAuthProvider() {
        return authProvider;
    }

    /**
     * Defaults to true unless turned off by the setter.
     */
    public boolean isEnableServerSideWriteValidations() {
        return enableServerSideWriteValidations;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public int getCacheSize() {
        return cacheSize;
    }


    /**
     * This interval is what connect hands to RawDataStoreClient.
     */
    public long getKcpPollIntervalMillis() {
        return KcpPollIntervalMillis;
    }

    /**
     * Setters do no validation; values are checked only when connect runs.
     */
    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public void setFrontendEndpoint(String frontendEndpoint) {
        this.frontendEndpoint = frontendEndpoint;
    }

    public void setFrontendConfig(ClientConfiguration frontendConfig) {
        this.frontendConfig = frontendConfig;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setAuthEndpoint(String authEndpoint) {
        this.authEndpoint = authEndpoint;
    }

    public void setIdentityConfig(FileBasedId identityConfig) {
        this.identityConfig = identityConfig;
    }

    public void setRootCertPemPath(String rootCertPemPath) {
        this.rootCertPemPath = rootCertPemPath;
    }

    public void setAuthProvider(BasicAuthenticationDetailsProvider authProvider) {
        this.authProvider = authProvider;
    }

    public void setEnableServerSideWriteValidations(boolean enableServerSideWriteValidations) {
        this.enableServerSideWriteValidations = enableServerSideWriteValidations;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * No range check here; zero picks the 3000-entry default inside connect.
     */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }
}
