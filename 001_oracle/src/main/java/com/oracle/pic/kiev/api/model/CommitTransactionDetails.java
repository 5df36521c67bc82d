/*
 * Carries the data of a transaction commit request in eleven final fields: application, name,
 * begin time, snapshot id, keys written and read, ranges read, identity updates, write
 * validations, idempotency token and protocol version. Jackson reads it from JSON through the
 * nested Builder, whose property-named setters each store one field and return the builder. build
 * then passes all eleven to the constructor in declaration order. copy fills a builder from an
 * existing instance so a caller can change a few fields and build again. equals, hashCode and
 * toString go through the getters and cover the same eleven fields in the same order.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.List;

/**
 * Model for commit request
 **/
@JsonDeserialize(builder = CommitTransactionDetails.Builder.class)
public final class CommitTransactionDetails {
    /**
     * Each field carries the JSON name in its annotation; nothing in this class fills defaults, so
     * a field the builder never set stays null.
     */
    @JsonProperty("application")
    private final String application;
    @JsonProperty("name")
    private final String name;
    @JsonProperty("beginTime")
    private final Date beginTime;
    /**
     * Boxed Long, so a snapshot id that was never set stays null rather than 0.
     */
    @JsonProperty("snapshotId")
    private final Long snapshotId;
    /**
     * The list fields hold the exact list references the builder was given; this class does not
     * copy them, so equality depends on the lists' own equals at comparison time.
     */
    @JsonProperty("keysWritten")
    private final List<WriteKeys> keysWritten;
    @JsonProperty("keysRead")
    private final List<ReadKey> keysRead;
    @JsonProperty("rangesRead")
    private final List<ReadRange> rangesRead;
    @JsonProperty("identitiesUpdated")
    private final List<IdentityUpdate> identitiesUpdated;
    @JsonProperty("writeValidations")
    private final List<WriteValidation> writeValidations;
    @JsonProperty("idempotencyToken")
    private final String idempotencyToken;
    @JsonProperty("protocolVersion")
    private final String protocolVersion;

    /**
     * Starts a builder with every field null; callers chain setters and then call build.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The Application ID.
     **/
    public String getApplication() {
        return application;
    }

    /**
     * The KievTransaction Name.
     **/
    public String getName() {
        return name;
    }

    /**
     * The beginTime of the transaction.
     **/
    public Date getBeginTime() {
        return beginTime;
    }

    /**
     * The snapshotId of the transaction.
     **/
    public Long getSnapshotId() {
        return snapshotId;
    }

    /**
     * The keys written by the transaction.
     **/
    public List<WriteKeys> getKeysWritten() {
        return keysWritten;
    }

    /**
     * The keys read by the transaction.
     **/
    public List<ReadKey> getKeysRead() {
        return keysRead;
    }

    /**
     * The ranges read by the transaction.
     **/
    public List<ReadRange> getRangesRead() {
        return rangesRead;
    }

    /**
     * The identities updated by the transaction.
     **/
    public List<IdentityUpdate> getIdentitiesUpdated() {
        return identitiesUpdated;
    }

    /**
     * Gets the list of write validations.
     **/
    public List<WriteValidation> getWriteValidations() {
        return writeValidations;
    }

    /**
     * The idempotency token of the transaction.
     **/
    public String getIdempotencyToken() {
        return idempotencyToken;
    }

    /**
     * KievTransaction protocol version
     **/
    public String getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut first; then instanceof also rejects null, and because the class is
        // final no subclass can make the check asymmetric.
        if (o == this) return true;
        if (!(o instanceof CommitTransactionDetails)) return false;
        final CommitTransactionDetails other = (CommitTransactionDetails) o;
        final Object this$application = this.getApplication();
        final Object other$application = other.getApplication();
        // Every field uses the same null-safe test: both null is a match, one null is a mismatch,
        // otherwise the field's equals decides, and the first mismatch returns false at once.
        if (this$application == null ? other$application != null : !this$application.equals(other$application))
            return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$beginTime = this.getBeginTime();
        final Object other$beginTime = other.getBeginTime();
        // Date equality compares the millisecond instant, so two distinct Date objects for the
        // same moment match.
        if (this$beginTime == null ? other$beginTime != null : !this$beginTime.equals(other$beginTime))
            return false;
        final Object this$snapshotId = this.getSnapshotId();
        final Object other$snapshotId = other.getSnapshotId();
        if (this$snapshotId == null ? other$snapshotId != null : !this$snapshotId.equals(other$snapshotId))
            return false;
        final Object this$keysWritten = this.getKeysWritten();
        final Object other$keysWritten = other.getKeysWritten();
        // Lists compare element by element in order, so the same keys in a different order make
        // two details unequal.
        if (this$keysWritten == null ? other$keysWritten != null : !this$keysWritten.equals(other$keysWritten))
            return false;
        final Object this$keysRead = this.getKeysRead();
        final Object other$keysRead = other.getKeysRead();
        if (this$keysRead == null ? other$keysRead != null : !this$keysRead.equals(other$keysRead)) return false;
        final Object this$rangesRead = this.getRangesRead();
        final Object other$rangesRead = other.getRangesRead();
        if (this$rangesRead == null ? other$rangesRead != null : !this$rangesRead.equals(other$rangesRead))
            return false;
        final Object this$identitiesUpdated = this.getIdentitiesUpdated();
        final Object other$identitiesUpdated = other.getIdentitiesUpdated();
        if (this$identitiesUpdated == null ? other$identitiesUpdated != null : !this$identitiesUpdated.equals(other$identitiesUpdated))
            return false;
        final Object this$writeValidations = this.getWriteValidations();
        final Object other$writeValidations = other.getWriteValidations();
        if (this$writeValidations == null ? other$writeValidations != null : !this$writeValidations.equals(other$writeValidations))
            return false;
        final Object this$idempotencyToken = this.getIdempotencyToken();
        final Object other$idempotencyToken = other.getIdempotencyToken();
        if (this$idempotencyToken == null ? other$idempotencyToken != null : !this$idempotencyToken.equals(other$idempotencyToken))
            return false;
        final Object this$protocolVersion = this.getProtocolVersion();
        final Object other$protocolVersion = other.getProtocolVersion();
        if (this$protocolVersion == null ? other$protocolVersion != null : !this$protocolVersion.equals(other$protocolVersion))
            return false;
        // Reached only when all eleven fields matched.
        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 plus its hash, with 43 for null, and int overflow
        // simply wraps. With all fields null, the first step gives 1 * 59 + 43 = 102, the second
        // 102 * 59 + 43 = 6061, and so on for all eleven. The order matches equals, and reordering
        // the steps changes every hash.
        final int PRIME = 59;
        int result = 1;
        final Object $application = this.getApplication();
        result = result * PRIME + ($application == null ? 43 : $application.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $beginTime = this.getBeginTime();
        result = result * PRIME + ($beginTime == null ? 43 : $beginTime.hashCode());
        final Object $snapshotId = this.getSnapshotId();
        result = result * PRIME + ($snapshotId == null ? 43 : $snapshotId.hashCode());
        final Object $keysWritten = this.getKeysWritten();
        result = result * PRIME + ($keysWritten == null ? 43 : $keysWritten.hashCode());
        final Object $keysRead = this.getKeysRead();
        result = result * PRIME + ($keysRead == null ? 43 : $keysRead.hashCode());
        final Object $rangesRead = this.getRangesRead();
        result = result * PRIME + ($rangesRead == null ? 43 : $rangesRead.hashCode());
        final Object $identitiesUpdated = this.getIdentitiesUpdated();
        result = result * PRIME + ($identitiesUpdated == null ? 43 : $identitiesUpdated.hashCode());
        final Object $writeValidations = this.getWriteValidations();
        result = result * PRIME + ($writeValidations == null ? 43 : $writeValidations.hashCode());
        final Object $idempotencyToken = this.getIdempotencyToken();
        result = result * PRIME + ($idempotencyToken == null ? 43 : $idempotencyToken.hashCode());
        final Object $protocolVersion = this.getProtocolVersion();
        result = result * PRIME + ($protocolVersion == null ? 43 : $protocolVersion.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field through its getter; null fields appear as "null", and lists and the
        // Date use their own toString.
        return "CommitTransactionDetails(application=" + this.getApplication() + ", name=" + this.getName() + ", beginTime=" + this.getBeginTime() + ", snapshotId=" + this.getSnapshotId() + ", keysWritten=" + this.getKeysWritten() + ", keysRead=" + this.getKeysRead() + ", rangesRead=" + this.getRangesRead() + ", identitiesUpdated=" + this.getIdentitiesUpdated() + ", writeValidations=" + this.getWriteValidations() + ", idempotencyToken=" + this.getIdempotencyToken() + ", protocolVersion=" + this.getProtocolVersion() + ")";
    }


    /**
     * Names the eleven parameters in order for tools that read ConstructorProperties; inside this
     * class, build is the caller.
     */
    @ConstructorProperties({"application", "name", "beginTime", "snapshotId", "keysWritten", "keysRead", "rangesRead", "identitiesUpdated", "writeValidations", "idempotencyToken", "protocolVersion"})
    @Deprecated
    public CommitTransactionDetails(String application, String name, Date beginTime, Long snapshotId, List<WriteKeys> keysWritten, List<ReadKey> keysRead, List<ReadRange> rangesRead, List<IdentityUpdate> identitiesUpdated, List<WriteValidation> writeValidations, String idempotencyToken, String protocolVersion) {
        this.application = application;
        this.name = name;
        this.beginTime = beginTime;
        this.snapshotId = snapshotId;
        this.keysWritten = keysWritten;
        this.keysRead = keysRead;
        this.rangesRead = rangesRead;
        this.identitiesUpdated = identitiesUpdated;
        this.writeValidations = writeValidations;
        this.idempotencyToken = idempotencyToken;
        this.protocolVersion = protocolVersion;
    }

    /**
     * An empty prefix means the setter methods are named exactly after the JSON properties, and
     * Jackson calls build to finish the object.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Builder fields repeat the outer class's JSON names, so the property annotations on both
         * sides agree.
         */
        @JsonProperty("application")
        private String application;
        @JsonProperty("name")
        private String name;
        @JsonProperty("beginTime")
        private Date beginTime;
        @JsonProperty("snapshotId")
        private Long snapshotId;
        @JsonProperty("keysWritten")
        private List<WriteKeys> keysWritten;
        @JsonProperty("keysRead")
        private List<ReadKey> keysRead;
        @JsonProperty("rangesRead")
        private List<ReadRange> rangesRead;
        @JsonProperty("identitiesUpdated")
        private List<IdentityUpdate> identitiesUpdated;
        @JsonProperty("writeValidations")
        private List<WriteValidation> writeValidations;
        @JsonProperty("idempotencyToken")
        private String idempotencyToken;
        @JsonProperty("protocolVersion")
        private String protocolVersion;

        /**
         * Each setter replaces its field, null included, and returns this same builder for
         * chaining; calling one twice keeps the last value.
         */
        public Builder application(String application) {
            this.application = application;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder beginTime(Date beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public Builder snapshotId(Long snapshotId) {
            this.snapshotId = snapshotId;
            return this;
        }

        public Builder keysWritten(List<WriteKeys> keysWritten) {
            this.keysWritten = keysWritten;
            return this;
        }

        public Builder keysRead(List<ReadKey> keysRead) {
            this.keysRead = keysRead;
            return this;
        }

        public Builder rangesRead(List<ReadRange> rangesRead) {
            this.rangesRead = rangesRead;
            return this;
        }

        public Builder identitiesUpdated(List<IdentityUpdate> identitiesUpdated) {
            this.identitiesUpdated = identitiesUpdated;
            return this;
        }

        public Builder writeValidations(List<WriteValidation> writeValidations) {
            this.writeValidations = writeValidations;
            return this;
        }

        public Builder idempotencyToken(String idempotencyToken) {
            this.idempotencyToken = idempotencyToken;
            return this;
        }

        public Builder protocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
            return this;
        }

        /**
         * Arguments must stay in the constructor's parameter order; application, name,
         * idempotencyToken and protocolVersion are all String, so swapping any two would still
         * compile. Each call makes a new instance that shares the builder's list references.
         */
        public CommitTransactionDetails build() {
            CommitTransactionDetails instance = new CommitTransactionDetails(application, name, beginTime, snapshotId, keysWritten, keysRead, rangesRead, identitiesUpdated, writeValidations, idempotencyToken, protocolVersion);
            return instance;
        }

        /**
         * JsonIgnore keeps Jackson from binding a "copy" JSON property to this method.
         */
        @JsonIgnore
        public Builder copy(CommitTransactionDetails o) {
            // Overwrites all eleven fields of this builder from o, nulls included, so values set
            // earlier are discarded; a null o throws NullPointerException on the first getter.
            Builder copiedBuilder = application(o.getApplication())
                    .name(o.getName())
                    .beginTime(o.getBeginTime())
                    .snapshotId(o.getSnapshotId())
                    .keysWritten(o.getKeysWritten())
                    .keysRead(o.getKeysRead())
                    .rangesRead(o.getRangesRead())
                    .identitiesUpdated(o.getIdentitiesUpdated())
                    .writeValidations(o.getWriteValidations())
                    .idempotencyToken(o.getIdempotencyToken())
                    .protocolVersion(o.getProtocolVersion())
            ;

            return copiedBuilder;
        }
    }
}
