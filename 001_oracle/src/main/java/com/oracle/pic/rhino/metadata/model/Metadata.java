/*
 * Loads a JSON configuration file into three nested settings groups: multipart sizing, the
 * manifest generation window and object storage upload settings. parseMetadata reads the whole
 * file into a string and lets Jackson map its snake_case keys onto the annotated private fields of
 * Metadata and its nested classes. The nested classes define value equality and readable toString
 * output; the top-level class defines neither.
 */
package com.oracle.pic.rhino.metadata.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import javax.validation.constraints.NotNull;

import org.apache.commons.io.FileUtils;

public class Metadata {

    @NotNull
    @JsonProperty("multipart")
    private Multipart multipart;

    @NotNull
    @JsonProperty("manifest_file")
    private ManifestFile manifestFile;

    @NotNull
    @JsonProperty("object_storage")
    private ObjectStorage objectStorage;

    public Multipart getMultipart() {
        return this.multipart;
    }

    public void setMultipart(Multipart multipart) {
        this.multipart = multipart;
    }

    public ManifestFile getManifestFile() {
        return this.manifestFile;
    }

    public void setManifestFile(ManifestFile manifestFile) {
        this.manifestFile = manifestFile;
    }

    public ObjectStorage getObjectStorage() {
        return this.objectStorage;
    }

    public void setObjectStorage(ObjectStorage objectStorage) {
        this.objectStorage = objectStorage;
    }

    /**
     * Creates a fresh ObjectMapper with default settings on each call, so readValue throws on a
     * JSON key that matches no property. Malformed JSON and an unreadable file also fail, and all
     * of these surface as IOException. The one-argument readFileToString decodes the file with the
     * platform default charset.
     */
    public static Metadata parseMetadata(File metadataFile) throws IOException {
        final ObjectMapper objectMapper = new ObjectMapper();
        String json = FileUtils.readFileToString(metadataFile);
        return objectMapper.readValue(json, Metadata.class);
    }

    public static class Multipart {

        @NotNull
        @JsonProperty("minimum_size")
        private long minimumSize;

        @NotNull
        @JsonProperty("part_size")
        private long partSize;

        public long getMinimumSize() {
            return this.minimumSize;
        }

        public void setMinimumSize(long minimumSize) {
            this.minimumSize = minimumSize;
        }

        public long getPartSize() {
            return this.partSize;
        }

        public void setPartSize(long partSize) {
            this.partSize = partSize;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Multipart multipart = (Multipart) o;

            if (minimumSize != multipart.minimumSize) return false;
            return partSize == multipart.partSize;
        }

        /**
         * Folds each long into an int by XORing its high and low 32 bits, then combines the two
         * with the usual 31 multiplier. For minimumSize 1L<<32 and partSize 5 the folds give 1 and
         * 5, so the result is 31 * 1 + 5 = 36.
         */
        @Override
        public int hashCode() {
            int result = (int) (minimumSize ^ (minimumSize >>> 32));
            result = 31 * result + (int) (partSize ^ (partSize >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "Multipart{" +
                    "minimumSize=" + minimumSize +
                    ", partSize=" + partSize +
                    '}';
        }
    }

    public static class ManifestFile {

        /**
         * Kept as raw strings; no parsing or format check happens here, so any text is accepted.
         */
        @NotNull
        @JsonProperty("generation_start")
        private String generationStart;

        @NotNull
        @JsonProperty("generation_end")
        private String generationEnd;

        public String getGenerationStart() {
            return this.generationStart;
        }

        public void setGenerationStart(String generationStart) {
            this.generationStart = generationStart;
        }

        public String getGenerationEnd() {
            return this.generationEnd;
        }

        public void setGenerationEnd(String generationEnd) {
            this.generationEnd = generationEnd;
        }

        /**
         * Calls equals and hashCode on the fields directly, so both must be non-null first or a
         * NullPointerException is thrown.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ManifestFile that = (ManifestFile) o;

            if (!generationStart.equals(that.generationStart)) return false;
            return generationEnd.equals(that.generationEnd);
        }

        @Override
        public int hashCode() {
            int result = generationStart.hashCode();
            result = 31 * result + generationEnd.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ManifestFile{" +
                    "generationStart='" + generationStart + '\'' +
                    ", generationEnd='" + generationEnd + '\'' +
                    '}';
        }

    }

    public static class ObjectStorage {

        @NotNull
        @JsonProperty("upload_bucket")
        private String uploadBucket;

        /**
         * Boxed Boolean, so an absent key leaves it null rather than false.
         */
        @NotNull
        @JsonProperty("overwrite")
        private Boolean overwrite;

        @NotNull
        @JsonProperty("object_name_prefix")
        private String objectNamePrefix;

        @NotNull
        @JsonProperty("upload_summary_object_name")
        private String uploadSummaryObjectName;

        public String getUploadBucket() {
            return this.uploadBucket;
        }

        /**
         * Sets the field mapped to the upload_bucket key, which getUploadBucket reads back.
         */
        public void setBucketName(String uploadBucket) {
            this.uploadBucket = uploadBucket;
        }

        public Boolean getOverwrite() {
            return this.overwrite;
        }

        public void setOverwrite(Boolean overwrite) {
            this.overwrite = overwrite;
        }

        public String getObjectNamePrefix() {
            return this.objectNamePrefix;
        }

        public void setObjectNamePrefix(String objectNamePrefix) {
            this.objectNamePrefix = objectNamePrefix;
        }

        public String getUploadSummaryObjectName() {
            return this.uploadSummaryObjectName;
        }

        public void setUploadSummaryObjectName(String uploadSummaryObjectName) {
            this.uploadSummaryObjectName = uploadSummaryObjectName;
        }

        /**
         * Like ManifestFile, dereferences every field without null checks, so all four must be set
         * before equals or hashCode is used.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ObjectStorage that = (ObjectStorage) o;

            if (!uploadBucket.equals(that.uploadBucket)) return false;
            if (!overwrite.equals(that.overwrite)) return false;
            if (!objectNamePrefix.equals(that.objectNamePrefix)) return false;
            return uploadSummaryObjectName.equals(that.uploadSummaryObjectName);
        }

        @Override
        public int hashCode() {
            // Combines the four field hashes with the 31 multiplier in the same field order that
            // equals compares them.
            int result = uploadBucket.hashCode();
            result = 31 * result + overwrite.hashCode();
            result = 31 * result + objectNamePrefix.hashCode();
            result = 31 * result + uploadSummaryObjectName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ObjectStorage{" +
                    "uploadBucket='" + uploadBucket + '\'' +
                    ", overwrite=" + overwrite +
                    ", objectNamePrefix='" + objectNamePrefix + '\'' +
                    ", uploadSummaryObjectName='" + uploadSummaryObjectName + '\'' +
                    '}';
        }

    }

}
