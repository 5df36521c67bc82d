package com.oracle.pic.commons.util;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An enum of all of the entity types used in the system.  The names are checked for duplicates at runtime.
 */
public enum EntityType {

    /**
     * Each constant carries a lowercase code that differs from its Java name. fromCode, getName
     * and generateDisplayName use the code, while valueOf and name() use the Java identifier.
     * Codes must be unique across the whole enum, not just within a section. A clash compiles fine
     * and only fails when the class initializes.
     */
    AccountSubscription("accountsubscription"),
    Certificate("certificate"),

    // The following are Compute systems
    ComputeDedicatedVmHost("dedicatedvmhost"),
    ComputeVmHost("vmhost"),
    ComputeInstance("instance"),
    ComputeFleet("fleet"),
    ComputeInstanceCluster("instancecluster"),
    ComputeInstanceEvent("instanceevent"),
    ComputeBareMetalCluster("baremetalcluster"),
    ComputeHostReservation("hostreservation"),
    ComputeInstanceConsoleHistory("consolehistory"),
    ComputeInstanceConsoleConnection("instanceconsoleconnection"),
    ComputeImageEvent("imageevent"),
    ComputeImage("image"),
    ComputeImageCapabilitySchema("computeimgcapschema"),
    ComputeGlobalImageCapabilitySchema("computeglobalimgcapschema"),
    AppCatalogListing("appcataloglisting"),
    ComputeBootConfiguration("bootconfiguration"),
    ComputeVmiHostInstance("vmihostinstance"),

    // The following are Compute Management systems
    ComputeManagementInstanceConfiguration("instanceconfiguration"),
    ComputeManagementInstanceConfigurationEvent("instanceconfigurationevent"),
    ComputeManagementInstancePool("instancepool"),
    ComputeManagementInstancePoolEvent("instancepoolevent"),
    ComputeManagementClusterNetwork("clusternetwork"),
    ComputeManagementClusterNetworkEvent("clusternetworkevent"),

    // The following are Content Experience
    ContentExperienceCloudPod("contentexperiencecloudpod"),
    ContentExperienceCloudService("contentexperiencecloudservice"),

    // AutoScaling
    AutoScalingConfiguration("autoscalingconfiguration"),

    // etcd backup
    EtcdStore("etcdstore"),
    EtcdStoreBackup("etcdstorebackup"),

    // The following are used by exec service
    ExecServiceTest("execservicetest"),
    ExecServiceJob("execservicejob"),

    // The following are VCN IDs
    NatGateway("natgateway"),
    ServiceGateway("servicegateway"),
    Service("service"),
    VirtualCloudNetwork("vcn"),
    VcnVnic("vnic"),
    VcnVnicAttachment("vnicattachment"),
    VcnVnicWorker("vnicworker"),
    VcnPrivateIpNextHop("privateipnexthop"),
    VcnSecurityList("securitylist"),
    VcnSubnet("subnet"),
    VcnRouteTable("routetable"),
    VcnFloatingIP("floatingip"),
    VcnFloatingIPAttachment("floatingipattachment"),
    VcnFloatingPrivateIP("floatingprivateip"),
    VcnFloatingPrivateIPAttachment("floatingprivateipattachment"),
    VcnFlowLogConfig("flowlogconfig"),
    VcnFlowLogConfigAttachment("flowlogconfigattachment"),
    VcnDhcpOptions("dhcpoptions"),
    VcnInternalHostedZone("vcninternalhostedzone"),
    VcnIpv6("ipv6"),
    VcnDnsRecord("vcndnsrecord"),
    VcnResourcePool("vcnresourcepool"),
    VcnPrivateIp("privateip"),
    VcnPublicIp("publicip"),
    VcnPublicIPBlock("publicipblock"),
    VcnLocalPeeringConnection("localpeeringconnection"),
    VcnLocalPeeringGateway("localpeeringgateway"),
    VcnNetworkSecurityGroup("networksecuritygroup"),
    VcnVlan("vlan"),
    VcnByoipRange("byoiprange"),
    VcnPublicIpPool("publicippool"),

    /**
     * Deprecated constants still appear in values(), so their codes stay reserved by the duplicate
     * check and fromCode still resolves them. Reusing a deprecated code for a new constant fails
     * class initialization.
     */
    @Deprecated
    BlockStorageSnapshot("snapshot"),

    // The following are Block Storage IDs
    BlockStorageVolume("volume"),
    BlockStorageBootVolume("bootvolume"),
    BlockStorageVolumeGroup("volumegroup"),
    BlockStorageVolumeBackup("volumebackup"),
    BlockStorageVolumeBackupPolicy("volumebackuppolicy"),
    BlockStorageVolumeBackupPolicyAssignment("volumebackuppolicyassign"),

    // The following are Block Storage and volume group backup IDs
    BlockStorageBootVolumeBackup("bootvolumebackup"),
    BlockStorageVolumeGroupBackup("volumegroupbackup"),

    // The following are Block Storage attachment IDs
    BlockStorageVolumeAttachment("volumeattachment"),
    BlockStorageBootVolumeAttachment("bootvolumeattachment"),

    // Gateway IDs
    VcnGenericGateway("genericgateway"),
    VcnGenericGatewayAttachment("genericgatewayattachment"),
    VcnInternetGateway("internetgateway"),

    // VPN
    VpnCpe("cpe"),
    VpnCrossConnect("crossconnect"),
    VpnCrossConnectGroup("crossconnectgroup"),
    VpnDrg("drg"),
    VpnDrgAttachment("drgattachment"),
    VpnIPSecConnection("ipsecconnection"),
    VpnIPSecTunnel("ipsectunnel"),
    VpnProviderService("providerservice"),
    VpnRemotePeeringConnection("remotepeeringconnection"),
    VpnVirtualCircuit("virtualcircuit"),
    VpnGlobalConnectivityGateway("globalconnectivitygateway"),
    VpnGlobalConnectivityGatewayAttachment("globalconnectivitygatewayattach"),

    // The following are CoreServices IDs
    CoreServicesWorkRequest("coreservicesworkrequest"),

    // The following are Config Service IDs
    AvailabilityDomain("availabilitydomain"),
    FaultDomain("faultdomain"),

    // The following are Graph Service IDs
    GraphCloudInstance("graphcloudinstance"),

    // The following are Identity (IAM) IDs
    IdentityCloudInstance("identitycloudinstance"),
    IdentityCloudWorkRequest("identitycloudworkrequest"),
    IdentityTenancy("tenancy"),
    IdentityCompartment("compartment"),
    IdentityGroup("group"),
    IdentityDynamicGroup("dynamicgroup"),
    IdentityUser("user"),
    IdentityPolicy("policy"),
    IdentityCredential("credential"),
    IdentityGroupMembership("groupmembership"),
    IdentityPolicyAttachment("policyattachment"),
    IdentitySaml2IdentityProvider("saml2idp"),
    IdentityIdpGroupMapping("idpgroupmapping"),
    IdentityTagNamespace("tagnamespace"),
    IdentityTagDefinition("tagdefinition"),
    IdentityTagRule("tagrule"),
    IdentityTagCompiledRule("tagcrule"),
    IdentityTagDefault("tagdefault"),
    IdentityTrustedCertificateChain("certchain"),
    IdentityTagRelationship("tagrelationship"),
    IdentityIdpGroup("idpgroup"),
    IdentityIdpGroupMembership("idpgrpmembership"),
    IdentityNetworkSource("identitynetworksource"),
    IdentityAppRoleNamespace("approlenamespace"),
    IdentityAppRole("approle"),
    IdentityAppRoleAttachment("approleattachment"),

    // The following are ids used by the OIC Service
    IntegrationInstance("integrationinstance"),
    IntegrationWorkRequest("integrationworkrequest"),
    IntegrationInternalWorkRequest("integrationinternalworkrequest"),

    // The following are Database as a Service (DBaaS) IDs
    DbaasCloudExadataInfrastructure("cloudexadatainfrastructure"),
    DbaasCloudVmCluster("cloudvmcluster"),
    @Deprecated
    DbaasDbInstance("dbinstance"),
    DbaasDbSystem("dbsystem"),
    DbaasDbNode("dbnode"),
    DbaasDbHome("dbhome"),
    DbaasDatabase("database"),
    @Deprecated
    DbaasAutonomousDbSystem("autonomousdbsystem"),
    DbaasAutonomousExadataInfrastructure("autonomousexainfrastructure"),
    @Deprecated
    DbaasAutonomousPod("autonomouspod"),
    DbaasAutonomousContainerDatabase("autonomouscontainerdatabase"),
    DbaasAutonomousPodHome("autonomouspodhome"),
    DbaasAutonomousDatabase("autonomousdatabase"),
    DbaasAutonomousDatabaseBackup("autonomousdatabasebackup"),
    @Deprecated
    DbaasAutonomousPodMissionCriticalAssociation("autonomouspodassociation"),
    @Deprecated
    DbaasAutonomousDatabaseMissionCriticalAssociation("autonomousdbassociation"),
    DbaasAutonomousDatawarehouse("autonomousdwdatabase"),
    DbaasAutonomousDatawarehouseBackup("autonomousdwbackup"),
    DbaasAutonomousVmCluster("autonomousvmcluster"),
    DbaasMaintenanceRun("dbmaintenancerun"),
    DbaasBackup("dbbackup"),
    DbaasPatch("dbpatch"),
    DbaasPatchHistory("dbpatchhistory"),
    DbaasDataGuardAssociation("dgassociation"),
    DbaasAutonomousDataGuardAssociation("autonomousdgassociation"),
    DbaasWorkRequest("dbworkrequest"),
    DbaasExadataInfrastructure("exadatainfrastructure"),
    DbaasVmClusterNetwork("vmclusternetwork"),
    DbaasBackupDestination("backupdestination"),
    DbaasExadataVmCluster("vmcluster"),
    DbaasExadataRack("exadatarack"),
    DbaasDatabaseSoftwareImage("databasesoftwareimage"),

    // The following are exadata ids
    ExadataStorageCellServer("cellserver"),
    ExadataStorageCellServerPool("cellserverpool"),
    ExadataStorageCellDisk("celldisk"),
    ExadataStorageGridDisk("griddisk"),
    AsmDiskGroup("diskgroup"),

    // The following are Load Balancer IDs
    LoadBalancer("loadbalancer"),
    LoadBalancerAttachment("loadbalancerattachment"),
    LoadBalancerWorkRequest("loadbalancerworkrequest"),

    // The following are Container Engine for Kubernetes IDs
    ClustersCluster("cluster"),
    ClustersNodePool("nodepool"),
    ClustersWorkRequest("clustersworkrequest"),

    // Container engine dev and integration entities
    ClustersClusterDev("clusterdev"),
    ClustersClusterInteg("clusterinteg"),

    // The following are Security IDs
    SecurityAuditBucket("auditbucket"),

    // Global DNS service
    DnsZone("zone"),

    // The following are metering type overrides as an IdType enum value
    MeteringOverride("meteringoverride"),

    // The following are orchestration type IDs
    @Deprecated
    OrchestrationStack("orchestrationstack"),
    @Deprecated
    OrchestrationJob("orchestrationjob"),

    // Data Transfer IDs
    DataTransferJob("datatransferjob"),
    DataTransferApplianceEntitlement("datatransferapplianceentitlement"),
    DataTransferApplianceExportJob("datatransferapplianceexportjob"),
    RoverSecret("roversecret"),

    // Generic IDs for Accounts/Audit/Identity/Tags services.
    AccountsWorkRequest("accountsworkrequest"),
    AuditWorkRequest("auditworkrequest"),
    IdentityWorkRequest("identityworkrequest"),
    TaggingWorkRequest("taggingworkrequest"),
    LimitsWorkRequest("limitsworkrequest"),

    // KMS OCIDs
    KmsVault("vault"),
    KmsKey("key"),
    KmsKeyVersion("keyversion"),

    // OSS OCIDs
    OssStream("stream"),
    OssDefaultStreamPool("defaultstreampool"),
    OssStreamPool("streampool"),
    OssConnectHarness("connectharness"),

    // OSEAL IDs
    OdpPipeline("odppipeline"),
    OdpPipelineWorkrequest("odppipelineworkrequest"),

    // Email Service IDs
    EmailSender("emailsender"),

    EmailSuppression("emailsuppression"),
    EmailSuppressionList("emailsuppressionlist"),

    // Casper Service IDs
    CasperBucket("bucket"),

    // Customer RRS Service IDs
    CustomerDnsZone("dns-zone"),
    DnsPolicy("dnspolicy"),
    DnsPolicyAttachment("dnspolicyattachment"),

    // Workflow IDs
    WorkflowDomain("workflowdomain"),

    // Monitoring IDs
    Alarm("alarm"),
    AlarmSuppression("alarmsuppression"),
    AlarmSuppressionAttachment("alarmsuppressionattachment"),

    // ONS IDs
    OnsTopic("onstopic"),
    OnsSubscription("onssubscription"),
    OnsPublisherMap("onspublishermap"),
    OnsPublisherMapGroup("onspublishermapgroup"),

    // ORACACHE IDs
    RedisReplicatedCache("redisreplicatedcache"),
    OracacheWorkRequest("cacheworkrequest"),

    // ORM Service IDs
    OrmStack("ormstack"),
    OrmJob("ormjob"),
    OrmWorkRequest("ormworkrequest"),
    OrmConfigSourceProvider("ormconfigsourceprovider"),

    // The following are Secrets/Vault IDs
    SecretsVault("secretsvault"),

    // Resource Version Service IDs
    SmsAccess("smsaccess"),
    SmsEncryptionKey("smsencryptionkey"),
    SmsRole("smsrole"),
    SmsSecret("smssecret"),
    SmsServiceName("smsservicename"),
    SmsNamespace("smsnamespace"),
    SmsVersion("smsversion"),

    // Events IDs
    EventRule("eventrule"),
    EventAction("eventaction"),
    EventSchema("eventschema"),

    // Announcements IDs
    Announcement("announcement"),
    Incident("incident"),

    // Srms IDs
    Notification("notification"),

    // Cloud Storage Gateway
    CloudStorageGateway("csg"),
    CsgFileSystem("csgfilesystem"),
    CsgCloudSync("csgcloudsync"),

    // Mysql Services
    MysqlInstance("mysqlinstance"),
    MysqlAnalyticsCluster("mysqlanalyticscluster"),
    MysqlConfiguration("mysqlconfiguration"),
    MysqlWorkRequest("mysqlworkrequest"),
    MysqlDbSystem("mysqldbsystem"),
    MysqlBackup("mysqlbackup"),
    MysqlInboundChannel("mysqlinboundchannel"),

    // Health Checks Services
    HealthCheckHttpMonitor("httpmonitor"),
    HealthCheckHttpProbe("httpprobe"),
    HealthCheckPingMonitor("pingmonitor"),
    HealthCheckPingProbe("pingprobe"),

    // Usage Service
    UsageBudget("budget"),
    UsageBudgetAlertRule("alertrule"),
    UsageBudgetTriggeredAlert("triggeredalert"),
    UsageBudgetAlertNotification("alertnotification"),
    UsageReport("usagereport"),

    // VMS Service
    VmsVmConnector("vmconnector"),
    VmsVmMigrationLaunchTask("vmmigrationlaunchtask"),
    VmsVmMigrationTask("vmmigrationtask"),
    VmsVmMigrationProject("vmmigrationproject"),
    VmsWorkRequest("vmsworkrequest"),

    // AMS Service
    AmsSource("amssource"),
    AmsMigration("amsmigration"),
    AmsWorkRequest("amsworkrequest"),

    // Quotas Service Ids
    CompartmentQuota("quota"),

    // Diagnostics service
    DiagnosticsSummary("diagnosticssummary"),
    DiagnosticsReport("diagnosticsreport"),
    DiagnosticsWorkRequest("diagnosticsworkrequest"),

    // Data Safe
    DataSafeInstance("datasafeinstance"),
    DataSafePrivateEndpoint("datasafeprivateendpoint"),
    DataSafeAccessPoint("datasafeaccesspoint"),
    DataSafeOnPremConnector("datasafeonpremconnector"),

    // Cloud Store
    CSPurchaseEntitlement("cspurchaseentitlement"),
    CSPaymentMethodRegistration("cspaymentmethodregistration"),
    CSProduct("csproduct"),
    CSProfile("csprofile"),
    CSProfileProperty("csprofileproperty"),
    CSProductRateCard("csproductratecard"),
    CSOperation("csoperation"),

    // Marketplace
    MarketplaceListing("marketplacelisting"),
    MarketplaceDeployment("marketplacedeployment"),
    MarketplaceAcceptedAgreement("marketplaceacceptedagreement"),
    MarketplaceResource("marketplaceresource"),
    MarketplaceSubscription("marketplacesubscription"),

    // TickTock Service
    TickTockJob("ticktockjob"),

    // Aro IDs
    AROIncident("aroincident"),

    // ODA IDs
    OdaInstance("odainstance"),
    OdaDigitalAssistant("odadigitalassistant"),
    OdaSkill("odaskill"),
    OdaChannel("odachannel"),
    OdaSkillStore("odaskillstore"),

    // FAW IDs
    FawService("fawservice"),
    FawServiceBackup("fawservicebackup"),
    FawPod("fawpod"),
    FawPodBackup("fawpodbackup"),
    FawWorkRequest("fawworkrequest"),

    // Data Science IDs
    DataScienceModel("datasciencemodel"),
    DataScienceNotebookSession("datasciencenotebooksession"),

    DataScienceNotebookSessionDev("datasciencenotebooksessiondev"), // develop
    DataScienceNotebookSessionInt("datasciencenotebooksessionint"), // integration
    DataScienceNotebookSessionPre("datasciencenotebooksessionpre"), // preprod

    DataScienceProject("datascienceproject"),
    DataScienceWorkRequest("datascienceworkrequest"),

    // Data Integrator IDs
    BigDataService("bigdataservice"),
    BigDataServiceWorkRequest("bigdataserviceworkrequest"),

    // Data Catalog Service (DCAT) IDs
    DataCatalog("datacatalog"),
    DataCatalogPrivateEndpoint("datacatalogprivateendpoint"),

    // Data Flow IDs
    DataFlowApplication("dataflowapplication"),
    DataFlowRun("dataflowrun"),

    // Stargate (API Gateway) IDs
    ApiGateway("apigateway"),
    ApiGatewayDev("apigatewaydev"),
    ApiGatewayStage("apigatewaystage"),
    ApiDeployment("apideployment"),
    ApiGatewayCertificate("apigatewaycertificate"),
    ApiWorkRequest("apiworkrequest"),
    ApiGatewayApi("apigatewayapi"),

    // Splat IDs
    SplatStoreRequest("splatstorerequest"),
    SplatSpecRollout("splatspecrollout"),
    SplatSurrogateKey("splatsurrogatekey"),

    // NAS - File Storage Service IDs
    FileSystem("filesystem"),
    Export("export"),
    ExportSet("exportset"),
    MountTarget("mounttarget"),

    // DNS Service
    DnsResolver("dnsresolver"),
    DnsView("dnsview"),

    // Analytics Service IDs
    AnalyticsInstance("analyticsinstance"),
    AnalyticsPod("analyticspod"),
    AnalyticsStack("analyticsstack"),

    // The following are Nosql IDs
    NosqlTable("nosqltable"),
    NosqlTableWorkRequest("nosqltableworkrequest"),

    // container registry CNRC IDs
    CnrcProject("cnrcproject"),
    CnrcNote("cnrcnote"),
    CnrcOccurrence("cnrcoccurrence"),

    // LA
    LogAnalyticsQueryJobWorkRequest("loganalyticsqueryjobworkrequest"),
    LogAnalyticsStorageWorkRequest("loganalyticsstorageworkrequest"),
    LogAnalyticsScheduledTask("loganalyticsscheduledtask"),
    LogAnalytics("loganalytics"),
    LogAnalyticsLogGroup("loganalyticsloggroup"),
    LogAnalyticsEntity("loganalyticsentity"),
    LogAnalyticsStorage("loganalyticsstorage"),

    // Logging IDs
    LogGroup("loggroup"),
    Log("log"),
    LogWorkRequest("logworkrequest"),
    LogRule("logrule"),
    LogRuleAction("logruleaction"),

    // FunctionsManagement IDs
    FunctionsApplication("fnapp"),
    FunctionsFunction("fnfunc"),

    // PrivateEndpoint IDs
    PrivateEndpoint("privateendpoint"),
    EndpointService("endpointservice"),
    PrivateAccessGateway("privateaccessgateway"),

    // OSMS Service IDs
    OsmsManagedInstanceGroup("osmsmanagedinstancegroup"),
    OsmsSoftwareSource("osmssoftwaresource"),
    OsmsWorkRequest("osmsworkrequest"),
    OsmsErratum("osmserratum"),
    OsmsScheduledJob("osmsscheduledjob"),

    // Data Masking and Subsetting IDs
    DmsProject("dmsproject"),

    // OSCS Service Ids
    OscsSearchInstance("oscssearchinstance"),
    OscsSearchPod("oscssearchpod"),

    // Cloud Guard IDs
    CloudGuardTarget("cloudguardtarget"),
    CloudGuardManagedList("cloudguardmanagedlist"),
    CloudGuardResponderRecipe("cloudguardresponderrecipe"),
    CloudGuardDetectorRecipe("cloudguarddetectorrecipe"),
    CloudGuardProblem("cloudguardproblem"),
    CloudGuardResourceSync("cloudguardresourcesync"),
    CloudGuardRecommendation("cloudguardrecommendation"),
    CloudGuardResponderExecution("cloudguardresponderexecution"),

    // The following are Secrets/Vault IDs
    VaultSecret("vaultsecret"),

    // Secret Encryption Key IDs
    VaultSecretEncryptionKey("vaultsecretencryptionkey"),

    // Secret Versions IDs
    VaultSecretVersion("vaultsecretversion"),

    // Management Agent IDs
    ManagementAgent("managementagent"),
    ManagementAgentInstallKey("managementagentinstallkey"),
    ManagementAgentPlugin("managementagentplugin"),
    ManagementAgentImage("managementagentimage"),

    // Management Dashboard IDs
    ManagementDashboard("managementdashboard"),
    ManagementSavedSearch("managementsavedsearch"),

    // CloudShell IDs
    CloudShellHost("cloudshellhost"),
    CloudShellTerminal("cloudshellterminal"),
    CloudShellUserVolume("cloudshelluservolume"),
    CloudShellWorkRequest("cloudshellworkrequest"),

    // MOI IDs
    // public facing Blockchain Platform resource
    BlockchainPlatform("blockchainplatform"),
    BlockchainPlatformWorkRequest("blockchainplatformworkrequest"),
    // end Blockchain Platform resource IDs
    // internal Blockchain Platform resources
    PlatformBarWorkRequest("platformbarworkrequest"),
    // end Blockchain Platform internal resources
    // end MOI IDs

    // DIS IDs
    DisWorkspace("disworkspace"),
    // end DIS IDs

    // The following are Docker Repo (container registry)
    DockerRepo("dockerrepo"),

    // The following are used for Compliance Document testing
    ComplianceDocument("compliancedocument"),

    // The following are NDA IDs
    NonDisclosureAgreement("nondisclosureagreement"),

    // The following are for Recovery Service
    RccsRecoveryCatalog("rccsrecoverycatalog"),
    RccsCentralCatalog("rccscentralcatalog"),

    // The following are for Compute VMware Support
    VmwareSddc("vmwaresddc"),
    VmwareEsxiHost("vmwareesxihost"),

    // The following are for CLS
    ClsVbApp("clsvbapp"),
    ClsVbAppInstance("clsvbappinstance"),

    // Operations Insight resources
    OpsiWorkRequest("opsiworkrequest"),
    OpsiDataStore("opsidatastore"),
    OpsiDatabaseInsight("opsidatabaseinsight"),

    // The following are for Observability Platform connectors
    OchConnector("ochconnector"),
    OchConnectorsWorkRequest("ochconnectorsworkrequest"),

    // Observability Platform MACs-managed resource
    OnPremSite("onpremsite"),

    // The following are for Optimizer resources
    OptimizerWorkRequest("optimizerworkrequest"),
    OptimizerCategory("optimizercategory"),
    OptimizerRecommendation("optimizerrecommendation"),
    OptimizerResourceAction("optimizerresourceaction"),
    OptimizerHistory("optimizerhistory"),
    OptimizerEnrollmentStatus("optimizerenrollmentstatus"),

    // The following are for Bastion
    Bastion("bastion"),
    BastionSession("bastionsession"),
    BastionWorkRequest("bastionworkrequest"),

    // The following are for Sparkline
    SparklineCluster("sparklinecluster"),

    // APM Synthetic Monitor resources
    ApmSyntheticMonitor("apmsyntheticmonitor"),
    ApmSyntheticScript("apmsyntheticscript"),

    // Placeholder for entity types that have not been reviewed yet.
    NotReviewedPlaceholder("notreviewedplaceholder");

    /**
     * This is the lowercase code, not Enum.name(); inside this enum, a dotted "name" without
     * parentheses resolves to this field.
     */
    private final String name;

    /**
     * Enum constructors may not read non-constant static fields, so the code is only stored here
     * and the lookup map is built after all constants exist.
     */
    EntityType(String name) {
        this.name = name;
    }

    /**
     * Returns the code used as the fromCode key and as the display name prefix.
     */
    public String getName() {
        return name;
    }

    /**
     * Keyed by code; filled once in the static block below.
     */
    private static final Map<String, EntityType> nameToEntity;

    static {
        // This runs after every constant is constructed, since enum constants are initialized
        // first, in declaration order.
        Map<String, EntityType> tempNameMap = new HashMap<>();
        for (EntityType entityType : EntityType.values()) {
            // put returns the previous mapping, so a non-null result means an earlier constant
            // already claimed this code. The comparison is exact and case-sensitive.
            if (null != tempNameMap.put(entityType.getName(), entityType)) {
                // Thrown during static initialization, this surfaces as
                // ExceptionInInitializerError on first use of the enum, and later uses get
                // NoClassDefFoundError. No EntityType is usable until the clash is removed. The
                // message gives the code, not the constant names.
                throw new IllegalStateException("Multiple EntityTypes with the same name: " + entityType.getName());
            }
        }
        // The mutable map never escapes, so wrapping it leaves lookups read-only.
        nameToEntity = Collections.unmodifiableMap(tempNameMap);
    }


    /**
     * This is the inverse of getName: fromCode(t.getName()) == t for every constant, which the
     * duplicate check guarantees. Matching is exact, so "VmHost", " vmhost" and the Java name
     * "ComputeVmHost" are all rejected.
     */
    public static EntityType fromCode(String name) {
        EntityType entityType = nameToEntity.get(name);
        // An unknown, empty or null code all end here. HashMap.get(null) returns null, so null is
        // reported as "Entity name null is not valid" rather than as a NullPointerException.
        if (entityType == null) {
            throw new IllegalArgumentException(String.format("Entity name %s is not valid", name));
        }
        return entityType;
    }

    /**
     * A match needs a lowercase first letter and a lowercase letter or digit last, with lowercase
     * letters, digits, '-' and '_' allowed between. The shortest match is two characters, e.g.
     * "a1". Nothing in this enum checks the codes against it.
     */
    public static final String VALID_PATTERN = "^[a-z][a-z0-9-_]*[a-z0-9]+$";
    /**
     * This is not applied anywhere in this enum; neither the codes nor the generated display names
     * are checked against it.
     */
    public static final int MAX_LENGTH = 32;

    /**
     * This reads the system clock, so two calls for the same type within one second return the
     * same string. The result is not unique.
     */
    public static String generateDisplayName(EntityType entity) {
        Instant now = Instant.now();
        return generateDisplayName(entity, now);
    }

    /**
     * The result is the code followed by the UTC creation time as 14 digits (yyyyMMddHHmmss), with
     * sub-second precision dropped. For ComputeVmHost that is "vmhost" plus 14 digits, 20
     * characters in all. A null entity or timeCreated throws NullPointerException.
     */
    public static String generateDisplayName(EntityType entity, Instant timeCreated) {
        // Fixing the offset to UTC keeps the name independent of the JVM's default time zone.
        OffsetDateTime timeCreatedUtcOffset = timeCreated.atOffset(ZoneOffset.UTC);
        // entity.name reads the private code field, not Enum.name(), so this gives "vmhost", not
        // "ComputeVmHost".
        return entity.name + displayNameFormatter.format(timeCreatedUtcOffset);
    }

    /**
     * This output is meant for logs only and cannot be passed to fromCode or valueOf. Use
     * getName() for the code.
     */
    @Override
    public String toString() {
        return "EntityType(name=" + getName() + ")";
    }


    /**
     * Declared after the static block, so this is still null while the constants and the lookup
     * map are being initialized. generateDisplayName must therefore never be called from the
     * constructor or the static block. DateTimeFormatter is immutable, so one shared instance
     * serves concurrent callers.
     */
    private static final DateTimeFormatter displayNameFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

}
