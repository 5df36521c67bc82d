// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.transfer.UploadManager: uploads a file as one object (single PUT;
// the stand-in does not split into parts).
package com.oracle.bmc.objectstorage.transfer;

import com.oracle.bmc.objectstorage.ObjectStorage;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.PutObjectResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class UploadManager {
    private final ObjectStorage objectStorage;
    private final UploadConfiguration configuration;

    public UploadManager(ObjectStorage objectStorage, UploadConfiguration configuration) {
        this.objectStorage = objectStorage;
        // Neither flag of the configuration changes what upload does in this stub, while the SDK's
        // manager reads them to decide whether to send large files as multipart and parallel part
        // uploads.
        this.configuration = configuration;
    }

    public UploadResponse upload(UploadRequest uploadDetails) {
        try (InputStream in = new FileInputStream(uploadDetails.file)) {
            PutObjectRequest request = uploadDetails.putObjectRequest.toBuilder()
                    .putObjectBody(in)
                    .contentLength(uploadDetails.file.length())
                    .ifNoneMatch(uploadDetails.allowOverwrite ? null : "*")
                    .build();
            PutObjectResponse response = objectStorage.putObject(request);
            return new UploadResponse(response.getETag(), response.getOpcContentMd5(), response.getOpcRequestId());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class UploadRequest {
        private final File file;
        private final boolean allowOverwrite;
        private final PutObjectRequest putObjectRequest;

        private UploadRequest(File file, boolean allowOverwrite, PutObjectRequest putObjectRequest) {
            this.file = file;
            this.allowOverwrite = allowOverwrite;
            this.putObjectRequest = putObjectRequest;
        }

        public static UploadRequestBuilder builder(File body) {
            return new UploadRequestBuilder(body);
        }

        public static final class UploadRequestBuilder {
            private final File file;
            private boolean allowOverwrite;

            UploadRequestBuilder(File file) {
                this.file = file;
            }

            public UploadRequestBuilder allowOverwrite(boolean v) {
                this.allowOverwrite = v;
                return this;
            }

            public UploadRequest build(PutObjectRequest request) {
                return new UploadRequest(file, allowOverwrite, request);
            }
        }
    }

    public static final class UploadResponse {
        private final String eTag;
        private final String contentMd5;
        private final String opcRequestId;

        UploadResponse(String eTag, String contentMd5, String opcRequestId) {
            this.eTag = eTag;
            this.contentMd5 = contentMd5;
            this.opcRequestId = opcRequestId;
        }

        public String getETag() { return eTag; }

        public String getContentMd5() { return contentMd5; }

        public String getOpcRequestId() { return opcRequestId; }
    }
}
