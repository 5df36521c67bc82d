/*
 * Holds four string values (groupId, userId, userGroupId, policyId) as an immutable JSON value,
 * together with a mutable record of which of them were set explicitly. Jackson reads it through
 * the nested Builder: each JSON key present calls the builder method of the same name, which
 * stores the value and adds the key to the builder's set. build() then passes the values to the
 * constructor and copies the names into the new instance. Writing goes through the Jackson filter
 * named explicitlySetFilter, which the mapper must have registered. Equality and hashing cover
 * both the values and the recorded names.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

/**
 * Deserialization goes through Builder, not the constructor, so only the builder path fills
 * __explicitlySet__.
 */
@JsonDeserialize(builder = ExportUserDetails.Builder.class)
@JsonFilter(value = "explicitlySetFilter")
public final class ExportUserDetails {

  @JsonProperty("groupId")
  private final String groupId;
  @JsonProperty("userId")
  private final String userId;
  @JsonProperty("userGroupId")
  private final String userGroupId;
  @JsonProperty("policyId")
  private final String policyId;
  /**
   * Holds the names of properties that were given a value through the builder, including a null
   * value; a key missing from the JSON is never added.
   */
  @JsonIgnore
  private final Set<String> __explicitlySet__ = new HashSet<String>();

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Leaves __explicitlySet__ empty, so an instance made here reports no property as set even when
   * all four values are non-null.
   */
  @ConstructorProperties(value = {"groupId", "userId", "userGroupId", "policyId"})
  public ExportUserDetails(String groupId, String userId, String userGroupId, String policyId) {
    this.groupId = groupId;
    this.userId = userId;
    this.userGroupId = userGroupId;
    this.policyId = policyId;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserGroupId() {
    return userGroupId;
  }

  public String getPolicyId() {
    return policyId;
  }

  /**
   * Returns the live set, not a copy, so adding or removing names through it changes what equals
   * and hashCode see.
   */
  public Set<String> get__explicitlySet__() {
    return __explicitlySet__;
  }

  /**
   * Two instances with equal values can still differ on their names. One built with groupId(null)
   * and one built without calling groupId both hold a null groupId, but their sets are {groupId}
   * and {}, so this returns false.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ExportUserDetails)) {
      return false;
    }
    final ExportUserDetails other = (ExportUserDetails) o;
    final Object this$groupId = this.getGroupId();
    final Object other$groupId = other.getGroupId();
    if (this$groupId == null ? other$groupId != null : !this$groupId.equals(other$groupId)) {
      return false;
    }
    final Object this$userId = this.getUserId();
    final Object other$userId = other.getUserId();
    if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) {
      return false;
    }
    final Object this$userGroupId = this.getUserGroupId();
    final Object other$userGroupId = other.getUserGroupId();
    if (this$userGroupId == null ? other$userGroupId != null : !this$userGroupId.equals(other$userGroupId)) {
      return false;
    }
    final Object this$policyId = this.getPolicyId();
    final Object other$policyId = other.getPolicyId();
    if (this$policyId == null ? other$policyId != null : !this$policyId.equals(other$policyId)) {
      return false;
    }
    final Object this$__explicitlySet__ = this.get__explicitlySet__();
    final Object other$__explicitlySet__ = other.get__explicitlySet__();
    if (this$__explicitlySet__ == null ? other$__explicitlySet__ != null : !this$__explicitlySet__.equals(other$__explicitlySet__)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds the fields in order as result * 59 plus the field's hash, using 43 for null, in
    // wrapping int arithmetic. With all four values null and an empty set (hash 0), result runs 1,
    // 102, 6061, 357642, 21100921, and ends at 1244954339.
    final int PRIME = 59;
    int result = 1;
    final Object $groupId = this.getGroupId();
    result = result * PRIME + ($groupId == null ? 43 : $groupId.hashCode());
    final Object $userId = this.getUserId();
    result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
    final Object $userGroupId = this.getUserGroupId();
    result = result * PRIME + ($userGroupId == null ? 43 : $userGroupId.hashCode());
    final Object $policyId = this.getPolicyId();
    result = result * PRIME + ($policyId == null ? 43 : $policyId.hashCode());
    final Object $__explicitlySet__ = this.get__explicitlySet__();
    result = result * PRIME + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "ExportUserDetails(groupId=" + this.getGroupId() + ", userId=" + this.getUserId() + ", userGroupId=" + this.getUserGroupId() + ", policyId=" + this.getPolicyId() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
  }

  /**
   * An empty prefix makes Jackson map each JSON key to the builder method with exactly that name
   * and then call build().
   */
  @JsonPOJOBuilder(
      withPrefix = ""
  )
  public static class Builder {
    @JsonProperty("groupId")
    private String groupId;

    public Builder groupId(String groupId) {
      this.groupId = groupId;
      // The name is recorded even for a null value, which is how an explicit JSON null is told
      // apart from an absent key.
      __explicitlySet__.add("groupId");
      return this;
    }

    @JsonProperty("userId")
    private String userId;

    public Builder userId(String userId) {
      this.userId = userId;
      __explicitlySet__.add("userId");
      return this;
    }

    @JsonProperty("userGroupId")
    private String userGroupId;

    public Builder userGroupId(String userGroupId) {
      this.userGroupId = userGroupId;
      __explicitlySet__.add("userGroupId");
      return this;
    }

    @JsonProperty("policyId")
    private String policyId;

    public Builder policyId(String policyId) {
      this.policyId = policyId;
      __explicitlySet__.add("policyId");
      return this;
    }

    /**
     * Names collect across setter calls, and a repeated call adds nothing new because this is a
     * set.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public ExportUserDetails build() {
      ExportUserDetails __instance__ = new ExportUserDetails(groupId, userId, userGroupId, policyId);
      // The names are copied into the instance's own set, so later setter calls on this builder
      // leave an already built instance unchanged.
      __instance__.__explicitlySet__.addAll(__explicitlySet__);
      return __instance__;
    }

    /**
     * Overwrites all four values from o, which first marks all four as set, then trims the names
     * down to those that o had. Names this builder held before but o lacked are dropped too.
     * Example: if o had only userId set, the builder ends with o's four values (null where o had
     * none) and the set {userId}.
     */
    @JsonIgnore
    public Builder copy(final ExportUserDetails o) {
      Builder copiedBuilder = this.groupId(o.getGroupId())
          .userId(o.getUserId())
          .userGroupId(o.getUserGroupId())
          .policyId(o.getPolicyId());
      // This must come after the setter calls, because each of them adds its own name back.
      copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
      return copiedBuilder;
    }
  }
}
