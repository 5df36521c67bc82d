/*
 * Holds one export job record in final fields, built by the nested Builder, which Jackson also
 * uses when reading JSON. Each Builder setter stores a value and records the property's name.
 * build() passes the values to the constructor and then copies those names into the new instance.
 * The name set stays with the object: equals, hashCode and toString all include it, and
 * Builder.copy reproduces it. The nested LifecycleState enum maps wire strings to constants and
 * turns any unrecognized string into UnknownEnumValue instead of failing.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deserialization goes through Builder and its build() rather than the public constructor. The
 * filter id is resolved by the ObjectMapper at write time, so what gets written depends on the
 * filter registered under that name.
 */
@JsonDeserialize(builder = com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class ApplianceExportJobSummary {
   /**
    * Every data field is final and assigned once in the constructor, and none is checked for null.
    * Any of them may therefore be null, whether the object was built directly or through Builder.
    */
   @JsonProperty("id")
   private final String id;
   @JsonProperty("tenantId")
   private final String tenantId;
   @JsonProperty("bucketName")
   private final String bucketName;
   @JsonProperty("displayName")
   private final String displayName;
   /**
    * The constructor stores the caller's Date reference as given, and getCreationTime returns that
    * same reference. Changing that Date afterwards changes this object's value, its equals result
    * and its hash.
    */
   @JsonProperty("creationTime")
   private final Date creationTime;
   @JsonProperty("applianceSerialNumber")
   private final String applianceSerialNumber;
   @JsonProperty("applianceDeliveryVendor")
   private final String applianceDeliveryVendor;
   @JsonProperty("applianceDeliveryTrackingNumber")
   private final String applianceDeliveryTrackingNumber;
   @JsonProperty("applianceReturnDeliveryTrackingNumber")
   private final String applianceReturnDeliveryTrackingNumber;
   @JsonProperty("sendingSecurityTie")
   private final String sendingSecurityTie;
   @JsonProperty("receivingSecurityTie")
   private final String receivingSecurityTie;
   @JsonProperty("testFlag")
   private final String testFlag;
   /**
    * On JSON input this value comes from LifecycleState.create, so a state string the enum does
    * not list arrives here as UnknownEnumValue rather than raising an error.
    */
   @JsonProperty("lifecycleState")
   private final LifecycleState lifecycleState;
   @JsonProperty("lifecycleStateDetails")
   private final String lifecycleStateDetails;
   /**
    * Both tag maps are kept by reference as passed in. Equality uses Map.equals, so two distinct
    * map instances with the same entries count as equal.
    */
   @JsonProperty("freeformTags")
   private final Map<String, String> freeformTags;
   @JsonProperty("definedTags")
   private final Map<String, Map<String, Object>> definedTags;
   /**
    * Names of properties whose Builder setter was called, including calls with null. An instance
    * made with the public constructor starts with this set empty. JsonIgnore keeps it out of JSON,
    * but it counts in equals and hashCode.
    */
   @JsonIgnore
   private final Set<String> __explicitlySet__ = new HashSet<>();

   /**
    * Returns a fresh Builder with every field null and an empty name set.
    */
   public static com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder builder() {
      return new com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder();
   }

   /**
    * ConstructorProperties matches names to parameters by position. Adding or reordering a
    * parameter needs the same change here and in Builder.build(), which calls this constructor
    * positionally.
    */
   @ConstructorProperties({"id", "tenantId", "bucketName", "displayName", "creationTime",
         "applianceSerialNumber", "applianceDeliveryVendor", "applianceDeliveryTrackingNumber",
         "applianceReturnDeliveryTrackingNumber", "sendingSecurityTie", "receivingSecurityTie",
         "testFlag", "lifecycleState", "lifecycleStateDetails", "freeformTags", "definedTags"})
   public ApplianceExportJobSummary(String id, String tenantId, String bucketName, String displayName,
         Date creationTime, String applianceSerialNumber, String applianceDeliveryVendor,
         String applianceDeliveryTrackingNumber, String applianceReturnDeliveryTrackingNumber,
         String sendingSecurityTie, String receivingSecurityTie, String testFlag,
         LifecycleState lifecycleState, String lifecycleStateDetails, Map<String, String> freeformTags,
         Map<String, Map<String, Object>> definedTags) {
      this.id = id;
      this.tenantId = tenantId;
      this.bucketName = bucketName;
      this.displayName = displayName;
      this.creationTime = creationTime;
      this.applianceSerialNumber = applianceSerialNumber;
      this.applianceDeliveryVendor = applianceDeliveryVendor;
      this.applianceDeliveryTrackingNumber = applianceDeliveryTrackingNumber;
      this.applianceReturnDeliveryTrackingNumber = applianceReturnDeliveryTrackingNumber;
      this.sendingSecurityTie = sendingSecurityTie;
      this.receivingSecurityTie = receivingSecurityTie;
      this.testFlag = testFlag;
      this.lifecycleState = lifecycleState;
      this.lifecycleStateDetails = lifecycleStateDetails;
      this.freeformTags = freeformTags;
      this.definedTags = definedTags;
   }

   public String getId() {
      return this.id;
   }

   public String getTenantId() {
      return this.tenantId;
   }

   public String getBucketName() {
      return this.bucketName;
   }

   public String getDisplayName() {
      return this.displayName;
   }

   public Date getCreationTime() {
      return this.creationTime;
   }

   public String getApplianceSerialNumber() {
      return this.applianceSerialNumber;
   }

   public String getApplianceDeliveryVendor() {
      return this.applianceDeliveryVendor;
   }

   public String getApplianceDeliveryTrackingNumber() {
      return this.applianceDeliveryTrackingNumber;
   }

   public String getApplianceReturnDeliveryTrackingNumber() {
      return this.applianceReturnDeliveryTrackingNumber;
   }

   public String getSendingSecurityTie() {
      return this.sendingSecurityTie;
   }

   public String getReceivingSecurityTie() {
      return this.receivingSecurityTie;
   }

   public String getTestFlag() {
      return this.testFlag;
   }

   public LifecycleState getLifecycleState() {
      return this.lifecycleState;
   }

   public String getLifecycleStateDetails() {
      return this.lifecycleStateDetails;
   }

   public Map<String, String> getFreeformTags() {
      return this.freeformTags;
   }

   public Map<String, Map<String, Object>> getDefinedTags() {
      return this.definedTags;
   }

   /**
    * Returns the instance's own set, not a copy. Adding or removing names through it changes how
    * equals, hashCode and toString treat this object.
    */
   public Set<String> get__explicitlySet__() {
      return this.__explicitlySet__;
   }

   /**
    * Compares the sixteen data fields in declaration order and then the name set; the first
    * mismatch returns false. A pair matches when both sides are null, or when this side's equals
    * accepts the other. The class is final, so the instanceof check cannot admit a subclass that
    * would make equality one-sided.
    */
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary)) {
         return false;
      } else {
         com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary other = (com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary)o;
         Object this$id = this.getId();
         Object other$id = other.getId();
         if (this$id == null) {
            if (other$id != null) {
               return false;
            }
         } else if (!this$id.equals(other$id)) {
            return false;
         }

         // Leaving the block by break means the pair matched. Reaching the return means one side
         // is null and the other is not, or equals rejected the pair.
         label197: {
            Object this$tenantId = this.getTenantId();
            Object other$tenantId = other.getTenantId();
            if (this$tenantId == null) {
               if (other$tenantId == null) {
                  break label197;
               }
            } else if (this$tenantId.equals(other$tenantId)) {
               break label197;
            }

            return false;
         }

         Object this$bucketName = this.getBucketName();
         Object other$bucketName = other.getBucketName();
         if (this$bucketName == null) {
            if (other$bucketName != null) {
               return false;
            }
         } else if (!this$bucketName.equals(other$bucketName)) {
            return false;
         }

         label183: {
            Object this$displayName = this.getDisplayName();
            Object other$displayName = other.getDisplayName();
            if (this$displayName == null) {
               if (other$displayName == null) {
                  break label183;
               }
            } else if (this$displayName.equals(other$displayName)) {
               break label183;
            }

            return false;
         }

         // Date.equals compares millisecond instants, so two separate Date objects for the same
         // instant match.
         Object this$creationTime = this.getCreationTime();
         Object other$creationTime = other.getCreationTime();
         if (this$creationTime == null) {
            if (other$creationTime != null) {
               return false;
            }
         } else if (!this$creationTime.equals(other$creationTime)) {
            return false;
         }

         label169: {
            Object this$applianceSerialNumber = this.getApplianceSerialNumber();
            Object other$applianceSerialNumber = other.getApplianceSerialNumber();
            if (this$applianceSerialNumber == null) {
               if (other$applianceSerialNumber == null) {
                  break label169;
               }
            } else if (this$applianceSerialNumber.equals(other$applianceSerialNumber)) {
               break label169;
            }

            return false;
         }

         label162: {
            Object this$applianceDeliveryVendor = this.getApplianceDeliveryVendor();
            Object other$applianceDeliveryVendor = other.getApplianceDeliveryVendor();
            if (this$applianceDeliveryVendor == null) {
               if (other$applianceDeliveryVendor == null) {
                  break label162;
               }
            } else if (this$applianceDeliveryVendor.equals(other$applianceDeliveryVendor)) {
               break label162;
            }

            return false;
         }

         Object this$applianceDeliveryTrackingNumber = this.getApplianceDeliveryTrackingNumber();
         Object other$applianceDeliveryTrackingNumber = other.getApplianceDeliveryTrackingNumber();
         if (this$applianceDeliveryTrackingNumber == null) {
            if (other$applianceDeliveryTrackingNumber != null) {
               return false;
            }
         } else if (!this$applianceDeliveryTrackingNumber.equals(other$applianceDeliveryTrackingNumber)) {
            return false;
         }

         label148: {
            Object this$applianceReturnDeliveryTrackingNumber = this.getApplianceReturnDeliveryTrackingNumber();
            Object other$applianceReturnDeliveryTrackingNumber = other.getApplianceReturnDeliveryTrackingNumber();
            if (this$applianceReturnDeliveryTrackingNumber == null) {
               if (other$applianceReturnDeliveryTrackingNumber == null) {
                  break label148;
               }
            } else if (this$applianceReturnDeliveryTrackingNumber.equals(other$applianceReturnDeliveryTrackingNumber)) {
               break label148;
            }

            return false;
         }

         Object this$sendingSecurityTie = this.getSendingSecurityTie();
         Object other$sendingSecurityTie = other.getSendingSecurityTie();
         if (this$sendingSecurityTie == null) {
            if (other$sendingSecurityTie != null) {
               return false;
            }
         } else if (!this$sendingSecurityTie.equals(other$sendingSecurityTie)) {
            return false;
         }

         label134: {
            Object this$receivingSecurityTie = this.getReceivingSecurityTie();
            Object other$receivingSecurityTie = other.getReceivingSecurityTie();
            if (this$receivingSecurityTie == null) {
               if (other$receivingSecurityTie == null) {
                  break label134;
               }
            } else if (this$receivingSecurityTie.equals(other$receivingSecurityTie)) {
               break label134;
            }

            return false;
         }

         label127: {
            Object this$testFlag = this.getTestFlag();
            Object other$testFlag = other.getTestFlag();
            if (this$testFlag == null) {
               if (other$testFlag == null) {
                  break label127;
               }
            } else if (this$testFlag.equals(other$testFlag)) {
               break label127;
            }

            return false;
         }

         // Enum constants are singletons, so this is effectively an identity check. Two
         // UnknownEnumValue results match even if they came from different unrecognized strings.
         label120: {
            Object this$lifecycleState = this.getLifecycleState();
            Object other$lifecycleState = other.getLifecycleState();
            if (this$lifecycleState == null) {
               if (other$lifecycleState == null) {
                  break label120;
               }
            } else if (this$lifecycleState.equals(other$lifecycleState)) {
               break label120;
            }

            return false;
         }

         Object this$lifecycleStateDetails = this.getLifecycleStateDetails();
         Object other$lifecycleStateDetails = other.getLifecycleStateDetails();
         if (this$lifecycleStateDetails == null) {
            if (other$lifecycleStateDetails != null) {
               return false;
            }
         } else if (!this$lifecycleStateDetails.equals(other$lifecycleStateDetails)) {
            return false;
         }

         // Map.equals compares entries, so maps of different implementation classes holding the
         // same entries match.
         label106: {
            Object this$freeformTags = this.getFreeformTags();
            Object other$freeformTags = other.getFreeformTags();
            if (this$freeformTags == null) {
               if (other$freeformTags == null) {
                  break label106;
               }
            } else if (this$freeformTags.equals(other$freeformTags)) {
               break label106;
            }

            return false;
         }

         label99: {
            Object this$definedTags = this.getDefinedTags();
            Object other$definedTags = other.getDefinedTags();
            if (this$definedTags == null) {
               if (other$definedTags == null) {
                  break label99;
               }
            } else if (this$definedTags.equals(other$definedTags)) {
               break label99;
            }

            return false;
         }

         // The set is created with the object and is final, so it is never null and only the
         // equals branch decides. Example: builder().id(null).build() and builder().build() have
         // identical all-null fields, but their sets are {id} and {}, so they are not equal.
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
    * Folds each field's hash into an int with multiplier 59, using 43 for null, in the same order
    * equals uses. Objects that are equal therefore get equal hashes. Worked start: with id and
    * tenantId null, the result goes 1*59+43 = 102, then 102*59+43 = 6061. Later steps overflow and
    * wrap under int arithmetic without error.
    */
   public int hashCode() {
      int PRIME = 59;
      int result = 1;
      Object $id = this.getId();
      result = result * 59 + ($id == null ? 43 : $id.hashCode());
      Object $tenantId = this.getTenantId();
      result = result * 59 + ($tenantId == null ? 43 : $tenantId.hashCode());
      Object $bucketName = this.getBucketName();
      result = result * 59 + ($bucketName == null ? 43 : $bucketName.hashCode());
      Object $displayName = this.getDisplayName();
      result = result * 59 + ($displayName == null ? 43 : $displayName.hashCode());
      Object $creationTime = this.getCreationTime();
      result = result * 59 + ($creationTime == null ? 43 : $creationTime.hashCode());
      Object $applianceSerialNumber = this.getApplianceSerialNumber();
      result = result * 59 + ($applianceSerialNumber == null ? 43 : $applianceSerialNumber.hashCode());
      Object $applianceDeliveryVendor = this.getApplianceDeliveryVendor();
      result = result * 59 + ($applianceDeliveryVendor == null ? 43 : $applianceDeliveryVendor.hashCode());
      Object $applianceDeliveryTrackingNumber = this.getApplianceDeliveryTrackingNumber();
      result = result * 59 + ($applianceDeliveryTrackingNumber == null ? 43 : $applianceDeliveryTrackingNumber.hashCode());
      Object $applianceReturnDeliveryTrackingNumber = this.getApplianceReturnDeliveryTrackingNumber();
      result = result * 59 + ($applianceReturnDeliveryTrackingNumber == null ? 43 : $applianceReturnDeliveryTrackingNumber.hashCode());
      Object $sendingSecurityTie = this.getSendingSecurityTie();
      result = result * 59 + ($sendingSecurityTie == null ? 43 : $sendingSecurityTie.hashCode());
      Object $receivingSecurityTie = this.getReceivingSecurityTie();
      result = result * 59 + ($receivingSecurityTie == null ? 43 : $receivingSecurityTie.hashCode());
      Object $testFlag = this.getTestFlag();
      result = result * 59 + ($testFlag == null ? 43 : $testFlag.hashCode());
      Object $lifecycleState = this.getLifecycleState();
      result = result * 59 + ($lifecycleState == null ? 43 : $lifecycleState.hashCode());
      Object $lifecycleStateDetails = this.getLifecycleStateDetails();
      result = result * 59 + ($lifecycleStateDetails == null ? 43 : $lifecycleStateDetails.hashCode());
      Object $freeformTags = this.getFreeformTags();
      result = result * 59 + ($freeformTags == null ? 43 : $freeformTags.hashCode());
      Object $definedTags = this.getDefinedTags();
      result = result * 59 + ($definedTags == null ? 43 : $definedTags.hashCode());
      // Because the name set is hashed, it must not change through get__explicitlySet__ while the
      // object serves as a key in a hash-based collection. Otherwise its hash moves.
      Object $__explicitlySet__ = this.get__explicitlySet__();
      result = result * 59 + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
      return result;
   }

   /**
    * Prints every field and the name set in declaration order, with null fields shown as null.
    * lifecycleState prints through the enum's default toString, so it shows the constant name,
    * such as Active, not the wire string ACTIVE.
    */
   public String toString() {
      return "ApplianceExportJobSummary(id=" + this.getId() + ", tenantId=" + this.getTenantId() + ", bucketName=" + this.getBucketName() + ", displayName=" + this.getDisplayName() + ", creationTime=" + this.getCreationTime() + ", applianceSerialNumber=" + this.getApplianceSerialNumber() + ", applianceDeliveryVendor=" + this.getApplianceDeliveryVendor() + ", applianceDeliveryTrackingNumber=" + this.getApplianceDeliveryTrackingNumber() + ", applianceReturnDeliveryTrackingNumber=" + this.getApplianceReturnDeliveryTrackingNumber() + ", sendingSecurityTie=" + this.getSendingSecurityTie() + ", receivingSecurityTie=" + this.getReceivingSecurityTie() + ", testFlag=" + this.getTestFlag() + ", lifecycleState=" + this.getLifecycleState() + ", lifecycleStateDetails=" + this.getLifecycleStateDetails() + ", freeformTags=" + this.getFreeformTags() + ", definedTags=" + this.getDefinedTags() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
   }

   /**
    * An empty withPrefix tells Jackson the builder methods are named exactly like the properties,
    * such as id(...) rather than withId(...). Each setter returns this, so calls chain. A builder
    * can be reused, but its name set is only ever narrowed by copy(), so names recorded before one
    * build carry into later builds.
    */
   @JsonPOJOBuilder(
      withPrefix = ""
   )
   public static class Builder {
      @JsonProperty("id")
      private String id;
      @JsonProperty("tenantId")
      private String tenantId;
      @JsonProperty("bucketName")
      private String bucketName;
      @JsonProperty("displayName")
      private String displayName;
      @JsonProperty("creationTime")
      private Date creationTime;
      @JsonProperty("applianceSerialNumber")
      private String applianceSerialNumber;
      @JsonProperty("applianceDeliveryVendor")
      private String applianceDeliveryVendor;
      @JsonProperty("applianceDeliveryTrackingNumber")
      private String applianceDeliveryTrackingNumber;
      @JsonProperty("applianceReturnDeliveryTrackingNumber")
      private String applianceReturnDeliveryTrackingNumber;
      @JsonProperty("sendingSecurityTie")
      private String sendingSecurityTie;
      @JsonProperty("receivingSecurityTie")
      private String receivingSecurityTie;
      @JsonProperty("testFlag")
      private String testFlag;
      @JsonProperty("lifecycleState")
      private LifecycleState lifecycleState;
      @JsonProperty("lifecycleStateDetails")
      private String lifecycleStateDetails;
      @JsonProperty("freeformTags")
      private Map<String, String> freeformTags;
      @JsonProperty("definedTags")
      private Map<String, Map<String, Object>> definedTags;
      /**
       * Collects the name of each setter called on this builder. build() copies it into every
       * instance, and copy() narrows it to the source object's names.
       */
      @JsonIgnore
      private final Set<String> __explicitlySet__ = new HashSet();

      public Builder() {
      }

      /**
       * Stores the value, null included, and records id as explicitly set. Calling it again
       * replaces the value and keeps a single entry, since a set holds each name once. The other
       * setters follow the same pattern for their own property.
       */
      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder id(String id) {
         this.id = id;
         this.__explicitlySet__.add("id");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder tenantId(String tenantId) {
         this.tenantId = tenantId;
         this.__explicitlySet__.add("tenantId");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder bucketName(String bucketName) {
         this.bucketName = bucketName;
         this.__explicitlySet__.add("bucketName");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder displayName(String displayName) {
         this.displayName = displayName;
         this.__explicitlySet__.add("displayName");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder creationTime(Date creationTime) {
         this.creationTime = creationTime;
         this.__explicitlySet__.add("creationTime");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder applianceSerialNumber(String applianceSerialNumber) {
         this.applianceSerialNumber = applianceSerialNumber;
         this.__explicitlySet__.add("applianceSerialNumber");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder applianceDeliveryVendor(String applianceDeliveryVendor) {
         this.applianceDeliveryVendor = applianceDeliveryVendor;
         this.__explicitlySet__.add("applianceDeliveryVendor");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder applianceDeliveryTrackingNumber(String applianceDeliveryTrackingNumber) {
         this.applianceDeliveryTrackingNumber = applianceDeliveryTrackingNumber;
         this.__explicitlySet__.add("applianceDeliveryTrackingNumber");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder applianceReturnDeliveryTrackingNumber(String applianceReturnDeliveryTrackingNumber) {
         this.applianceReturnDeliveryTrackingNumber = applianceReturnDeliveryTrackingNumber;
         this.__explicitlySet__.add("applianceReturnDeliveryTrackingNumber");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder sendingSecurityTie(String sendingSecurityTie) {
         this.sendingSecurityTie = sendingSecurityTie;
         this.__explicitlySet__.add("sendingSecurityTie");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder receivingSecurityTie(String receivingSecurityTie) {
         this.receivingSecurityTie = receivingSecurityTie;
         this.__explicitlySet__.add("receivingSecurityTie");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder testFlag(String testFlag) {
         this.testFlag = testFlag;
         this.__explicitlySet__.add("testFlag");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder lifecycleState(LifecycleState lifecycleState) {
         this.lifecycleState = lifecycleState;
         this.__explicitlySet__.add("lifecycleState");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder lifecycleStateDetails(String lifecycleStateDetails) {
         this.lifecycleStateDetails = lifecycleStateDetails;
         this.__explicitlySet__.add("lifecycleStateDetails");
         return this;
      }

      /**
       * Keeps the caller's map reference. Later changes to that map show through in instances
       * already built and in those built afterwards.
       */
      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder freeformTags(Map<String, String> freeformTags) {
         this.freeformTags = freeformTags;
         this.__explicitlySet__.add("freeformTags");
         return this;
      }

      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder definedTags(Map<String, Map<String, Object>> definedTags) {
         this.definedTags = definedTags;
         this.__explicitlySet__.add("definedTags");
         return this;
      }

      /**
       * Creates the instance with this builder's current values, and only then adds the recorded
       * names. The instance's set is its own HashSet, so later setter calls on the builder do not
       * change the names of instances already built. Map and Date values, however, stay shared
       * references.
       */
      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary build() {
         com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary __instance__ = new com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary(this.id, this.tenantId, this.bucketName, this.displayName, this.creationTime, this.applianceSerialNumber, this.applianceDeliveryVendor, this.applianceDeliveryTrackingNumber, this.applianceReturnDeliveryTrackingNumber, this.sendingSecurityTie, this.receivingSecurityTie, this.testFlag, this.lifecycleState, this.lifecycleStateDetails, this.freeformTags, this.definedTags);
         __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
         return __instance__;
      }

      /**
       * Loads every value of o through the setters, which records all sixteen names, and then
       * retainAll keeps only the names also present in o's set. Example: if o was built with only
       * id and displayName set, the set holds all sixteen names after the chain and just id and
       * displayName after retainAll. An o made with the public constructor has an empty set, so
       * the copy records no names even though all its values were copied. Every field of this
       * builder is overwritten, including with o's nulls. JsonIgnore keeps Jackson from treating
       * this method as a property.
       */
      @JsonIgnore
      public com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder copy(com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary o) {
         com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.Builder copiedBuilder = this.id(o.getId()).tenantId(o.getTenantId()).bucketName(o.getBucketName()).displayName(o.getDisplayName()).creationTime(o.getCreationTime()).applianceSerialNumber(o.getApplianceSerialNumber()).applianceDeliveryVendor(o.getApplianceDeliveryVendor()).applianceDeliveryTrackingNumber(o.getApplianceDeliveryTrackingNumber()).applianceReturnDeliveryTrackingNumber(o.getApplianceReturnDeliveryTrackingNumber()).sendingSecurityTie(o.getSendingSecurityTie()).receivingSecurityTie(o.getReceivingSecurityTie()).testFlag(o.getTestFlag()).lifecycleState(o.getLifecycleState()).lifecycleStateDetails(o.getLifecycleStateDetails()).freeformTags(o.getFreeformTags()).definedTags(o.getDefinedTags());
         copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
         return copiedBuilder;
      }
   }

   /**
    * Each constant carries the string used on the wire. JSON writes a constant as that string
    * through getValue and reads it back through create.
    */
   public static enum LifecycleState {
      Creating("CREATING"),
      Active("ACTIVE"),
      Inprogress("INPROGRESS"),
      Succeeded("SUCCEEDED"),
      Failed("FAILED"),
      Cancelled("CANCELLED"),
      Deleted("DELETED"),
      /**
       * UnknownEnumValue has a null wire string and is left out of the lookup map, so no input
       * string maps to it. create returns it only as the fallback.
       */
      UnknownEnumValue(null);

      private static final Logger LOG = LoggerFactory.getLogger(com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary.LifecycleState.class);
      private final String value;
      /**
       * Filled once by the static block with wire strings as keys, and afterwards only read by
       * create. Static initializers run in textual order, so this map is already assigned when the
       * block below runs.
       */
      private static Map<String, LifecycleState> map = new HashMap();

      private LifecycleState(String value) {
         this.value = value;
      }

      @JsonValue
      public String getValue() {
         return this.value;
      }

      /**
       * The lookup is exact and case sensitive: ACTIVE gives Active, while active, an unlisted
       * state or null each log a warning and return UnknownEnumValue. Null reaches the fallback
       * because HashMap.containsKey accepts null and no null key is ever stored.
       */
      @JsonCreator
      public static LifecycleState create(String key) {
         if (map.containsKey(key)) {
            return map.get(key);
         } else {
            // The raw key is logged once per call, so each unrecognized value received is visible
            // in the log.
            LOG.warn("Received unknown value '{}' for enum 'LifecycleState', returning UnknownEnumValue", key);
            return UnknownEnumValue;
         }
      }

      static {
         // Registers every constant except UnknownEnumValue under its wire string. Skipping it
         // keeps a null key out of the map, so create(null) takes the warning path instead of
         // silently matching. If two constants shared a wire string, only the later one would stay
         // reachable through create.
         LifecycleState[] states = values();
         int count = states.length;

         for(int i = 0; i < count; ++i) {
            LifecycleState v = states[i];
            if (v != UnknownEnumValue) {
               map.put(v.getValue(), v);
            }
         }

      }
   }
}
