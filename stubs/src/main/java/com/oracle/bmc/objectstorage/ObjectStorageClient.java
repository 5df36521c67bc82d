// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.ObjectStorageClient: object storage REST calls
// (/n/{namespace}/b/{bucket}/o/{object}) sent signed to the endpoint set on the client.
package com.oracle.bmc.objectstorage;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Service;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.RegionProvider;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.objectstorage.model.Bucket;
import com.oracle.bmc.objectstorage.model.ListObjects;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetBucketRequest;
import com.oracle.bmc.objectstorage.requests.GetNamespaceRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.HeadObjectRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;
import com.oracle.bmc.objectstorage.responses.GetBucketResponse;
import com.oracle.bmc.objectstorage.responses.GetNamespaceResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.responses.HeadObjectResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.oracle.bmc.objectstorage.responses.PutObjectResponse;
import com.oracle.bmc.util.internal.HttpUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public class ObjectStorageClient implements ObjectStorage {
    public static final Service SERVICE = Services.serviceBuilder().serviceName("OBJECTSTORAGE")
            .serviceEndpointPrefix("objectstorage")
            .serviceEndpointTemplate("https://objectstorage.{region}.{secondLevelDomain}").build();

    private final RestClient client;

    public ObjectStorageClient(BasicAuthenticationDetailsProvider provider) {
        this(provider, null, null,
                new com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory(SigningStrategy.OBJECT_STORAGE),
                com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                new java.util.ArrayList<>(), null);
    }

    public ObjectStorageClient(AbstractAuthenticationDetailsProvider provider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        Map<SigningStrategy, RequestSigner> signers = new HashMap<>();
        if (provider instanceof BasicAuthenticationDetailsProvider && signingStrategyRequestSignerFactories != null) {
            signingStrategyRequestSignerFactories.forEach((s, f) -> signers.put(s, f.createRequestSigner(SERVICE, provider)));
        }
        this.client = RestClientFactoryBuilder.builder().clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators).build()
                .create(defaultRequestSignerFactory.createRequestSigner(SERVICE, provider), signers, configuration);
        if (endpoint != null) {
            setEndpoint(endpoint);
        } else if (provider instanceof RegionProvider && ((RegionProvider) provider).getRegion() != null) {
            setEndpoint(((RegionProvider) provider).getRegion().getEndpoint(SERVICE).get());
        }
    }

    @Override
    public void setEndpoint(String endpoint) {
        client.setEndpoint(endpoint);
    }

    @Override
    public String getEndpoint() {
        return client.getBaseTarget().getUri().toString();
    }

    private WrappedWebTarget bucket(String namespace, String bucket) {
        return client.getBaseTarget().path("n").path(HttpUtils.encodePathSegment(namespace))
                .path("b").path(HttpUtils.encodePathSegment(bucket));
    }

    private WrappedWebTarget object(String namespace, String bucket, String object) {
        return bucket(namespace, bucket).path("o").path(HttpUtils.encodePathSegment(object));
    }

    private static Long longHeader(Response r, String name) {
        String v = r.getHeaderString(name);
        return v == null ? null : Long.valueOf(v);
    }

    @Override
    public GetNamespaceResponse getNamespace(GetNamespaceRequest request) {
        WrappedWebTarget target = client.getBaseTarget().path("n").path("");
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        Response r = client.get(ib, request);
        String value = r.readEntity(String.class);
        return GetNamespaceResponse.builder().opcRequestId(r.getHeaderString("opc-request-id"))
                .value(value.trim().replaceAll("^\"|\"$", "")).build();
    }

    @Override
    public GetBucketResponse getBucket(GetBucketRequest request) {
        WrappedInvocationBuilder ib = bucket(request.getNamespaceName(), request.getBucketName()).request();
        ib.accept("application/json");
        Response r = client.get(ib, request);
        Bucket bucket = r.readEntity(Bucket.class);
        return GetBucketResponse.builder().opcRequestId(r.getHeaderString("opc-request-id"))
                .eTag(r.getHeaderString("etag")).bucket(bucket).build();
    }

    @Override
    public ListObjectsResponse listObjects(ListObjectsRequest request) {
        WrappedWebTarget target = bucket(request.getNamespaceName(), request.getBucketName()).path("o");
        if (request.getPrefix() != null) {
            target = target.queryParam("prefix", HttpUtils.attemptEncodeQueryParam(request.getPrefix()));
        }
        if (request.getStart() != null) {
            target = target.queryParam("start", HttpUtils.attemptEncodeQueryParam(request.getStart()));
        }
        if (request.getLimit() != null) {
            target = target.queryParam("limit", request.getLimit());
        }
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        Response r = client.get(ib, request);
        return ListObjectsResponse.builder().opcRequestId(r.getHeaderString("opc-request-id"))
                .listObjects(r.readEntity(ListObjects.class)).build();
    }

    @Override
    public GetObjectResponse getObject(GetObjectRequest request) {
        WrappedInvocationBuilder ib = object(request.getNamespaceName(), request.getBucketName(), request.getObjectName())
                .request();
        Response r = client.get(ib, request);
        // Only these five headers and the body are read into the response here, while the SDK's
        // GetObjectResponse also carries other headers, such as last-modified and the opc-meta-*
        // user metadata, which this stub never exposes.
        return GetObjectResponse.builder().opcRequestId(r.getHeaderString("opc-request-id"))
                .eTag(r.getHeaderString("etag")).contentMd5(r.getHeaderString("content-md5"))
                .contentLength(longHeader(r, "content-length")).contentType(r.getHeaderString("content-type"))
                .inputStream(r.readEntity(InputStream.class)).build();
    }

    @Override
    public HeadObjectResponse headObject(HeadObjectRequest request) {
        WrappedInvocationBuilder ib = object(request.getNamespaceName(), request.getBucketName(), request.getObjectName())
                .request();
        Response r = client.head(ib, request);
        r.close();
        return HeadObjectResponse.builder().opcRequestId(r.getHeaderString("opc-request-id"))
                .eTag(r.getHeaderString("etag")).contentMd5(r.getHeaderString("content-md5"))
                .contentLength(longHeader(r, "content-length")).contentType(r.getHeaderString("content-type")).build();
    }

    @Override
    public PutObjectResponse putObject(PutObjectRequest request) {
        WrappedInvocationBuilder ib = object(request.getNamespaceName(), request.getBucketName(), request.getObjectName())
                .request();
        ib.accept("application/json");
        if (request.getContentLength() != null) {
            ib.header("content-length", request.getContentLength());
        }
        ib.header("content-type", request.getContentType() != null ? request.getContentType() : "application/octet-stream");
        ib.header("content-language", request.getContentLanguage());
        ib.header("content-encoding", request.getContentEncoding());
        ib.header("if-none-match", request.getIfNoneMatch());
        if (request.getOpcMeta() != null) {
            request.getOpcMeta().forEach((k, v) -> ib.header("opc-meta-" + k, v));
        }
        Response r = client.put(ib, request.getPutObjectBody(), request);
        r.close();
        return PutObjectResponse.builder().opcRequestId(r.getHeaderString("opc-request-id"))
                .eTag(r.getHeaderString("etag")).opcContentMd5(r.getHeaderString("opc-content-md5")).build();
    }

    @Override
    public DeleteObjectResponse deleteObject(DeleteObjectRequest request) {
        WrappedInvocationBuilder ib = object(request.getNamespaceName(), request.getBucketName(), request.getObjectName())
                .request();
        Response r = client.delete(ib, request);
        r.close();
        return DeleteObjectResponse.builder().opcRequestId(r.getHeaderString("opc-request-id")).build();
    }

    @Override
    public void close() {
        client.close();
    }
}
