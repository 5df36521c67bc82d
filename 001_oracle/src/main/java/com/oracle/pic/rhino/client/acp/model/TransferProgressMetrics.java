/*
 * Immutable record of one transfer's progress counts, built mainly through the nested Builder,
 * which Jackson also uses when reading JSON. Each Builder setter stores its value and records the
 * property name in a set. build() passes the values to the constructor and then copies that set
 * onto the new instance, so the object can tell a property given as null apart from one never
 * given. equals, hashCode and toString all include that set along with the eleven values. The
 * nested Type enum maps wire strings to constants and falls back to UnknownEnumValue for any
 * string it does not know.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On read, Jackson fills a Builder and calls build(), so a property missing from the JSON has no
 * setter called: it stays null and its name never enters the explicitly-set set.
 */
@JsonDeserialize(builder = TransferProgressMetrics.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class TransferProgressMetrics {
   @JsonProperty("id")
   private final String id;

   @JsonProperty("counter")
   private final Integer counter;

   @JsonProperty("type")
   private final Type type;

   @JsonProperty("lastParsedTimeStamp")
   private final Date lastParsedTimeStamp;

   @JsonProperty("lastParsedLogFileName")
   private final String lastParsedLogFileName;

   @JsonProperty("filesTransferred")
   private final Long filesTransferred;

   @JsonProperty("bytesTransferred")
   private final Long bytesTransferred;

   @JsonProperty("filesRemaining")
   private final Long filesRemaining;

   @JsonProperty("bytesRemaining")
   private final Long bytesRemaining;

   @JsonProperty("filesInError")
   private final Long filesInError;

   @JsonProperty("transferVerificationProgress")
   private final Long transferVerificationProgress;

   /**
    * Names of the properties that were explicitly set
    */
   @JsonIgnore
   private final Set<String> __explicitlySet__ = new HashSet<>();

   /**
    * Each call returns a new, empty Builder; builders share no state with each other or with built
    * instances.
    */
   public static Builder builder() {
      return new Builder();
   }

   /**
    * The constructor never touches __explicitlySet__, so an instance made directly with it reports
    * no explicit properties even when every argument is non-null; only Builder.build() fills that
    * set.
    */
   @ConstructorProperties({
         "id",
         "counter",
         "type",
         "lastParsedTimeStamp",
         "lastParsedLogFileName",
         "filesTransferred",
         "bytesTransferred",
         "filesRemaining",
         "bytesRemaining",
         "filesInError",
         "transferVerificationProgress"
   })
   public TransferProgressMetrics(final String id,
                                  final Integer counter,
                                  final Type type,
                                  final Date lastParsedTimeStamp,
                                  final String lastParsedLogFileName,
                                  final Long filesTransferred,
                                  final Long bytesTransferred,
                                  final Long filesRemaining,
                                  final Long bytesRemaining,
                                  final Long filesInError,
                                  final Long transferVerificationProgress) {
      // Arguments are stored as given with no checks, so any of the eleven values may be null.
      this.id = id;
      this.counter = counter;
      this.type = type;
      this.lastParsedTimeStamp = lastParsedTimeStamp;
      this.lastParsedLogFileName = lastParsedLogFileName;
      this.filesTransferred = filesTransferred;
      this.bytesTransferred = bytesTransferred;
      this.filesRemaining = filesRemaining;
      this.bytesRemaining = bytesRemaining;
      this.filesInError = filesInError;
      this.transferVerificationProgress = transferVerificationProgress;
   }

   public String getId() {
      return id;
   }

   public Integer getCounter() {
      return counter;
   }

   public Type getType() {
      return type;
   }

   public Date getLastParsedTimeStamp() {
      return lastParsedTimeStamp;
   }

   public String getLastParsedLogFileName() {
      return lastParsedLogFileName;
   }

   public Long getFilesTransferred() {
      return filesTransferred;
   }

   public Long getBytesTransferred() {
      return bytesTransferred;
   }

   public Long getFilesRemaining() {
      return filesRemaining;
   }

   public Long getBytesRemaining() {
      return bytesRemaining;
   }

   public Long getFilesInError() {
      return filesInError;
   }

   public Long getTransferVerificationProgress() {
      return transferVerificationProgress;
   }

   /**
    * Returns the live set rather than a copy, so adding to or removing from it changes this
    * object's equals and hashCode results.
    */
   public Set<String> get__explicitlySet__() {
      return __explicitlySet__;
   }

   /**
    * Two instances are equal only when all eleven values match and both were given the same
    * property names. For example, one built with id("a") and one built with id("a").counter(null)
    * hold equal values, but their sets {id} and {id, counter} differ, so equals returns false.
    */
   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      if (!(o instanceof TransferProgressMetrics)) {
         return false;
      }
      TransferProgressMetrics other = (TransferProgressMetrics) o;
      Object thisId = getId();
      Object otherId = other.getId();
      // The same null-safe check is used for every field: both null counts as a match, exactly one
      // null is a mismatch, and otherwise the value's own equals decides.
      if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
         return false;
      }
      Object thisCounter = getCounter();
      Object otherCounter = other.getCounter();
      if (thisCounter == null ? otherCounter != null : !thisCounter.equals(otherCounter)) {
         return false;
      }
      Object thisType = getType();
      Object otherType = other.getType();
      if (thisType == null ? otherType != null : !thisType.equals(otherType)) {
         return false;
      }
      Object thisLastParsedTimeStamp = getLastParsedTimeStamp();
      Object otherLastParsedTimeStamp = other.getLastParsedTimeStamp();
      // Date.equals compares the millisecond instants, so two distinct Date objects for the same
      // moment count as equal.
      if (thisLastParsedTimeStamp == null ? otherLastParsedTimeStamp != null
            : !thisLastParsedTimeStamp.equals(otherLastParsedTimeStamp)) {
         return false;
      }
      Object thisLastParsedLogFileName = getLastParsedLogFileName();
      Object otherLastParsedLogFileName = other.getLastParsedLogFileName();
      if (thisLastParsedLogFileName == null ? otherLastParsedLogFileName != null
            : !thisLastParsedLogFileName.equals(otherLastParsedLogFileName)) {
         return false;
      }
      Object thisFilesTransferred = getFilesTransferred();
      Object otherFilesTransferred = other.getFilesTransferred();
      if (thisFilesTransferred == null ? otherFilesTransferred != null
            : !thisFilesTransferred.equals(otherFilesTransferred)) {
         return false;
      }
      Object thisBytesTransferred = getBytesTransferred();
      Object otherBytesTransferred = other.getBytesTransferred();
      if (thisBytesTransferred == null ? otherBytesTransferred != null
            : !thisBytesTransferred.equals(otherBytesTransferred)) {
         return false;
      }
      Object thisFilesRemaining = getFilesRemaining();
      Object otherFilesRemaining = other.getFilesRemaining();
      if (thisFilesRemaining == null ? otherFilesRemaining != null
            : !thisFilesRemaining.equals(otherFilesRemaining)) {
         return false;
      }
      Object thisBytesRemaining = getBytesRemaining();
      Object otherBytesRemaining = other.getBytesRemaining();
      if (thisBytesRemaining == null ? otherBytesRemaining != null
            : !thisBytesRemaining.equals(otherBytesRemaining)) {
         return false;
      }
      Object thisFilesInError = getFilesInError();
      Object otherFilesInError = other.getFilesInError();
      if (thisFilesInError == null ? otherFilesInError != null : !thisFilesInError.equals(otherFilesInError)) {
         return false;
      }
      Object thisTransferVerificationProgress = getTransferVerificationProgress();
      Object otherTransferVerificationProgress = other.getTransferVerificationProgress();
      if (thisTransferVerificationProgress == null ? otherTransferVerificationProgress != null
            : !thisTransferVerificationProgress.equals(otherTransferVerificationProgress)) {
         return false;
      }
      // The set is created as a final empty HashSet and is never null, so equality comes from
      // Set.equals: the same names in any order.
      Object thisExplicitlySet = get__explicitlySet__();
      Object otherExplicitlySet = other.get__explicitlySet__();
      if (thisExplicitlySet == null ? otherExplicitlySet != null
            : !thisExplicitlySet.equals(otherExplicitlySet)) {
         return false;
      }
      return true;
   }

   /**
    * Uses the same fields as equals, so equal objects always get the same hash. Each step computes
    * result*59 plus the field's hash, or 43 for null. For example, a null id turns the starting 1
    * into 1*59+43 = 102. Arithmetic wraps silently on int overflow.
    */
   @Override
   public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      Object id = getId();
      result = result * PRIME + (id == null ? 43 : id.hashCode());
      Object counter = getCounter();
      result = result * PRIME + (counter == null ? 43 : counter.hashCode());
      Object type = getType();
      result = result * PRIME + (type == null ? 43 : type.hashCode());
      Object lastParsedTimeStamp = getLastParsedTimeStamp();
      result = result * PRIME + (lastParsedTimeStamp == null ? 43 : lastParsedTimeStamp.hashCode());
      Object lastParsedLogFileName = getLastParsedLogFileName();
      result = result * PRIME + (lastParsedLogFileName == null ? 43 : lastParsedLogFileName.hashCode());
      Object filesTransferred = getFilesTransferred();
      result = result * PRIME + (filesTransferred == null ? 43 : filesTransferred.hashCode());
      Object bytesTransferred = getBytesTransferred();
      result = result * PRIME + (bytesTransferred == null ? 43 : bytesTransferred.hashCode());
      Object filesRemaining = getFilesRemaining();
      result = result * PRIME + (filesRemaining == null ? 43 : filesRemaining.hashCode());
      Object bytesRemaining = getBytesRemaining();
      result = result * PRIME + (bytesRemaining == null ? 43 : bytesRemaining.hashCode());
      Object filesInError = getFilesInError();
      result = result * PRIME + (filesInError == null ? 43 : filesInError.hashCode());
      Object transferVerificationProgress = getTransferVerificationProgress();
      result = result * PRIME + (transferVerificationProgress == null ? 43 : transferVerificationProgress.hashCode());
      Object explicitlySet = get__explicitlySet__();
      result = result * PRIME + (explicitlySet == null ? 43 : explicitlySet.hashCode());
      return result;
   }

   /**
    * Null values and a null type print as "null", and the explicitly-set names print in HashSet
    * iteration order, which can vary.
    */
   @Override
   public String toString() {
      return "TransferProgressMetrics(id=" + getId() + ", counter=" + getCounter() + ", type=" + getType()
            + ", lastParsedTimeStamp=" + getLastParsedTimeStamp() + ", lastParsedLogFileName="
            + getLastParsedLogFileName() + ", filesTransferred=" + getFilesTransferred() + ", bytesTransferred="
            + getBytesTransferred() + ", filesRemaining=" + getFilesRemaining() + ", bytesRemaining="
            + getBytesRemaining() + ", filesInError=" + getFilesInError() + ", transferVerificationProgress="
            + getTransferVerificationProgress() + ", __explicitlySet__=" + get__explicitlySet__() + ")";
   }

   /**
    * Transfer type
    */
   public enum Type {
      Export("EXPORT"),
      ImportPackage("IMPORT_PACKAGE"),
      ImportXa("IMPORT_XA"),
      /**
       * This value is used if a service returns a value for this enum that is not recognized by this
       * version of the SDK.
       */
      UnknownEnumValue(null);

      /**
       * Used only by create, to warn when a string matches no known constant.
       */
      private static final Logger LOG = LoggerFactory.getLogger(Type.class);

      @Getter(onMethod = @__({@JsonValue}))
      private final String value;

      /**
       * Filled once by the static block below and only read afterward, by create.
       */
      private static Map<String, Type> map;

      static {
         // A static block in an enum runs after every constant has been built, so values() is
         // complete here. UnknownEnumValue is left out, so no null key goes into the map and
         // create(null) reaches the warning branch.
         map = new HashMap<>();
         for (Type v : Type.values()) {
            if (v != UnknownEnumValue) {
               map.put(v.getValue(), v);
            }
         }
      }

      Type(String value) {
         this.value = value;
      }

      /**
       * The lookup is exact and case-sensitive and never returns null. For example, "EXPORT" gives
       * Export, while "export" or null logs a warning and gives UnknownEnumValue. Input is
       * therefore never rejected, and callers must handle UnknownEnumValue themselves.
       */
      @JsonCreator
      public static Type create(String key) {
         if (map.containsKey(key)) {
            return map.get(key);
         }
         LOG.warn("Received unknown value '{}' for enum 'Type', returning UnknownEnumValue", key);
         return UnknownEnumValue;
      }
   };

   /**
    * With an empty prefix, Jackson expects builder methods named exactly like the JSON properties,
    * such as id(...) rather than withId(...).
    */
   @JsonPOJOBuilder(
      withPrefix = ""
   )
   public static class Builder {
      @JsonProperty("id")
      private String id;

      @JsonProperty("counter")
      private Integer counter;

      @JsonProperty("type")
      private Type type;

      @JsonProperty("lastParsedTimeStamp")
      private Date lastParsedTimeStamp;

      @JsonProperty("lastParsedLogFileName")
      private String lastParsedLogFileName;

      @JsonProperty("filesTransferred")
      private Long filesTransferred;

      @JsonProperty("bytesTransferred")
      private Long bytesTransferred;

      @JsonProperty("filesRemaining")
      private Long filesRemaining;

      @JsonProperty("bytesRemaining")
      private Long bytesRemaining;

      @JsonProperty("filesInError")
      private Long filesInError;

      @JsonProperty("transferVerificationProgress")
      private Long transferVerificationProgress;

      /**
       * Every setter follows this pattern: store the value, record the name, and return this for
       * chaining. Passing null still marks the property as set, and calling a setter twice keeps
       * one entry in the set while the last value wins.
       */
      public Builder id(String id) {
         this.id = id;
         this.__explicitlySet__.add("id");
         return this;
      }

      /**
       * Like id(...), this stores the value and records "counter" even when the value is null.
       */
      public Builder counter(Integer counter) {
         this.counter = counter;
         this.__explicitlySet__.add("counter");
         return this;
      }

      public Builder type(Type type) {
         this.type = type;
         this.__explicitlySet__.add("type");
         return this;
      }

      public Builder lastParsedTimeStamp(Date lastParsedTimeStamp) {
         this.lastParsedTimeStamp = lastParsedTimeStamp;
         this.__explicitlySet__.add("lastParsedTimeStamp");
         return this;
      }

      public Builder lastParsedLogFileName(String lastParsedLogFileName) {
         this.lastParsedLogFileName = lastParsedLogFileName;
         this.__explicitlySet__.add("lastParsedLogFileName");
         return this;
      }

      public Builder filesTransferred(Long filesTransferred) {
         this.filesTransferred = filesTransferred;
         this.__explicitlySet__.add("filesTransferred");
         return this;
      }

      public Builder bytesTransferred(Long bytesTransferred) {
         this.bytesTransferred = bytesTransferred;
         this.__explicitlySet__.add("bytesTransferred");
         return this;
      }

      public Builder filesRemaining(Long filesRemaining) {
         this.filesRemaining = filesRemaining;
         this.__explicitlySet__.add("filesRemaining");
         return this;
      }

      public Builder bytesRemaining(Long bytesRemaining) {
         this.bytesRemaining = bytesRemaining;
         this.__explicitlySet__.add("bytesRemaining");
         return this;
      }

      /**
       * Records "filesInError" whatever value is passed, including null or zero.
       */
      public Builder filesInError(Long filesInError) {
         this.filesInError = filesInError;
         this.__explicitlySet__.add("filesInError");
         return this;
      }

      /**
       * Completes the set of eleven setters; each adds its own property name to the builder's
       * explicitly-set set.
       */
      public Builder transferVerificationProgress(Long transferVerificationProgress) {
         this.transferVerificationProgress = transferVerificationProgress;
         this.__explicitlySet__.add("transferVerificationProgress");
         return this;
      }
      /**
       * Names of the properties that were explicitly set
       */
      @JsonIgnore
      private final Set<String> __explicitlySet__ = new HashSet<>();

      /**
       * Each call makes a new instance from the builder's current values. The builder stays usable
       * afterward, and later setter calls do not affect instances already built.
       */
      public TransferProgressMetrics build() {
         TransferProgressMetrics __instance__ = new TransferProgressMetrics(this.id,
                               this.counter,
                               this.type,
                               this.lastParsedTimeStamp,
                               this.lastParsedLogFileName,
                               this.filesTransferred,
                               this.bytesTransferred,
                               this.filesRemaining,
                               this.bytesRemaining,
                               this.filesInError,
                               this.transferVerificationProgress);
         // Required because the constructor leaves the set empty; without this step every built
         // object would report no explicit properties. addAll copies the names into the instance's
         // own set, so the builder's set is not shared.
         __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
         return __instance__;
      }

      @JsonIgnore
      public Builder copy(TransferProgressMetrics o) {
         // Calling every setter overwrites all eleven values, nulls included, and adds all eleven
         // names to this builder's set.
         Builder copiedBuilder = id(o.getId())
                    .counter(o.getCounter())
                    .type(o.getType())
                    .lastParsedTimeStamp(o.getLastParsedTimeStamp())
                    .lastParsedLogFileName(o.getLastParsedLogFileName())
                    .filesTransferred(o.getFilesTransferred())
                    .bytesTransferred(o.getBytesTransferred())
                    .filesRemaining(o.getFilesRemaining())
                    .bytesRemaining(o.getBytesRemaining())
                    .filesInError(o.getFilesInError())
                    .transferVerificationProgress(o.getTransferVerificationProgress());
         // Trims the names back to those also present in o's set. For example, if o was built with
         // only id and counter set, the chain above marks all eleven and this step leaves {id,
         // counter}. If o came from the constructor, its set is empty, so the copied builder ends
         // with its values filled but nothing marked as explicitly set.
         copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
         return copiedBuilder;
      }
   }
}
