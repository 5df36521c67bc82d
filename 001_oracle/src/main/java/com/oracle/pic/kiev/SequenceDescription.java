/*
 * Holds a named sequence's settings (start value, step, and an optional comment and ID) and
 * validates them once, in the private constructor that the Builder calls. The name is trimmed,
 * must be 2 to 26 characters, and must pass the bucket identifier check. Start and step must both
 * be positive. The ID may be set later through setSequenceID and is left out of equals and
 * hashCode.
 */
package com.oracle.pic.kiev;

import com.google.common.base.Preconditions;

public class SequenceDescription {
    private final String name;
    private final String comment;
    private Long sequenceID;
    private long startsWith;
    private long incrementBy;

    private SequenceDescription(Long sequenceID, String name, String comment, long startsWith, long incrementBy) {
        // Trimming happens before the length checks, so " ab " counts as 2 characters and passes.
        this.name = Preconditions.checkNotNull(name).trim();
        Preconditions.checkArgument(this.name.length() <= 26,
                "Sequence name can't be more than %s characters (%s)", 26, this.name);
        Preconditions.checkArgument(this.name.length() >= 2,
                "Sequence name must be at least %s characters", 2, this.name);
        BucketDescription.validateIdentifier("sequence", name);
        // Zero or negative values are rejected; startsWith 0, for example, throws here.
        Preconditions.checkArgument(startsWith > 0, "Sequence must start with a positive value");
        Preconditions.checkArgument(incrementBy > 0, "Sequence must increment by a positive value");
        this.comment = comment;
        this.sequenceID = sequenceID;
        this.startsWith = startsWith;
        this.incrementBy = incrementBy;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public long getSequenceID() {
        return sequenceID;
    }

    /**
     * Lets the ID be assigned after the description is built.
     */
    public void setSequenceID(Long sequenceID) {
        this.sequenceID = sequenceID;
    }

    public String getComment() {
        return comment;
    }

    public long getStartsWith() {
        return startsWith;
    }

    public long getIncrementBy() {
        return incrementBy;
    }

    public static class Builder {
        private String name = null;
        private String comment = null;
        private Long id = null;
        /**
         * The defaults give a sequence that starts at 1 and steps by 1.
         */
        private long startsWith = 1;
        private long incrementBy = 1;

        public Builder setId(Long id) {
            // Unlike the other setters, this one rejects null; leaving it unset keeps id null.
            this.id = Preconditions.checkNotNull(id);
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder setStartsWith(long startsWith) {
            this.startsWith = startsWith;
            return this;
        }

        public Builder setIncrementBy(long incrementBy) {
            this.incrementBy = incrementBy;
            return this;
        }

        /**
         * All validation waits until the constructor runs, so a builder with no name fails here on
         * the null check.
         */
        public SequenceDescription build() {
            SequenceDescription sd = new SequenceDescription(id, name, comment, startsWith, incrementBy);
            return sd;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof SequenceDescription)) {
            return false;
        }

        SequenceDescription that = (SequenceDescription) obj;

        if (startsWith != that.startsWith) {
            return false;
        }
        if (incrementBy != that.incrementBy) {
            return false;
        }
        // Comments match when both are null or when they are equal. The name is compared exactly,
        // case included.
        if (comment != null ? !comment.equals(that.comment) : that.comment != null) {
            return false;
        }
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // sequenceID is not part of the hash, which keeps it consistent with equals.
        int result = name.toLowerCase().hashCode();
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + Long.valueOf(incrementBy).hashCode();
        result = 31 * result + Long.valueOf(startsWith).hashCode();
        return result;
    }
}
