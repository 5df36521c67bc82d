/*
 * Runs checks against object storage before a transfer. The first confirms that a bucket, looked
 * up through the upload client, sits in the job's compartment. The second proves that the upload
 * client can create, overwrite and inspect a fixed test object. The admin client deletes any
 * leftover copy of that object first and removes the new one afterwards. Failures are rethrown as
 * Exception with the user or step named.
 */
package com.oracle.pic.rhino.common.cli.utils;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.objectstorage.model.Bucket;
import com.oracle.pic.rhino.common.cli.CliCasperClient;
import com.oracle.pic.rhino.common.cli.MultipleCasperClients;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientUtils {
    private static final Logger LOG = LoggerFactory.getLogger(ClientUtils.class);
    /**
     * Fixed probe object name; if an object by this name already exists in the bucket, the upload
     * check deletes it.
     */
    private static final String TestObject = "BulkDataTransferTestObject";

    public static void validateBucketBelongsToCompartment(MultipleCasperClients clients,
                                                          String bucketName,
                                                          String compartmentId) throws Exception {
        try {
            String namespace = clients.uploadClient.getNamespace();
            Bucket bucket = clients.uploadClient.getBucket(namespace, bucketName);
            String bucket_compartment_id = bucket.getCompartmentId();
            // The comparison ignores case, so compartment IDs that differ only in case count as a
            // match.
            if (!bucket_compartment_id.equalsIgnoreCase(compartmentId)) {
                throw new Exception(String.format(
                        "Job and Bucket in different compartment;" +
                                "Bucket Compartment=%s, Job Compartment=%s",
                        bucket_compartment_id,
                        compartmentId));
            }
        } catch (BmcException e) {
            // Only a 404 becomes a "not found" message; other service errors are rethrown
            // unchanged.
            if (e.getStatusCode() == 404) {
                throw new Exception(String.format("Bucket not found: %s ", bucketName, e.getMessage()), e);
            } else {
                throw e;
            }
        }
    }

    public static void validateUploadUserCredentials(String bucket, MultipleCasperClients casperClients, boolean quiet) throws Exception {
        CliCasperClient  adminClient  = casperClients.adminClient;
        CliCasperClient  uploadClient = casperClients.uploadClient;
        String namespace = null;
        // Verify that get object returns NotFound, but if something exists and we can delete it, then do so
        try {
            LOG.debug(String.format("admin user: %s", adminClient.getUser()));
            // Clears any leftover probe object. The checksum call throws a 404 when the object is
            // absent, and that is swallowed, so the delete runs only when the object exists. Other
            // errors are wrapped by the outer catch with the admin user's name.
            try {
                namespace = uploadClient.getNamespace();
                adminClient.getObjectChecksum(namespace, bucket, TestObject);
                adminClient.deleteObject(namespace, bucket, TestObject);
            } catch (BmcException e) {
                if (e.getStatusCode() != 404) {
                    throw e;
                }
            }
        } catch (Exception e) {
            throw new Exception(String.format("admin user %s failed to delete test object %s: %s",
                                              adminClient.getUser(), TestObject, e.getMessage()), e);
        }

        // Verify upload user has write/modify permissions in tenancy
        String testObjectContent = "Bulk Data Transfer Test";
        // op names the step in progress, so the catch below can report which permission failed.
        String op = null;
        boolean testObjectExists = false;
        try {
            op = "create object " + TestObject + " in bucket " + bucket;
            uploadClient.putObject(namespace, bucket, TestObject, testObjectContent);
            display("created object " + TestObject + " in bucket " + bucket, quiet);
            // Set only after the first put succeeds, so the cleanup in finally deletes only an
            // object this method created.
            testObjectExists = true;

            op = "overwrite object " + TestObject + " in bucket " + bucket;
            uploadClient.putObject(namespace, bucket, TestObject, testObjectContent);
            display("overwrote object " + TestObject + " in bucket " + bucket, quiet);

            op = "inspect object " + TestObject + " in bucket " + bucket;
            uploadClient.getObjectChecksum(namespace, bucket, TestObject);
            display("inspected object " + TestObject + " in bucket " + bucket, quiet);

            op = "read object " + TestObject + " in bucket " + bucket;
            uploadClient.getBucketMeta(namespace, bucket);
            display("read object " + TestObject + " in bucket " + bucket, quiet);
        } catch (BmcException e) {
            throw new Exception("failed to " + op + " in tenancy " + namespace + " as upload user: " + e.getMessage(), e);
        } finally {
            if (testObjectExists) {
                try {
                    // Cleanup uses the admin client; an exception thrown here from finally
                    // replaces any exception already leaving the try block.
                    adminClient.deleteObject(namespace, bucket, TestObject);
                } catch (BmcException e) {
                    throw new Exception(String.format("admin user %s failed to delete test object %s: %s",
                                                      adminClient.getUser(), TestObject, e.getMessage()), e);
                }
            }
        }
    }

    /**
     * Prints progress lines only when quiet is false.
     */
    private static void display(String s, boolean quiet) {
        if (!quiet) {
            System.out.println(s);
        }
    }
}
