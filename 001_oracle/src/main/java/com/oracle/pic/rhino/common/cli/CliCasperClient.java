/*
 * Wraps an Object Storage client configured from a config file profile and exposes single-purpose
 * calls for namespaces, objects and buckets. init is the only way to get an instance: it parses
 * the profile, builds an auth provider and signer factories, creates the client with fixed
 * timeouts and the given endpoint, and copies the user, log stash bucket, tenancy and compartment
 * values from the profile into fields. The other methods either return those fields or make one
 * call on the wrapped client and return part of its response.
 */
package com.oracle.pic.rhino.common.cli;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.objectstorage.ObjectStorage;
import com.oracle.bmc.objectstorage.ObjectStorageClient;
import com.oracle.bmc.objectstorage.model.Bucket;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetBucketRequest;
import com.oracle.bmc.objectstorage.requests.GetNamespaceRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.HeadObjectRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.GetBucketResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.oracle.bmc.objectstorage.transfer.UploadConfiguration;
import com.oracle.bmc.objectstorage.transfer.UploadManager;
import com.oracle.pic.rhino.common.cli.utils.DTSRequestSignerFactory;
import com.oracle.pic.rhino.common.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class CliCasperClient {

    /**
     * Keys that init reads from the parsed profile; each value read is stored as-is, with no null
     * check.
     */
    private static final String CONFIG_FIELD_USER = "user";
    private static final String CONFIG_FIELD_LOG_STASH_BUCKET = "log_stash_bucket";
    private static final String CONFIG_FIELD_TENANCY = "tenancy";
    private static final String CONFIG_FIELD_COMPARTMENT = "compartmentId";

    /**
     * The one final field, checked for null in the constructor; every object and bucket call goes
     * through it.
     */
    private final ObjectStorage objectStorageClient;

    private String userOcid;
    private String logStashBucket;
    private String endpoint;
    private String tenancyOcid;
    private String compartmentId;
    /**
     * Path of the config file passed to init, kept so callers can read it back through
     * getConfigFilePath.
     */
    private String configFile;

    /**
     * Private, so instances come only from init. Only the client is checked for null; the profile
     * values may be null.
     */
    private CliCasperClient(ObjectStorage objectStorageClient, String userId, String logStashBucket, String endpoint, String tenancyId, String compartmentId, String configFile) {
        Preconditions.checkNotNull(objectStorageClient, "object storage client is null");
        this.objectStorageClient = objectStorageClient;
        this.userOcid = userId;
        this.logStashBucket = logStashBucket;
        this.endpoint = endpoint;
        this.tenancyOcid = tenancyId;
        this.compartmentId = compartmentId;
        this.configFile = configFile;
    }

    public String getUser() {
        return userOcid;
    }

    public String getLogStashBucket() {
        return logStashBucket;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    /**
     * When the signer factories cannot be built, it prints the error with a prompt to verify the
     * PIN and returns null instead of throwing, so callers must check the result.
     */
    public static CliCasperClient init(String profile, String configFile, String endpoint, boolean yubikeyRequired) throws Exception {
        ConfigFileReader.ConfigFile config = null;
        try {
            config = ConfigFileReader.parse(configFile, profile);
        } catch (IOException e) {
            ResourceUtil.throwInternalServerError(e, String.format("CliCasperClient unable to parse config %s", configFile));
        }
        // The auth provider is built from the same file and profile through ClientFactory,
        // separately from the config parsed above.
        AuthenticationDetailsProvider provider = ClientFactory.getAuthProvider(configFile, profile);

        // Signer factories for the client; yubikeyRequired selects yubikey-based signing
        Pair<RequestSignerFactory, ImmutableMap<SigningStrategy, RequestSignerFactory>> defaultSignerFactoryPair;
        try {
            defaultSignerFactoryPair = DTSRequestSignerFactory.buildDefaultSignerFactoryPair(provider, config, yubikeyRequired);
        } catch (Exception ex) {
            // Every Exception is caught here, so any signer setup failure, not only a wrong PIN,
            // ends in this message and a null return.
            System.out.printf("CliCasperClient:Error=%s\nVerify the PIN.\n", ex.getMessage());
            return null;
        }

        // Fixed timeouts for every call made through this client: 30 s to connect and 90 s to
        // read.
        ClientConfiguration connectionConfig = ClientConfiguration.builder()
                .connectionTimeoutMillis(30_000)
                .readTimeoutMillis(90_000)
                .build();

        // Passes the pair's default signer factory and per-strategy factory map to the client, so
        // its requests are signed by the factories chosen above.
        final ObjectStorage client = new ObjectStorageClient(provider, connectionConfig, null, defaultSignerFactoryPair.getKey(), defaultSignerFactoryPair.getValue(), new ArrayList<>(), null);
        // Requests go to the endpoint given to init; the same value is stored for getEndpoint.
        client.setEndpoint(endpoint);

        final String userOcid = config.get(CONFIG_FIELD_USER);
        final String logStashBucket = config.get(CONFIG_FIELD_LOG_STASH_BUCKET);
        final String tenancyOcid = config.get(CONFIG_FIELD_TENANCY);
        final String compartmentId = config.get(CONFIG_FIELD_COMPARTMENT);
        return new CliCasperClient(client, userOcid, logStashBucket, endpoint, tenancyOcid, compartmentId, configFile);
    }

    /**
     * Sends the compartment only when the profile supplied one; otherwise the request is built
     * with no parameters.
     */
    public String getNamespace() throws BmcException {
        GetNamespaceRequest request = null;
        if (compartmentId == null) {
            request = GetNamespaceRequest.builder().build();
        } else {
            request = GetNamespaceRequest.builder().compartmentId(compartmentId).build();
        }
        return objectStorageClient.getNamespace(request).getValue();
    }

    /**
     * Encodes data as UTF-8 and sends the byte count, not the character count, as the content
     * length; for example "é" is one char but two bytes, so 2 is sent. Returns the stored object's
     * ETag.
     */
    public String putObject(String namespace, String bucketName, String objectName, String data) throws BmcException {
        byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
        PutObjectRequest request = PutObjectRequest.builder()
                .namespaceName(namespace)
                .bucketName(bucketName)
                .objectName(objectName)
                .putObjectBody(new ByteArrayInputStream(bytes))
                .contentLength((long) bytes.length)
                .build();
        return objectStorageClient.putObject(request).getETag();
    }

    /**
     * Uploads a local file through an UploadManager that is allowed to split it into parts sent in
     * parallel, and overwrites any existing object with the same name. The content type, language,
     * encoding and metadata locals are all null, so none of them is set from here; returns the
     * upload's ETag.
     */
    public String putFile(String namespace, String bucketName, String objectName, Path filePath) throws BmcException {
        Map<String, String> metadata = null;
        String contentType = null;
        String contentEncoding = null;
        String contentLanguage = null;
        final File body = filePath.toFile();

        UploadConfiguration uploadConfiguration =
                UploadConfiguration.builder().allowMultipartUploads(true).allowParallelUploads(true).build();

        // A new UploadManager is created on each call, so no upload state is shared between
        // putFile calls.
        UploadManager uploadManager = new UploadManager(objectStorageClient, uploadConfiguration);
        PutObjectRequest request =
                PutObjectRequest.builder()
                        .bucketName(bucketName)
                        .namespaceName(namespace)
                        .objectName(objectName)
                        .contentType(contentType)
                        .contentLanguage(contentLanguage)
                        .contentEncoding(contentEncoding)
                        .opcMeta(metadata)
                        .build();
        UploadManager.UploadRequest uploadDetails = UploadManager.UploadRequest.builder(body).allowOverwrite(true).build(request);
        UploadManager.UploadResponse response = uploadManager.upload(uploadDetails);
        return response.getETag();
    }

    /**
     * Reads only the object's metadata through a HEAD request and returns its Content-MD5 value,
     * without downloading the body.
     */
    public String getObjectChecksum(String namespace, String bucketName, String objectName) throws BmcException {
        return objectStorageClient.headObject(
                HeadObjectRequest.builder()
                        .namespaceName(namespace)
                        .bucketName(bucketName)
                        .objectName(objectName)
                        .build()
        ).getContentMd5();
    }

    /**
     * Returns the object's body stream; the caller reads it and must close it.
     */
    public InputStream getObject(String namespace, String bucketName, String objectName) {
        GetObjectRequest request = GetObjectRequest.builder()
                .namespaceName(namespace)
                .bucketName(bucketName)
                .objectName(objectName)
                .build();
        GetObjectResponse response = objectStorageClient.getObject(request);
        return response.getInputStream();
    }

    public void deleteObject(String namespace, String bucketName, String objectName) throws BmcException {
        objectStorageClient.deleteObject(
                DeleteObjectRequest.builder()
                        .namespaceName(namespace)
                        .bucketName(bucketName)
                        .objectName(objectName)
                        .build());
    }

    /**
     * Returns only the bucket's user metadata from a full getBucket call; getBucket below makes
     * the same request and returns the whole Bucket.
     */
    public Map<String, String> getBucketMeta(String namespace, String bucketName) throws BmcException {
        GetBucketResponse getBucketResponse = objectStorageClient.getBucket(
                GetBucketRequest.builder()
                        .namespaceName(namespace)
                        .bucketName(bucketName)
                        .build());
        return getBucketResponse.getBucket().getMetadata();
    }

    public Bucket getBucket(String namespace, String bucketName) throws BmcException {
        GetBucketResponse getBucketResponse = objectStorageClient.getBucket(
                GetBucketRequest.builder()
                        .namespaceName(namespace)
                        .bucketName(bucketName)
                        .build());
        return getBucketResponse.getBucket();
    }

    /**
     * nextStartWith is sent as the start position, so listing begins at that object name. This
     * is a single listObjects call, and the response's next start marks any further
     * page.
     */
    public ListObjectsResponse getObjectList(String namespace, String bucketName, String nextStartWith) throws BmcException {
        // A null nextStartWith leaves start unset, so the listing begins at the bucket's first
        // object.
        ListObjectsRequest req = ListObjectsRequest.builder()
                .namespaceName(namespace)
                .bucketName(bucketName)
                .start(nextStartWith)
                .build();
        ListObjectsResponse response = objectStorageClient.listObjects(req);
        return response;
    }

    /**
     * Exposes the wrapped client for calls this class does not wrap; those calls use the same
     * signers, timeouts and endpoint set up in init.
     */
    public ObjectStorage getObjectStorageClient() {
        return objectStorageClient;
    }

    public String getTenancyOcid() {
        return tenancyOcid;
    }

    public String getConfigFilePath() { return configFile; }
}
