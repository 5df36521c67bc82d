/*
 * Empty response for the request that sets the object storage upload config. It has no fields, so
 * build() only creates a new instance through the package-private constructor, copy() ignores its
 * argument and returns the same builder, and toString() prints no fields.
 */
package com.oracle.pic.rhino.client.xacp.responses;

/**
 * Response from the setObjectStorageUploadConfigRequest
 */
public class SetObjectStorageUploadConfigResponse {

    SetObjectStorageUploadConfigResponse() {}

    public static SetObjectStorageUploadConfigResponse.Builder builder() {
        return new SetObjectStorageUploadConfigResponse.Builder();
    }

    public static class Builder {

        public SetObjectStorageUploadConfigResponse.Builder copy(SetObjectStorageUploadConfigResponse o) {
            return this;
        }

        Builder() {}

        public SetObjectStorageUploadConfigResponse build() {
            return new SetObjectStorageUploadConfigResponse();
        }

        @Override
        public String toString() {
            return "SetObjectStorageUploadConfigResponse.Builder()";
        }
    }


}
