// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.ObjectStorage: the object storage API calls the code makes.
package com.oracle.bmc.objectstorage;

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

/**
 * Declares only some of the calls of the SDK's ObjectStorage interface, which also has setRegion
 * and many more operations.
 */
public interface ObjectStorage extends AutoCloseable {
    void setEndpoint(String endpoint);

    String getEndpoint();

    GetNamespaceResponse getNamespace(GetNamespaceRequest request);

    GetBucketResponse getBucket(GetBucketRequest request);

    ListObjectsResponse listObjects(ListObjectsRequest request);

    GetObjectResponse getObject(GetObjectRequest request);

    HeadObjectResponse headObject(HeadObjectRequest request);

    PutObjectResponse putObject(PutObjectRequest request);

    DeleteObjectResponse deleteObject(DeleteObjectRequest request);
}
