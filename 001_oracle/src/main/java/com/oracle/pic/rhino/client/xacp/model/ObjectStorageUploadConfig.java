/*
 * Holds the settings for an upload into an object-storage bucket as an immutable value: the
 * bucket, an overwrite flag, an object name prefix, a summary object name, an OCI config text and
 * a PEM key text. Jackson reads it through the nested Builder. Each Builder setter stores its
 * value and also records the property name in a set. build() passes the six values to the
 * constructor and then copies that set into the new instance, so a property set to null can be
 * told apart from one never set. equals and hashCode cover that set as well as the six values, and
 * toString masks the key text.
 */
package com.oracle.pic.rhino.client.xacp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

/**
 * Jackson creates instances through Builder, not the constructor. Serialization goes through the
 * filter registered under the id "explicitlySetFilter", which the ObjectMapper in use has to
 * supply.
 */
@JsonDeserialize(builder = ObjectStorageUploadConfig.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class ObjectStorageUploadConfig {
    @JsonProperty("uploadBucket")
    private final String uploadBucket;
    @JsonProperty("overwrite")
    private final Boolean overwrite;
    @JsonProperty("objectNamePrefix")
    private final String objectNamePrefix;
    @JsonProperty("uploadSummaryObjectName")
    private final String uploadSummaryObjectName;
    @JsonProperty("uploadUserOciConfig")
    private final String uploadUserOciConfig;
    @JsonProperty("uploadUserPrivateKeyPem")
    private final String uploadUserPrivateKeyPem;
    /**
     * Names of the properties set through the Builder. Jackson ignores this set, and only build()
     * fills it. It is final and initialized here, so it is never null.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    @ConstructorProperties({"uploadBucket", "overwrite", "objectNamePrefix", "uploadSummaryObjectName", "uploadUserOciConfig", "uploadUserPrivateKeyPem"})
    public ObjectStorageUploadConfig(String uploadBucket, Boolean overwrite, String objectNamePrefix, String uploadSummaryObjectName, String uploadUserOciConfig, String uploadUserPrivateKeyPem) {
        this.uploadBucket = uploadBucket;
        this.overwrite = overwrite;
        this.objectNamePrefix = objectNamePrefix;
        this.uploadSummaryObjectName = uploadSummaryObjectName;
        this.uploadUserOciConfig = uploadUserOciConfig;
        this.uploadUserPrivateKeyPem = uploadUserPrivateKeyPem;
    }

    public String getUploadBucket() {
        return uploadBucket;
    }

    public Boolean getOverwrite() {
        return overwrite;
    }

    public String getObjectNamePrefix() {
        return objectNamePrefix;
    }

    public String getUploadSummaryObjectName() {
        return uploadSummaryObjectName;
    }

    public String getUploadUserOciConfig() {
        return uploadUserOciConfig;
    }

    public String getUploadUserPrivateKeyPem() {
        return uploadUserPrivateKeyPem;
    }

    /**
     * Returns the instance's own set, not a copy, so a caller that adds names to it changes what
     * equals, hashCode and the JSON filter see.
     */
    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    /**
     * Compares the six values null-safely in declaration order, then compares the explicit sets.
     * Two instances with equal values can still differ: one built with overwrite(null) and one
     * whose builder never called overwrite are not equal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ObjectStorageUploadConfig)) {
            return false;
        } else {
            ObjectStorageUploadConfig other = (ObjectStorageUploadConfig)o;
            Object this$uploadBucket = this.getUploadBucket();
            Object other$uploadBucket = other.getUploadBucket();
            if (this$uploadBucket == null) {
                if (other$uploadBucket != null) {
                    return false;
                }
            } else if (!this$uploadBucket.equals(other$uploadBucket)) {
                return false;
            }

            Object this$overwrite = this.getOverwrite();
            Object other$overwrite = other.getOverwrite();
            if (this$overwrite == null) {
                if (other$overwrite != null) {
                    return false;
                }
            } else if (!this$overwrite.equals(other$overwrite)) {
                return false;
            }

            Object this$objectNamePrefix = this.getObjectNamePrefix();
            Object other$objectNamePrefix = other.getObjectNamePrefix();
            if (this$objectNamePrefix == null) {
                if (other$objectNamePrefix != null) {
                    return false;
                }
            } else if (!this$objectNamePrefix.equals(other$objectNamePrefix)) {
                return false;
            }

            Object this$uploadSummaryObjectName = this.getUploadSummaryObjectName();
            Object other$uploadSummaryObjectName = other.getUploadSummaryObjectName();
            if (this$uploadSummaryObjectName == null) {
                if (other$uploadSummaryObjectName != null) {
                    return false;
                }
            } else if (!this$uploadSummaryObjectName.equals(other$uploadSummaryObjectName)) {
                return false;
            }

            Object this$uploadUserOciConfig = this.getUploadUserOciConfig();
            Object other$uploadUserOciConfig = other.getUploadUserOciConfig();
            if (this$uploadUserOciConfig == null) {
                if (other$uploadUserOciConfig != null) {
                    return false;
                }
            } else if (!this$uploadUserOciConfig.equals(other$uploadUserOciConfig)) {
                return false;
            }

            Object this$uploadUserPrivateKeyPem = this.getUploadUserPrivateKeyPem();
            Object other$uploadUserPrivateKeyPem = other.getUploadUserPrivateKeyPem();
            if (this$uploadUserPrivateKeyPem == null) {
                if (other$uploadUserPrivateKeyPem != null) {
                    return false;
                }
            } else if (!this$uploadUserPrivateKeyPem.equals(other$uploadUserPrivateKeyPem)) {
                return false;
            }

            Object this$__explicitlySet__ = this.get__explicitlySet__();
            Object other$__explicitlySet__ = other.get__explicitlySet__();
            if (this$__explicitlySet__ == null) {
                if (other$__explicitlySet__ != null) {
                    return false;
                }
            } else if (!this$__explicitlySet__.equals(other$__explicitlySet__)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Folds the fields in the same order as equals, using result = result * 59 + (the field's
     * hash, or 43 when it is null). For example, a null uploadBucket turns the starting 1 into 1 *
     * 59 + 43 = 102. The explicit set is always folded in as well.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $uploadBucket = this.getUploadBucket();
        result = result * 59 + ($uploadBucket == null ? 43 : $uploadBucket.hashCode());
        Object $overwrite = this.getOverwrite();
        result = result * 59 + ($overwrite == null ? 43 : $overwrite.hashCode());
        Object $objectNamePrefix = this.getObjectNamePrefix();
        result = result * 59 + ($objectNamePrefix == null ? 43 : $objectNamePrefix.hashCode());
        Object $uploadSummaryObjectName = this.getUploadSummaryObjectName();
        result = result * 59 + ($uploadSummaryObjectName == null ? 43 : $uploadSummaryObjectName.hashCode());
        Object $uploadUserOciConfig = this.getUploadUserOciConfig();
        result = result * 59 + ($uploadUserOciConfig == null ? 43 : $uploadUserOciConfig.hashCode());
        Object $uploadUserPrivateKeyPem = this.getUploadUserPrivateKeyPem();
        result = result * 59 + ($uploadUserPrivateKeyPem == null ? 43 : $uploadUserPrivateKeyPem.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * 59 + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    public String toString() {
        // Prints "*****" in place of the PEM text when it is present and null when it is absent,
        // so the key text never appears in the output. All other values, uploadUserOciConfig
        // included, are printed as they are.
        return "ObjectStorageUploadConfig(uploadBucket=" + this.getUploadBucket() + ", overwrite=" + this.getOverwrite() + ", objectNamePrefix=" + this.getObjectNamePrefix() + ", uploadSummaryObjectName=" + this.getUploadSummaryObjectName() + ", uploadUserOciConfig=" + this.getUploadUserOciConfig() + ", uploadUserPrivateKeyPem=" + (this.getUploadUserPrivateKeyPem() == null ? null : "*****") + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }

    public static ObjectStorageUploadConfig.Builder builder() {
        return new ObjectStorageUploadConfig.Builder();
    }

    /**
     * With an empty prefix, Jackson matches each JSON property to the builder method of the same
     * name, and it calls build() at the end.
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("uploadBucket")
        private String uploadBucket;
        @JsonProperty("overwrite")
        private Boolean overwrite;
        @JsonProperty("objectNamePrefix")
        private String objectNamePrefix;
        @JsonProperty("uploadSummaryObjectName")
        private String uploadSummaryObjectName;
        @JsonProperty("uploadUserOciConfig")
        private String uploadUserOciConfig;
        @JsonProperty("uploadUserPrivateKeyPem")
        private String uploadUserPrivateKeyPem;

        /**
         * Every setter stores its value and marks the name in the builder's set. Passing null
         * still marks the name, which keeps an explicit null distinct from an unset property.
         */
        public ObjectStorageUploadConfig.Builder uploadBucket(String uploadBucket) {
            this.uploadBucket = uploadBucket;
            this.__explicitlySet__.add("uploadBucket");
            return this;
        }

        public ObjectStorageUploadConfig.Builder overwrite(Boolean overwrite) {
            this.overwrite = overwrite;
            this.__explicitlySet__.add("overwrite");
            return this;
        }

        public ObjectStorageUploadConfig.Builder objectNamePrefix(String objectNamePrefix) {
            this.objectNamePrefix = objectNamePrefix;
            this.__explicitlySet__.add("objectNamePrefix");
            return this;
        }

        public ObjectStorageUploadConfig.Builder uploadSummaryObjectName(String uploadSummaryObjectName) {
            this.uploadSummaryObjectName = uploadSummaryObjectName;
            this.__explicitlySet__.add("uploadSummaryObjectName");
            return this;
        }

        public ObjectStorageUploadConfig.Builder uploadUserOciConfig(String uploadUserOciConfig) {
            this.uploadUserOciConfig = uploadUserOciConfig;
            this.__explicitlySet__.add("uploadUserOciConfig");
            return this;
        }

        public ObjectStorageUploadConfig.Builder uploadUserPrivateKeyPem(String uploadUserPrivateKeyPem) {
            this.uploadUserPrivateKeyPem = uploadUserPrivateKeyPem;
            this.__explicitlySet__.add("uploadUserPrivateKeyPem");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * The constructor cannot take the set, so the names are added afterwards. addAll copies
         * the names into the instance's own set, so later setter calls on this builder do not
         * change instances already built.
         */
        public ObjectStorageUploadConfig build() {
            ObjectStorageUploadConfig __instance__ = new ObjectStorageUploadConfig(this.uploadBucket, this.overwrite, this.objectNamePrefix, this.uploadSummaryObjectName, this.uploadUserOciConfig, this.uploadUserPrivateKeyPem);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public ObjectStorageUploadConfig.Builder copy(ObjectStorageUploadConfig o) {
            ObjectStorageUploadConfig.Builder copiedBuilder = this.uploadBucket(o.getUploadBucket()).overwrite(o.getOverwrite()).objectNamePrefix(o.getObjectNamePrefix()).uploadSummaryObjectName(o.getUploadSummaryObjectName()).uploadUserOciConfig(o.getUploadUserOciConfig()).uploadUserPrivateKeyPem(o.getUploadUserPrivateKeyPem());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
